/*
 * Declares an effect type that binds CheckerboardGLGenerator to six Parameters entries and
 * registers actions against the given Model when it is built. The init block runs a fixed
 * sequence: six applySetRefAction calls, then a Window translation, a Window scaling and a checked
 * entry.
 */
package valdavia.generator

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

internal class CheckerboardGL(m: Model)
  : DynamicEffectType(
  StringDecoder2.decode(""),
  CheckerboardGLGenerator,
  Parameters.MODEL_ANGLE,
  Parameters.MODE_0_8191,
  Parameters.COLOR1A,
  Parameters.COLOR2A,
  Parameters.ASPECT_RATIO,
  Parameters.POSTERIZE,
  StringDecoder2.decode("")
) {
  init {
    // Decoded once and reused as the third argument of every applySetRefAction call below.
    val s = StringDecoder2.decode("")
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    applySetRefAction(m, StringDecoder2.decode(""), s)
    // Registered after the ref actions. The boolean true is passed both here and to addScaling for
    // the same Window mode.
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
