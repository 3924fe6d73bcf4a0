/*
 * Builds a palette emphasis effect in the same way as EmphasizePaletteForChroma, but with a
 * different fixed three-colour array and the PALETTES_EMPHASIZE_GLITCH parameter. eval puts the
 * colours into a PaletteToImageJ, creates the EmphasizeByPaletteGL filter over the model's
 * pre-filter, and adds the palette as a ref under the name it used for the arg. Init then
 * registers eight set-ref actions.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.color.EmphasizeByPaletteGL
import zpfr.filter.palette.PaletteToImageJ
import zpfr.filter.type.Array
import zpfr.model.Model
import zpfr.ui.Parameters

class EmphasizePaletteForGlitch(model: Model)
    : DynamicEffectType(StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter {
                val palette = PaletteToImageJ()
                // The colours are packed ARGB ints held in a Constant of integer-array type, the
                // form that palette.setArg receives on the next lines.
                val colors = Constant(intArrayOf(-11141121, -256, -43521),
                        Array(zpfr.filter.type.Integer()))
                val argName = StringDecoder2.decode("")
                palette.setArg(argName, colors)
                val filter = EmphasizeByPaletteGL.create(model.preFilter, palette, 100f, 50f, 35f, 50f)
                // The ref key matches the setArg key because both come from the single argName
                // value.
                filter.addRef(argName, palette)
                return filter
            }
        },
        arrayOf(Parameters.INTENSITY, Parameters.TOLERANCE, Parameters.HARDNESS,
            Parameters.PALETTES_EMPHASIZE_GLITCH, Parameters.SATURATION))
{
    init {
        // One decoded string serves as both the second and the third argument here.
        StringDecoder2.decode("").also { s -> applySetRefAction(model, s, s) }
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // This shared value is decoded once and reused as the third argument of the six calls
        // inside the block.
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
        }
    }
}
