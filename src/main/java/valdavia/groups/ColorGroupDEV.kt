/*
 * Builds a second colour group with the same icon, tip string and sixteen effect classes as
 * ColorGroup, each created eagerly with the shared model.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.color.ColorReplaceGL
import valdavia.color.ColorizeGL
import valdavia.color.DuoToneGL
import valdavia.color.Emphasize3GL
import valdavia.color.EmphasizeGL
import valdavia.color.EmphasizePaletteForChroma
import valdavia.color.HueFanGL
import valdavia.color.HueHillsGL
import valdavia.color.HueTunnelGL
import valdavia.color.PosterizePaletteGL
import valdavia.color.PosterizeRGBLevelGL
import valdavia.color.QuadToneGL
import valdavia.color.SelectiveBrightnessGL
import valdavia.color.SelectiveSaturationGL
import valdavia.color.TriColorizeGL
import valdavia.color.TriToneGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * The only difference from ColorGroup is order: EmphasizePaletteForChroma sits third, after
 * EmphasizeGL and Emphasize3GL, instead of first, and the remaining thirteen entries match
 * position for position. As there, TriColorizeGL and the three Hue effects also take main.
 */
class ColorGroupDEV(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_colors2,
    main.resources.getString(R.string.tip_colorize_group),
    arrayOf<EffectType>(
        EmphasizeGL(model),
        Emphasize3GL(model),
        EmphasizePaletteForChroma(model),
        ColorizeGL(model),
        TriColorizeGL(model, main),
        ColorReplaceGL(model),
        PosterizeRGBLevelGL(model),
        PosterizePaletteGL(model),
        DuoToneGL(model),
        TriToneGL(model),
        QuadToneGL(model),
        HueTunnelGL(model, main),
        HueFanGL(model, main),
        HueHillsGL(model, main),
        SelectiveSaturationGL(model),
        SelectiveBrightnessGL(model)
    )
)
