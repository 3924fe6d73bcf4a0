/*
 * Defines a locus-driven channel-swap glitch effect over the model's pre-filter, with mode,
 * relative-intensity and locus-mode descriptors. Its init adds two reference actions and a checked
 * item, with no translation or scaling.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ChannelSwapGL(model: Model, main: FragmentMain) : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // The float passed to create is its starting value, and the package prefix is needed
            // because the class shares the filter's name.
            return zpfr.filter.glitch.ChannelSwapGL.create(model.preFilter, 2512.0f)
        }
    },
    Parameters.Utils.MODE_0_3455, Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.LOCUS_MODE_WITH_CD,
    StringDecoder2.decode("")
) {
    init {
        // Both reference actions below reuse this single decoded name.
        val refName: String = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        addChecked(StringDecoder2.decode(""))
    }
}
