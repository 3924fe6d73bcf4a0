/*
 * Defines an external colored border effect that wraps the model's pre-filter output in one border
 * filter and passes three parameters and one decoded entry to the base constructor. Init registers
 * three reference actions, then a doubled translation and a scaling that take no delegation mode
 * argument.
 */
package valdavia.border

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.filter.border.ExternalColoredBorderGL
import zpfr.model.Model
import zpfr.ui.Parameters

class ExternalBorderedColor(model: Model) : DynamicEffectType(StringDecoder2.decode(""),
    { model.preFilter.let { p -> ExternalColoredBorderGL.create(p, -16777216, 5f) } },
    Parameters.THICKNESS,
    Parameters.COLOR1A,
    Parameters.ASPECT_RATIO,
    StringDecoder2.decode("")) {
  init {
    val pp = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    // pp_circle_lower_left is shared: it is the last argument of add2xTranslation and the only
    // element of the scaling array.
    val pp_circle_lower_left = StringDecoder2.decode("")
    add2xTranslation(StringDecoder2.decode(""), StringDecoder2.decode(""), true, pp_circle_lower_left)
    addScaling(arrayOf(pp_circle_lower_left), true)
    addChecked(StringDecoder2.decode(""))
  }
}
