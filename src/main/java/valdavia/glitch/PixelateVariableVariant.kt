/*
 * Registers a palette-based pixelation effect as a LocusEffectType. The superclass receives a
 * decoded name, a Generator whose eval builds the filter from model.preFilter, and a parameter
 * list that mixes Parameters.Utils_2 constants with decoded strings. Each eval call creates a
 * fresh PaletteToImageJ and a fresh filter, so no palette object is shared between the filters it
 * returns. The init block then registers reference actions, window translation and scaling, and a
 * checked entry.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.palette.PaletteToImageJ
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelateVariableVariant(model: Model, main: FragmentMain) : LocusEffectType(model, main, StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        val palette = PaletteToImageJ()
        val paletteRef = StringDecoder2.decode("")
        // Every literal here has FF in its top byte, so it exceeds Int.MAX_VALUE and is a Long in
        // Kotlin. toInt wraps it into a negative Int: 0xFF000000 becomes -16777216.
        palette.setArg(paletteRef, intArrayOf(0xFF000000.toInt(), 0xFF00A0E0.toInt(), 0xFFE0002A.toInt(), 0xFFFFFF55.toInt(), 0xFFFFFFFF.toInt()))
        val filter = zpfr.filter.glitch.PixelateVariableVariant.create(model.preFilter, palette, 80f, -80f, 0f)
        // the palette is also kept as a named reference on the resulting filter
        filter.addRef(paletteRef, palette)
        return filter
    }
}, arrayOf(
        Parameters.Utils_2.BALANCE,
        Parameters.Utils_2.DITHERING,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
)) {
    init {
        val s1 = StringDecoder2.decode("")
        // s1 is passed as both the second and the third argument here, unlike the later calls,
        // which take a separately decoded second argument.
        applySetRefAction(model, s1, s1)
        val s2 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s2)
        applySetRefAction(model, StringDecoder2.decode(""), s2)
        applySetRefAction(model, StringDecoder2.decode(""), s2)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
