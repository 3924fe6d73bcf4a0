/*
 * Defines an effect type whose Generator builds a RoundedRectangleGL filter from black, white and
 * four numbers. It exposes ROUNDEDNESS and SUB_ASPECT_RATIO alongside the common hardness, colour,
 * posterize, aspect and angle parameters. Registration runs in the first init block, and setPro
 * runs in the second once that block is done.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class RoundedRectangleGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    Generator { imaging.filter.generator.RoundedRectangleGL.create(Color.BLACK, Color.WHITE, Math.PI.toFloat() / 2F, 2f, 50f, 50f) },
    Parameters.HARDNESS,
    Parameters.ROUNDEDNESS,
    Parameters.SUB_ASPECT_RATIO,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.POSTERIZE,
    Parameters.ASPECT_RATIO,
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

    init {
        setPro()
    }
}
