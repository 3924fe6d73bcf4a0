/*
 * Defines a dynamic effect that wraps zpfr's HoughTransform filter over the model's pre-filter,
 * exposes only the aspect-ratio parameter, adds one ref action and marks itself pro.
 */
package valdavia.statistical

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.Parameters

class HoughTransform(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter = zpfr.filter.statistical.HoughTransform.create(model.preFilter)
    },
    arrayOf(
        Parameters.ASPECT_RATIO
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        setPro()
    }
}
