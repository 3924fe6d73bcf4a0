/*
 * Defines a directional blur over the model's pre-filter, built with 20 as its numeric argument on
 * each eval call, with intensity and model-angle parameters. Its init block binds two reference
 * actions that share one decoded value.
 */
package valdavia.blur

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class DirectionalBlur(model: Model, 
                      main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
                                                              object : Generator<Filter> {
                                                                override fun eval() : Filter {
                                                                  return zpfr.filter.blur.DirectionalBlur.create(model.preFilter, 20.0f)
                                                                }
                                                              },
                                                              Parameters.INTENSITY, 
                                                              Parameters.MODEL_ANGLE) {
  init {
    val refValue = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    // Unlike the other blur effects in these files, this one calls setPro and registers no gesture
    // handling and no addChecked call.
    setPro()
  }
}
