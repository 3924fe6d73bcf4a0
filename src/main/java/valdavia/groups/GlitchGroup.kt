/*
 * Builds the glitch group from a decoded string, the glitch icon and a tip string, and creates
 * nine effects eagerly, each bound to the shared model.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.color.HueDisplacementGL
import valdavia.glitch.ChannelSwapGL
import valdavia.glitch.ColorOffsetGL
import valdavia.glitch.RGBOffsetGL
import valdavia.glitch.RGBWaveOffsetGL
import valdavia.overlay.LinearGhostingColoredGL
import valdavia.overlay.LinearGhostingDarkGL
import valdavia.overlay.LinearGhostingGL
import valdavia.overlay.LinearGhostingLightGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * ColorOffsetGL, the four LinearGhosting variants and ChannelSwapGL also take main.
 * HueDisplacementGL comes from the color package and is the entry that GlitchGroupDEV lacks.
 */
class GlitchGroup(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_glitch,
    main.resources.getString(R.string.tip_glitch),
    arrayOf<EffectType>(
        RGBOffsetGL(model),
        ColorOffsetGL(model, main),
        RGBWaveOffsetGL(model),
        LinearGhostingGL(model, main),
        LinearGhostingLightGL(model, main),
        LinearGhostingDarkGL(model, main),
        LinearGhostingColoredGL(model, main),
        ChannelSwapGL(model, main),
        HueDisplacementGL(model)
    )
)
