/*
 * Defines a median enhancement whose generator builds a median filter with intensity 5 over the
 * model's current pre-filter. Intensity and dampening are listed as parameters.
 */
package valdavia.enhance

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.Parameters

class MedianGL(model:Model): DynamicEffectType(
        StringDecoder2.decode(""),
        object:Generator<Filter>{
            override fun eval(): Filter {
                return zpfr.filter.color.MedianGL.createWithIntensity(model.preFilter, 5f)
            }
        },
        arrayOf(
                Parameters.INTENSITY,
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
