/*
 * Registers a glitch effect that layers a BlockTransition2Color filter over the model's pre-filter
 * and passes seven parameter descriptors to the DynamicEffectType base. The base receives a
 * Generator rather than a filter, so a fresh filter can be built on every eval. The init block
 * then attaches six reference actions, a paired translation, a scaling entry and a checked item,
 * in that order.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.glitch.BlockTransition2Color
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BlockTransition2ColorGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // model.preFilter is read inside eval, so each call builds on the pre-filter the model
            // holds at that moment, not the one it held when this effect was constructed; the
            // sixth argument is -π/2 computed in Float.
            return BlockTransition2Color.create(model.preFilter, 80f, 10f, 98f, 30f, -Math.PI.toFloat() / 2f, -0xff01, -0xff0001)
        }
    },
    Parameters.Utils.INTENSITY_RELATIVE,
    Parameters.Utils.DAMPENING_RELATIVE,
    Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils.REGULARITY,
    Parameters.Utils.RANDOMSEED,
    Parameters.Utils.COLOR1A,
    Parameters.Utils.COLOR2A,
    StringDecoder2.decode("")
) {
    init {
        // One decoded name is shared as the third argument of all six applySetRefAction calls
        // below, so changing it moves every one of them together.
        val refName: String = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        applySetRefAction(model, StringDecoder2.decode(""), refName)
        // The translation and the scaling below both pass true for their flag, as ColorPickAliased
        // does, whereas BreakRect, CathodicRayGL and ChromaOffsetGL pass false.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
