/*
 * Defines a Gaussian blur effect that applies a one-pass blur with 1 as its numeric argument to
 * the model's pre-filter on each eval call, exposing only an intensity parameter.
 */
package valdavia.blur

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurOnePass2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GaussianBlur1Pass(model: Model, 
                        main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
                                                                object : Generator<Filter> {
                                                                  override fun eval() : Filter {
                                                                    return GaussianBlurOnePass2.create(model.preFilter, 1.0f)
                                                                  }
                                                                },
                                                                Parameters.INTENSITY) {
  init {
    // One reference action is bound to the model; the effect adds no gestures, no pro flag and no
    // addChecked call.
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
  }
}
