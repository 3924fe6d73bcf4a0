/*
 * Registers a globe distortion effect. The base class receives a factory for the GL globe filter
 * and five parameter entries. The init block wires four model references, a window translation and
 * a window scaling before adding the checked entry.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GlobeGL(model: Model) : DynamicEffectType(StringDecoder2.fm(""),
    Generator<Filter>{zpfr.filter.distort.GlobeGL.create(model.preFilter, 0f, 0f, 0.75f, 20f)},
    arrayOf(Parameters.INTENSITY_RELATIVE, Parameters.PERTURBATION,
        Parameters.RANDOMSEED, Parameters.POWER, StringDecoder2.fm("")
    )) {
    // This must stay above the init block, since addChecked(s) would otherwise see it before its
    // initializer has run.
    private val s = StringDecoder2.fm("")
    init {
        val nullPoint = StringDecoder2.fm("")
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        applySetRefAction(model, StringDecoder2.fm(""), nullPoint)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.fm(""), StringDecoder2.fm(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.fm("")))
        addChecked(s)
    }
}
