/*
 * Builds an interpolated pixel-sort effect. The lambda passed to DynamicEffectType scales the
 * model's pre-filter through createResolutionScaling with 800 and blurs that result at radii 1 and
 * 10. It combines the two blurs in a LinearBlendGL and hands the scaled image and the blend to
 * PixelSortedImage2.createInterpolated. The init block then adds ref actions and the intensity
 * hookup on the built `filter`. Preview and final output both derive from that same `filter`.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import unnamed.StringDecoder

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.Filters
import zpfr.filter.ScaledImage
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.LinearBlendGL
import zpfr.filter.progressive.PixelSortedImage2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelInterpolate2(model: Model, main: FragmentMain) : DynamicEffectType(
    StringDecoder.decode(""),
    {
        val noiseFilter = ScaledImage.createResolutionScaling(model.preFilter, 800)
        /**
         * The two names are the same object, so both blurs, the sort input and the first ref all
         * point at the single scaled stage.
         */
        val sortImageFilter = noiseFilter
        val weightImage = GaussianBlurTwoPass3.createWithRadius(sortImageFilter, 1f)
        /**
         * The radius-10 blur is used both as a blend input and as a ref on the result, so the same
         * instance appears twice in the graph.
         */
        val gradientImageFilter = GaussianBlurTwoPass3.createWithRadius(sortImageFilter, 10f)
        val blendXY = LinearBlendGL()
        blendXY.setArg(StringDecoder.decode(""), weightImage)
        blendXY.setArg(StringDecoder.decode(""), gradientImageFilter)
        blendXY.setArg(StringDecoder.decode(""), 1f)
        blendXY.setArg(StringDecoder.decode(""), -1f)
        blendXY.setArg(StringDecoder.decode(""), 0f)
        blendXY.setArg(StringDecoder.decode(""), 0f)
        PixelSortedImage2.createInterpolated(
            sortImageFilter,
            blendXY,
            10f
        ).also {
            // The refs expose the scaled stage and the wide blur on the returned filter, so
            // set-ref actions can reach stages inside the chain.
            it.addRef(StringDecoder.decode(""), noiseFilter)
            it.addRef(StringDecoder.decode(""), gradientImageFilter)
        }
    },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.DETAIL, Parameters.Utils_2.ANGLE_PRO,
    Parameters.Utils_2.RESOLUTION_2500
) {
    override fun getPreviewFilter(): Filter? {
        // Yields null while no filter exists; otherwise it passes the filter to copyAndChangeArgs
        // with one argument mapped to Constant(25f).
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
        applySetRefAction(model, StringDecoder.decode(""), StringDecoder.decode(""))
        // Only this third ref action gets the intensity hookup; the `{ filter }` lambda reads the
        // property each time it runs, not when init runs.
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        ).applyAction(main.setIntensityRef { filter })

        // setPro is called after all ref actions are attached.
        setPro()
    }
}
