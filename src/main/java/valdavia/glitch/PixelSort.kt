/*
 * Builds a single-stage pixel sort. The input is scaled with createResolutionScaling at 800,
 * sorted by PixelSortedImage.create with 10f, and the scaled stage is added as a ref on the
 * result. There is no blur or blend stage, and setPro is not called.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import unnamed.StringDecoder

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.Filters
import zpfr.filter.ScaledImage
import zpfr.filter.progressive.PixelSortedImage
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelSort(model: Model, main: FragmentMain) : DynamicEffectType(
    StringDecoder.decode(""),
    {
        /**
         * `let` keeps the scaled stage in scope so one instance serves as both sort input and
         * added ref.
         */
        ScaledImage.createResolutionScaling(model.preFilter, 800).let { noiseFilter ->
            PixelSortedImage.create(
                noiseFilter,
                10f
            ).addRef(StringDecoder.decode(""), noiseFilter)
        }
    },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.ANGLE_PRO, StringDecoder.decode(""),
    StringDecoder.decode("")
) {
    override fun getPreviewFilter(): Filter? {
        return filter?.let {
            Filters.copyAndChangeArgs(
                it,
                hashMapOf(
                    StringDecoder.decode("") to Constant(25f)
                )
            )
        }
    }

    override fun getFinalizedFilter(): Filter
        = ScaledImage.createMaxRoundUpscale(filter)

    init {
        applySetRefAction(model, StringDecoder.decode(""), StringDecoder.decode(""))
        // Only this second ref action is chained to the intensity control, whose lambda re-reads
        // `filter` on every call.
        applySetRefAction(model, StringDecoder.decode(""), StringDecoder.decode(""))
            .applyAction(main.setIntensityRef { filter })
    }
}
