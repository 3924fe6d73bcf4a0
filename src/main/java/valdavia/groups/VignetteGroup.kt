/*
 * Builds a vignette EffectGroup from four VignetteShapeGL variants and one VignetteToColorGL. All
 * four variants share the FALLOFF_CIRCLE shape, so only their seven boolean flags tell them apart.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.color.VignetteShapeGL
import valdavia.color.VignetteToColorGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.filter.shapes.Shapes
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * In each VignetteShapeGL row the first flag is true and exactly one of the second to fifth flags
 * is true. That flag moves along row by row: second, third, fourth, then fifth. Only the second
 * row also sets the seventh flag. VignetteToColorGL takes model and main with no further
 * arguments, and like every entry it is built when the group is constructed.
 */
class VignetteGroup(model: Model, main: FragmentMain) : EffectGroup(
        StringDecoder2.decode(""),
        R.drawable.ic_vignette,
        main.resources.getString(R.string.tip_vignette_group),
        arrayOf<EffectType>(
                VignetteShapeGL(model, main, StringDecoder2.decode(""), Shapes.FALLOFF_CIRCLE, true, true, false, false, false, false, false),
                VignetteShapeGL(model, main, StringDecoder2.decode(""), Shapes.FALLOFF_CIRCLE, true, false, true, false, false, false, true),
                VignetteShapeGL(model, main, StringDecoder2.decode(""), Shapes.FALLOFF_CIRCLE, true, false, false, true, false, false, false),
                VignetteShapeGL(model, main, StringDecoder2.decode(""), Shapes.FALLOFF_CIRCLE, true, false, false, false, true, false, false),
                VignetteToColorGL(model, main)
        ))
