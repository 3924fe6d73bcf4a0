/*
 * Defines a circle inversion effect. The superclass receives a decoded name, a generator that
 * builds a CircleInversionGL filter, and three parameter entries. The superclass constructor runs
 * before this init block, which then registers three reference actions, a window translation, a
 * window scaling and a checked entry.
 */
package valdavia.fractal

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.distort.CircleInversionGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class InversionGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * The object captures model, so preFilter is read each time eval runs rather than once at
     * construction; the five floats after it are fixed starting values.
     */
    override fun eval(): Filter = CircleInversionGL.create(model.preFilter, 0f, 0f, 1f, -100f, 20f)
}, arrayOf(Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.ASPECT_RATIO, StringDecoder2.decode(""))) {
    init {
        val apply = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")))
        addChecked(StringDecoder2.decode(""))
    }
}
