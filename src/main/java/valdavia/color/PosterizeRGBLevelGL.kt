/*
 * Posterizes by RGB levels: a ColorAdjustGL stage over the model's pre-filter feeds
 * PosterizeByRGBLevelsGL and is also attached to it as a named reference. The parameters exposed
 * are a count, contrast, saturation and blur. Init registers four reference actions, three of them
 * sharing algoNA.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.ColorAdjustGL
import zpfr.filter.color.PosterizeByRGBLevelsGL
import zpfr.model.Model
import zpfr.ui.Parameters

class PosterizeRGBLevelGL (model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        val lowRef = ColorAdjustGL.create(
            model.preFilter,
            0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 5f)

        /**
         * The level count starts at 4f, which lies within the 1 to 1000 span named by
         * Parameters.COUNT_1_1000.
         */
        val l = PosterizeByRGBLevelsGL.create(lowRef, 4f)

        l.addRef(StringDecoder2.decode(""), lowRef)
        l
    },
    Parameters.COUNT_1_1000,
    Parameters.CONTRAST,
    Parameters.SATURATION,
    Parameters.BLUR
)
{
    init
    {
        val algoNA = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    }
}
