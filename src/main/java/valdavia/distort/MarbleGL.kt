/*
 * Sets up a marble distortion effect with three model references. Like FrostedGlassGL, it uses the
 * longer add2xTranslation and addScaling forms that pass true.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class MarbleGL(model: Model) : DynamicEffectType(StringDecoder2.fm(""),
    Generator<Filter>{zpfr.filter.distort.MarbleGL.create(model.preFilter, 20f, 8f, 5)},
    arrayOf(Parameters.INTENSITY_RELATIVE, Parameters.COUNT_1_10, Parameters.MODEL_ANGLE,
        StringDecoder2.fm("")
    )) {
    private val s = StringDecoder2.fm("")
    init {
        // Shared by all three applySetRefAction calls below, so it is computed only once.
        val nullPoint = StringDecoder2.fm("")
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.fm(""), StringDecoder2.fm(""), true, StringDecoder2.fm(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.fm("")), true)
        addChecked(s)
    }
}
