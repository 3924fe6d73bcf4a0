/*
 * Defines a dynamic effect whose generator chains three filters on the model's pre-filter output:
 * a per-hue brightness extraction, a two-pass Gaussian blur of that extraction, and a bloom blend
 * of the blur over the unfiltered input. Six Parameters go to the base constructor, and the init
 * block then registers reference actions, a scale-and-pan delegation and a checked entry before
 * calling setPro.
 */
package valdavia.blur

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.BloomBlendGL
import zpfr.filter.color.PerHueBrightnessGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HueBloomGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""),
    Generator {
        /**
         * This body runs only when the Generator is invoked, so model.preFilter is read at that
         * moment, not when this class is constructed.
         */
        model.preFilter.let { p ->
          val hueExtract = PerHueBrightnessGL.create(p, 0f, 0f, -100f, 20f, 30f)
          val blr = GaussianBlurTwoPass3.create(hueExtract, 10f)
          val bloom = BloomBlendGL.create(p, blr, 60f)
          // bloom is the value returned, and both intermediate stages are attached to it with
          // addRef, the blur first and then the extraction.
          bloom.addRef(StringDecoder2.decode(""), blr)
          bloom.addRef(StringDecoder2.decode(""), hueExtract)
          bloom
        }
      },
    Parameters.HUE, Parameters.INTENSITY, Parameters.BLUR_RADIUS, Parameters.NORMALIZE, Parameters.TOLERANCE, Parameters.GAMMA
) {
  init {
    // radiusRef and colorIntensityRef are each decoded once and reused as the second argument
    // across the interleaved applySetRefAction calls below.
    val radiusRef = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), radiusRef)
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    val colorIntensityRef = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), colorIntensityRef)
    applySetRefAction(model, StringDecoder2.decode(""), colorIntensityRef)
    applySetRefAction(model, StringDecoder2.decode(""), radiusRef)
    applySetRefAction(model, StringDecoder2.decode(""), colorIntensityRef)
    addTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "",
        "", StringDecoder2.decode(""), false, false)
    addChecked(StringDecoder2.decode(""))
    setPro()
  }
}
