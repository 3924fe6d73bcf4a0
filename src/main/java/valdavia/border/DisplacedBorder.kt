/*
 * Defines a displaced border effect that wraps the model's pre-filter output in one border filter
 * and exposes six parameters plus two decoded entries. Init registers seven reference actions on
 * one shared value. It adds a doubled translation and a scaling for the Window delegation mode and
 * again for Offset, then adds a checked entry and calls setPro.
 */
package valdavia.border

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.filter.border.DisplacedBorderGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class DisplacedBorder(model: Model) : DynamicEffectType(StringDecoder2.decode(""),
    { model.preFilter.let { p -> DisplacedBorderGL.create(p, -16777216, 15f) } },
    Parameters.INTENSITY,
    Parameters.THICKNESS,
    Parameters.COLOR1A,
    Parameters.ASPECT_RATIO,
    Parameters.DISPLACEMENT_FIELD,
    Parameters.BLUR,
    StringDecoder2.decode(""),
    StringDecoder2.decode("")
) {
  init {
    // This one decoded value is the second argument of all seven applySetRefAction calls that
    // follow.
    val pp_dummy = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model , StringDecoder2.decode(""), pp_dummy)
    applySetRefAction(model, StringDecoder2.decode(""), pp_dummy)

    add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

    add2xTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)

    addChecked(StringDecoder2.decode(""))
    setPro()
  }
}
