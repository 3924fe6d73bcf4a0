/*
 * Assembles a lighting EffectGroup like LightsGroup's but with four effects: the same first four
 * in the same order, without CausticsGL.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.lights.BokehLightsGL
import valdavia.lights.DirectionalLightGL
import valdavia.lights.RainbowGL
import valdavia.lights.SpotLightGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Every effect gets both model and main, and the tip string is looked up during construction, so
 * main must already be able to supply resources.
 */
class LightsGroupDEV(model: Model, main: FragmentMain) : EffectGroup(
        StringDecoder2.decode(""),
        R.drawable.ic_light,
        main.resources.getString(R.string.tip_lights),
        arrayOf<EffectType>(
                BokehLightsGL(model, main),
                DirectionalLightGL(model, main),
                SpotLightGL(model, main),
                RainbowGL(model, main)
        ))
