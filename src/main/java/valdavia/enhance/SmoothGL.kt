/*
 * Defines a smoothing enhancement whose generator builds a smooth filter with value 10 over the
 * model's current pre-filter. Radius and dampening are listed as parameters.
 */
package valdavia.enhance

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.Parameters

class SmoothGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter {
                return zpfr.filter.color.SmoothGL.create(model.preFilter, 10f)
            }
        },
        arrayOf(
                Parameters.RADIUS,
                Parameters.DAMPENING
        )
) {
    init {
        // Both reference actions below share this one relation key.
        val relation = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), relation)
        applySetRefAction(model, StringDecoder2.decode(""), relation)

    }
}
