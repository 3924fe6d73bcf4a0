/*
 * Defines a bloom effect as a three-stage filter chain on the model's pre-filter: a per-brightness
 * darken with 50, a two-pass Gaussian blur of that result with 10, and a bloom blend of the
 * original pre-filter with the blur at 20. It exposes intensity, blur radius, normalize, hardness
 * and gamma parameters. Its init block binds reference actions to the model, adds translation and
 * scaling and calls addChecked.
 */
package valdavia.blur

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.BloomBlendGL
import zpfr.filter.color.PerBrightnessDarkenGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BloomGL(model: Model) 
    : DynamicEffectType(StringDecoder2.decode(""),
                        object : Generator<Filter> {
                          override fun eval() : Filter {
                            val brightnessDarken = PerBrightnessDarkenGL.create(model.preFilter, 50.0f)
                            val blur = GaussianBlurTwoPass3.create(brightnessDarken, 10.0f)
                            val blend = BloomBlendGL.create(model.preFilter, blur, 20.0f)
                            // The blend keeps named references to both intermediate filters, so
                            // they stay reachable from the returned blend, the only filter the
                            // generator hands back.
                            blend.addRef(StringDecoder2.decode(""), blur)
                            blend.addRef(StringDecoder2.decode(""), brightnessDarken)
                            return blend
                          }
                        },
                        Parameters.INTENSITY, Parameters.BLUR_RADIUS, Parameters.NORMALIZE, Parameters.HARDNESS, Parameters.GAMMA) {
  init {
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    // Three of the five reference actions share this decoded value; the other two decode their
    // own.
    val refValue = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    addTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                             "",
                             "",
                             StringDecoder2.decode(""),
                             false, false)
    addChecked(StringDecoder2.decode(""))
  }
}
