/*
 * Posterizes by palette: a ColorAdjustGL stage over the model's pre-filter and a PaletteToImageJ
 * source both feed PosterizeByPaletteGL. Both are also attached to that filter as named
 * references. Init registers five reference actions; the first passes paletteRefMsg as both of its
 * arguments, and the next three share algoNA.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.ColorAdjustGL
import zpfr.filter.color.PosterizeByPaletteGL
import zpfr.filter.palette.PaletteToImageJ
import zpfr.model.Model
import zpfr.ui.Parameters

/** Effect type to posterize the image by palette. */
class PosterizePaletteGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        val lowRef = ColorAdjustGL.create(model.preFilter,
            0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 5f)
        val palRef = PaletteToImageJ()
        /**
         * The palette source starts with an empty int array as its argument, so it holds no colors
         * until a value is set later.
         */
        palRef.setArg(StringDecoder2.decode(""), intArrayOf())

        val l = PosterizeByPaletteGL.create(lowRef, palRef)
        /**
         * Both inputs are added as references as well as being passed to create, so each stays
         * reachable by name on the resulting filter.
         */
        l.addRef(StringDecoder2.decode(""), lowRef)
        l.addRef(StringDecoder2.decode(""), palRef)

        l
    },
    Parameters.PALETTES,
    Parameters.CONTRAST,
    Parameters.SATURATION,
    Parameters.BLUR
)
{
    init
    {
        val algoNA = StringDecoder2.decode("")
        val paletteRefMsg = StringDecoder2.decode("")

        applySetRefAction(model, paletteRefMsg, paletteRefMsg)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    }
}
