/*
 * Builds the blur group from a decoded string, the blur icon and a tip string, and creates seven
 * effects eagerly with the shared model.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.blur.AxialBlur
import valdavia.blur.BloomGL
import valdavia.blur.DirectionalBlur
import valdavia.blur.HueBloomGL
import valdavia.blur.LensBlurGL
import valdavia.blur.SoftFocusGL
import valdavia.color.ColorDispersion2
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Five entries also receive main, while BloomGL and HueBloomGL take only the model.
 * ColorDispersion2 comes from the color package.
 */
class BlurGroup(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_blur,
    main.resources.getString(R.string.tip_blur_group),
    arrayOf<EffectType>(
        LensBlurGL(model, main),
        SoftFocusGL(model, main),
        AxialBlur(model, main),
        ColorDispersion2(model, main),
        DirectionalBlur(model, main),
        BloomGL(model),
        HueBloomGL(model)
    )
)
