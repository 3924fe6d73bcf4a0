/*
 * Declares a continuous Julia effect built on the MandelbrotContinuousGL factory, whose generator
 * fixes starting values that include the pair -0.8f, 0.156f. The ten-entry parameter list goes to
 * the superclass. Init then registers seven reference actions and a translation plus a scaling for
 * the window, shape and offset modes. Window and shape translation go through
 * Delegation4DTranslation objects, while offset uses the plain addTranslation overload.
 */
package valdavia.fractal

import valdavia.DynamicEffectType
import valdavia.delegation.Delegation4DTranslation
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import core.filter.fractal.MandelbrotContinuousGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class JuliaContinuousGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * Seven arguments follow preFilter here: one Int and six Floats, fewer than JuliaGL passes to
     * MandelbrotGL.
     */
    override fun eval(): Filter = MandelbrotContinuousGL.create(model.preFilter, 20, 2f, -0.8f, 0.156f, 2f, 100f)
}, arrayOf(
        Parameters.Utils.COUNT_1_10000,
        Parameters.Utils.INTENSITY_RELATIVE,
        Parameters.Utils.POWER,
        Parameters.Utils.JULIANESS,
        Parameters.Utils.MODEL_ANGLE,
        Parameters.Utils.PERSPECTIVE,
        Parameters.Utils.ASPECT_RATIO,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""))) {
    init {
        val multiplexed = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        applySetRefAction(model, StringDecoder2.decode(""), multiplexed)
        val angleMode = true
        // Despite its name, pi holds π/200, about 0.0157. It is passed as the ninth constructor
        // argument of both 4D translations below.
        val pi = Math.PI.toFloat() / 200f
        addTranslation(FragmentMain.DelegationMode.Window, Delegation4DTranslation(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), angleMode, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), pi, 0f))
        // This value is π/2, about 1.5708, and only the shape-mode translation receives it; the
        // window-mode translation passes 0f in that slot.
        val scaleModification = Math.PI.toFloat() / 2f
        addTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, Delegation4DTranslation(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), pi, scaleModification))
        // Offset mode gets a single translation through the plain overload, and its matching
        // scaling is registered two lines down.
        addTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
