/*
 * Defines an effect type whose Generator builds a MoireGL filter from black, white, 1f and 0f.
 * Besides angle, colours, thickness and aspect ratio, it exposes five INTENSITY parameters. Unlike
 * LinesGL and TruchetGL, this class has no second init block, and its code does not call setPro.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class MoireGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    Generator { imaging.filter.generator.MoireGL.create(Color.BLACK, Color.WHITE, 1f, 0f) },
    Parameters.MODEL_ANGLE,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.THICKNESS,
    Parameters.INTENSITY1,
    Parameters.INTENSITY2,
    Parameters.INTENSITY3,
    Parameters.INTENSITY4,
    Parameters.INTENSITY5,
    Parameters.ASPECT_RATIO,
    StringDecoder2.decode("")
) {
    init {
        val refTarget = StringDecoder2.decode("")
        // Five ref actions, one more than in the linear gradient and lines types, all bound to the
        // same model and refTarget.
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
