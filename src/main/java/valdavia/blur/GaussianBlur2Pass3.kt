/*
 * Defines a Gaussian blur effect that applies GaussianBlurTwoPass3 with 5 as its numeric argument
 * to the model's pre-filter on each eval call, exposing only the blur parameter.
 */
package valdavia.blur

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GaussianBlur2Pass3(model: Model, 
                         main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
                                                                 object : Generator<Filter> {
                                                                   override fun eval() : Filter {
                                                                     return GaussianBlurTwoPass3.create(model.preFilter, 5.0f)
                                                                   }
                                                                 },
                                                                 Parameters.BLUR) {
  init {
    // The setup matches GaussianBlur2Pass except for the filter class and the exposed parameter,
    // BLUR rather than INTENSITY.
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
  }
}
