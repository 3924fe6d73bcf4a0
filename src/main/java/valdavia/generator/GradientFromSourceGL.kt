/*
 * Declares the gradient-from-source effect type, whose generator feeds a loaded image into the
 * gradient filter. It passes six Parameters entries and two trailing decoded strings to
 * DynamicEffectType. The init block registers eight ref actions on the Model, then translation and
 * scaling for ScaleAndPanShape before Window, then a checked entry. It does not call setPro.
 */
package valdavia.generator

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

internal class GradientFromSourceGL(m: Model)
  : DynamicEffectType(
  StringDecoder2.decode(""),
  GradientFromSourceGLGenerator,
  Parameters.GRADIENT_ITEM,
  Parameters.DISTORTION,
  Parameters.VIEW_ANGLE,
  Parameters.HUE,
  Parameters.ASPECT_RATIO,
  Parameters.POSTERIZE,
  StringDecoder2.decode(""),
  StringDecoder2.decode("")
) {
  init {
    // Used as the third argument of the first seven applySetRefAction calls.
    val s = StringDecoder2.decode("")
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    // The eighth ref action takes its own decoded third argument instead of the shared s.
    applySetRefAction(m, StringDecoder2.decode(""), StringDecoder2.decode(""))
    // ScaleAndPanShape is registered before Window here, and both translations pass true.
    add2xTranslation(
      FragmentMain.DelegationMode.ScaleAndPanShape,
      StringDecoder2.decode(""),
      StringDecoder2.decode(""),
      true,
      StringDecoder2.decode(""),
      StringDecoder2.decode("")
    )
    addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
    add2xTranslation(
      FragmentMain.DelegationMode.Window,
      StringDecoder2.decode(""),
      StringDecoder2.decode(""),
      true,
      StringDecoder2.decode(""),
      StringDecoder2.decode("")
    )
    addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
    addChecked(StringDecoder2.decode(""))
  }
}
