/*
 * Defines an effect type whose Generator builds a SineWavesGL filter from three colours, white,
 * black and blue, plus 30f, and lists three colour parameters, COLOR1A to COLOR3A. Its single init
 * block registers seven ref actions, a doubled Window translation, scaling and a checked entry.
 * This class does not call setPro.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class SineWaves(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    Generator { imaging.filter.generator.SineWavesGL.create(Color.WHITE, Color.BLACK, Color.BLUE, 30f) },
    Parameters.REGULARITY,
    Parameters.RANDOMSEED,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.COLOR3A,
    Parameters.INTENSITY,
    Parameters.ASPECT_RATIO,
    Parameters.PERSPECTIVE,
    Parameters.MODEL_ANGLE,
    StringDecoder2.decode("")
) {
    init {
        val refTarget = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
