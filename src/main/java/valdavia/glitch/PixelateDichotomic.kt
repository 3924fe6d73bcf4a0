/*
 * Builds a two-tone pixelate effect. Its palette starts as a one-entry array holding 0 and goes
 * with the pre-filter into the glitch PixelateDichotomic filter, with 0.04f, 0f and 0f. The
 * palette is registered as a ref under its own argument key. The init block attaches seven ref
 * actions and uses ScaleAndPanShape delegation for translation and scaling, where the Window-mode
 * pixelate effects use Window. It ends with setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import unnamed.StringDecoder

import zpfr.filter.palette.PaletteToImageJ
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelateDichotomic(model: Model, main: FragmentMain) : LocusEffectType(
    model, main,
    StringDecoder.decode(""),
    {
        val palette = PaletteToImageJ()
        val paletteKey = StringDecoder.decode("")
        /**
         * The one-element array differs from the five-entry tables in Pixelate and
         * PixelateVariable.
         */
        palette.setArg(
            paletteKey,
            intArrayOf(0)
        )
        /**
         * The package name is spelled out because this class has the same simple name.
         */
        zpfr.filter.glitch.PixelateDichotomic.create(
            model.preFilter, palette, 0.04f, 0f, 0f
        ).also {
            it.addRef(paletteKey, palette)
        }
    },
    Parameters.Utils_2.PALETTES_8BIT, Parameters.Utils_2.RANDOMSEED, Parameters.Utils_2.REGULARITY,
    Parameters.Utils_2.THICKNESS, Parameters.Utils_2.COLOR1A,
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
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )

        // This uses the two-string form of add2xTranslation, without the flag and third string
        // that the Window-mode pixelate effects pass.
        add2xTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        // This passes false where the Window-mode pixelate effects pass true.
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder.decode("")), false)
        addChecked(StringDecoder.decode(""))

        setPro()
    }
}
