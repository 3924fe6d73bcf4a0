/*
 * Sets up a watercolor effect with intensity and balance controls. The generator wraps the model's
 * preFilter, and init adds two reference actions that share one target.
 */
package fet

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.Parameters

class Watercolor(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * 10 and 20 are the two starting values passed after the preFilter input.
         */
        override fun eval(): Filter = zpfr.filter.art.Watercolor.create(model.preFilter, 10f, 20f)
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.BALANCE
    )
){

    init {
        val set = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
    }

}
