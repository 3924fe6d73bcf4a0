/*
 * Builds an ink effect by chaining a ColorAdjustGL stage over the model's pre-filter into a
 * BWInkGL filter, with balance, hardness and blur as its parameters. Init then registers three
 * reference actions on the model, two of them sharing algoNA.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.BWInkGL
import zpfr.filter.color.ColorAdjustGL
import zpfr.model.Model
import zpfr.ui.Parameters

/** ink n wash effect. */
class Ink (model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        /**
         * Every adjustment argument is zero except the last one, 5f.
         */
        val lowRef = ColorAdjustGL.create(model.preFilter,
            0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 5f)

        val l = BWInkGL.create(lowRef, 0f, 100f)
        /**
         * The same lowRef object is both the ink filter's input and a named reference attached to
         * it.
         */
        l.addRef(StringDecoder2.decode(""), lowRef)

        l
    },
    Parameters.BALANCE,
    Parameters.HARDNESS,
    Parameters.BLUR
)
{
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))

        val algoNA = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
    }
}
