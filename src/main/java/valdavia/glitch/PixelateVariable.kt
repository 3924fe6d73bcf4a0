/*
 * Builds a variable-size pixelate effect. It uses the same five-entry PaletteToImageJ table as
 * Pixelate and feeds the glitch PixelateVariable filter with 80f, -80f and 5f. The palette is
 * registered as a ref under its argument key. The init block attaches five ref actions,
 * Window-mode translation and scaling, and a checked control, then calls setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import unnamed.StringDecoder

import zpfr.filter.palette.PaletteToImageJ
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelateVariable(model: Model, main: FragmentMain) : LocusEffectType(
    model, main,
    StringDecoder.decode(""),
    {
        val palette = PaletteToImageJ()
        val paletteKey = StringDecoder.decode("")
        /**
         * Each hex literal exceeds Int.MAX_VALUE and so is a Long; toInt() keeps its low 32 bits.
         */
        palette.setArg(
            paletteKey,
            intArrayOf(
                0xff000000.toInt(),
                0xff00a0e0.toInt(),
                0xffe0002a.toInt(),
                0xffffff55.toInt(),
                0xffffffff.toInt()
            )
        )
        /**
         * The package name is spelled out because this class has the same simple name.
         */
        zpfr.filter.glitch.PixelateVariable.create(
            model.preFilter, palette, 80f,
            -80f,
            5f
        ).also {
            // Sharing paletteKey links the ref name to the palette's array argument key.
            it.addRef(paletteKey, palette)
        }
    },
    Parameters.Utils_2.PALETTES_8BIT, Parameters.Utils_2.BALANCE, Parameters.Utils_2.REGULARITY,
    Parameters.Utils_2.DITHERING,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD, StringDecoder.decode(""), StringDecoder.decode("")
) {
    init {
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )

        // The translation and scaling calls have the same form as in Pixelate: Window mode with
        // the flag set to true.
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            StringDecoder.decode(""),
            StringDecoder.decode(""), true, StringDecoder.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), true)
        addChecked(
            StringDecoder.decode("")
        )

        setPro()
    }
}
