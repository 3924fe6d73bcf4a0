/*
 * Declares a smooth Julia effect on the MandelbrotSmoothGL factory. Its generator also sets one
 * extra filter argument before returning. Twelve parameter entries, including two colour entries,
 * go to the superclass. Init then registers eight reference actions that share one decoded value,
 * followed by the same window, shape and offset translations and scalings as JuliaGL.
 */
package valdavia.fractal

import valdavia.DynamicEffectType
import valdavia.delegation.Delegation4DTranslation
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import core.filter.fractal.MandelbrotSmoothGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class JuliaSmoothGL(model: Model) :
        DynamicEffectType(
                StringDecoder2.decode(""),
                object : Generator<Filter> {
                    /**
                     * Each eval builds a new filter and overrides one argument before returning
                     * it, so every filter from this generator starts with that value already set.
                     */
                    override fun eval(): Filter {
                        val juliaSet = MandelbrotSmoothGL.create(model.preFilter, 20, 50, 2f, -0.8f, 0.156f, 2f, 0f, 100f)
                        // 0xff_00_00_00 is a Long literal above Int.MAX_VALUE; toInt() keeps the
                        // low 32 bits, which gives -16777216, the same bit pattern read as a
                        // signed Int.
                        juliaSet.setArg(StringDecoder2.decode(""), 0xff_00_00_00.toInt())
                        return juliaSet
                    }
                },
                arrayOf(
                        Parameters.Utils.COUNT_1_10000,
                        Parameters.Utils.POWER,
                        Parameters.Utils.JULIANESS,
                        Parameters.Utils.OFFSET1D,
                        Parameters.Utils.COLOR1A_PRO,
                        Parameters.Utils.COLOR2A_PRO,
                        Parameters.Utils.MODEL_ANGLE,
                        Parameters.Utils.PERSPECTIVE,
                        Parameters.Utils.ASPECT_RATIO,
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        StringDecoder2.decode(""))) {
    // There are eight reference actions here, one more than JuliaGL and JuliaContinuousGL
    // register, and all of them use this same decoded value.
    init {
        val refAction = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        applySetRefAction(model, StringDecoder2.decode(""), refAction)
        // This passes the same π/200 (about 0.0157) and 0f as JuliaGL's window translation,
        // written inline instead of through locals.
        addTranslation(FragmentMain.DelegationMode.Window, Delegation4DTranslation(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), Math.PI.toFloat() / 200f, 0f))
        // Shape mode passes π/2, about 1.5708, in the last slot, where window mode passes 0f.
        addTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, Delegation4DTranslation(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), Math.PI.toFloat() / 200f, Math.PI.toFloat() / 2f))
        addTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
