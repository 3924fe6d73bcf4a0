/*
 * Defines a frosted-glass distortion effect. The base class receives a filter factory and seven
 * parameter entries. The init block then registers seven model references, the longer forms of
 * window translation and scaling, and a checked entry.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class FrostedGlassGL(model: Model) : DynamicEffectType(StringDecoder2.fm(""),
    Generator<Filter>{zpfr.filter.distort.FrostedGlassGL.create(model.preFilter, 0f, 25f, 25f, 0f, 100f)},
    arrayOf(Parameters.INTENSITY_RELATIVE, Parameters.MODEL_ANGLE, Parameters.REGULARITY,
        Parameters.RANDOMSEED, Parameters.RADIUS_VARIABILITY, Parameters.PERTURBATION, StringDecoder2.fm("")
    )) {
    // Declared above init so it is already assigned when addChecked reads it, because property
    // initializers run in declaration order.
    private val s = StringDecoder2.fm("")
    init {
        val nullPoint = StringDecoder2.fm("")
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.fm(""), StringDecoder2.fm(""), true, StringDecoder2.fm(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.fm("")), true)
        addChecked(s)
    }
}
