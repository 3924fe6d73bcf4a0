/*
 * Defines a bubble border effect whose generator applies one border filter to the model's
 * pre-filter output, with four parameters and two decoded entries passed to the base constructor.
 * The init block registers four reference actions that share one decoded value. It then adds the
 * same doubled-translation and scaling pair twice, once for the Window delegation mode and once
 * for Offset, and finishes with a checked entry.
 */
package valdavia.border

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.filter.border.BubbleBorderGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BubbleBorder(model: Model) : DynamicEffectType(StringDecoder2.decode(""),
    { model.preFilter.let { p -> BubbleBorderGL.create(p, -16777216, 15f) } },
    Parameters.THICKNESS,
    Parameters.COLOR1A,
    Parameters.RANDOMSEED,
    Parameters.ASPECT_RATIO,
    StringDecoder2.decode(""),
    StringDecoder2.decode("")
) {
  init {
    val pp = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    applySetRefAction(model, StringDecoder2.decode(""), pp)
    applySetRefAction(model, StringDecoder2.decode(""), pp)

    add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

    add2xTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
    addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")), true)
    addChecked(StringDecoder2.decode(""))
  }
}
