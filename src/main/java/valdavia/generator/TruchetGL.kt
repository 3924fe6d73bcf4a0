/*
 * Defines an effect type whose Generator builds a TruchetGL filter from white, black, 10f and the
 * integers 3 and 9. It exposes LEVELS, TILE_MODE and BALANCE beside the shared parameters. The
 * first init block registers seven ref actions, a translation, scaling and a checked entry, and
 * the second calls setPro afterwards.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class TruchetGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    Generator { imaging.filter.generator.TruchetGL.create(Color.WHITE, Color.BLACK, 10f, 3, 9) },
    Parameters.LEVELS,
    Parameters.TILE_MODE,
    Parameters.REGULARITY,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.ASPECT_RATIO,
    Parameters.BALANCE,
    Parameters.MODEL_ANGLE,
    StringDecoder2.decode("")
) {
    init {
        // All seven applySetRefAction calls use the same model and this one target, and each call
        // passes its own decoded second argument.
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
