/*
 * Defines a locus-driven chroma-offset glitch effect over the model's pre-filter. It passes
 * relative-intensity and locus-mode descriptors and two trailing names to the base. The init block
 * adds two reference actions, a translation, a scaling entry and a checked item, then calls
 * setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ChromaOffsetGL(model: Model, main: FragmentMain) : LocusEffectType(
    model,
    main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // Reads model.preFilter at each eval; the three floats are the starting values given
            // to the filter.
            return zpfr.filter.glitch.ChromaOffsetGL.create(model.preFilter, 100f, 0.01f, 0.0f)
        }
    },
    Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.LOCUS_MODE_WITH_CD,
    StringDecoder2.decode(""),
    StringDecoder2.decode("")
) {
    init {
        val chromaOffsetXFieldName = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), chromaOffsetXFieldName)
        applySetRefAction(model, StringDecoder2.decode(""), chromaOffsetXFieldName)
        // Unlike the two-name form used elsewhere, this call passes a third decoded name after the
        // false flag.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
