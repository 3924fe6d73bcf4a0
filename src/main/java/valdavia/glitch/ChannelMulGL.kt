/*
 * Defines a locus-driven channel-multiply glitch effect over the model's pre-filter. It hands
 * LocusEffectType a per-eval filter Generator plus mode, intensity, per-channel RGB, HSB
 * multiplier and locus-mode descriptors. The init block attaches six reference actions that share
 * one target name, marks a checked item and calls setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ChannelMulGL(model: Model, main: FragmentMain) : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // The single float given to create is the filter's starting value; the package prefix
            // keeps it distinct from this class.
            return zpfr.filter.glitch.ChannelMulGL.create(model.preFilter, 1365.0f)
        }
    }, Parameters.Utils.MODE_0_4095, Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.RED, Parameters.Utils.BLUE, Parameters.Utils.GREEN,
    Parameters.Utils.HUE_MUL, Parameters.Utils.SATURATION_MUL, Parameters.Utils.BRIGHTNESS_MUL, Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode("")
) {
    init {
        // Shared by every applySetRefAction call that follows.
        val staticItemName = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        applySetRefAction(model, StringDecoder2.decode(""), staticItemName)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
