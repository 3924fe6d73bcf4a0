/*
 * Builds a dynamic effect that runs PixelSortedImage.createInterpolated on model.preFilter after
 * ScaledImage.createResolutionScaling with 800. It also supplies a preview filter and a finalized
 * filter derived from the live one.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.Filters
import zpfr.filter.ScaledImage
import zpfr.filter.progressive.PixelSortedImage
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelInterpolate(model: Model, main: FragmentMain): DynamicEffectType(StringDecoder2.decode(""),
    Generator<Filter> {
        val model2 = ScaledImage.createResolutionScaling(model.preFilter, 800)
        /**
         * addRef hands back the filter, which becomes the generator's result; model2 serves as the
         * input and is also kept as a reference.
         */
        PixelSortedImage.createInterpolated(model2, 10f).addRef(StringDecoder2.decode(""), model2)
    },
    Parameters.INTENSITY, Parameters.ANGLE_PRO, StringDecoder2.decode(""), StringDecoder2.decode("")) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // The lambda reads filter when setIntensityRef invokes it, so it sees whatever filter the
        // effect holds at that time.
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
            .applyAction(main.setIntensityRef { filter })
    }

    // Returns null while no filter exists; otherwise the single map entry sets one argument to
    // 25.0f.
    override fun getPreviewFilter()
        = filter?.let { filt ->
            val args = HashMap<String, Filter>()
            args[StringDecoder2.decode("")] = Constant(25.0f)
            Filters.copyAndChangeArgs(filt, args)
        }

    // The upscale wrapper is applied only here, at finalization, not in the generator.
    override fun getFinalizedFilter(): Filter {
        return ScaledImage.createMaxRoundUpscale(filter)
    }
}
