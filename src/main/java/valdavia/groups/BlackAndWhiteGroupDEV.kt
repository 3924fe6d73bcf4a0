/*
 * Builds a six-effect variant of the black-and-white group that leaves out Ink and keeps the same
 * icon and tip string as BlackAndWhiteGroup; each effect is created eagerly with the shared model.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.color.BWChannelMixerGL
import valdavia.color.BWChannelMixerNormalizedGL
import valdavia.color.BWHueFilterGL
import valdavia.color.BWPerceptualGL
import valdavia.color.BWRGBAverageGL
import valdavia.color.BWRGBFilterGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * main supplies only the tip text here.
 */
class BlackAndWhiteGroupDEV(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_bw,
    main.resources.getString(R.string.tip_black_and_white_group),
    arrayOf<EffectType>(
        BWRGBAverageGL(model),
        BWPerceptualGL(model),
        BWHueFilterGL(model),
        BWRGBFilterGL(model),
        BWChannelMixerGL(model),
        BWChannelMixerNormalizedGL(model)
    )
)
