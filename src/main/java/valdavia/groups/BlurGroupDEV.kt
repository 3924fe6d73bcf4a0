/*
 * Builds an eight-effect variant of the blur group with the same icon and tip string as BlurGroup.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.blur.AxialBlur
import valdavia.blur.BloomGL
import valdavia.blur.DirectionalBlur
import valdavia.blur.GaussianBlur1Pass
import valdavia.blur.GaussianBlur2Pass
import valdavia.blur.HueBloomGL
import valdavia.blur.LensBlurGL
import valdavia.blur.SoftFocusGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Compared with BlurGroup, this list adds GaussianBlur2Pass and GaussianBlur1Pass after
 * SoftFocusGL and leaves out ColorDispersion2; every other entry keeps its relative order.
 */
class BlurGroupDEV(model: Model, main: FragmentMain) : EffectGroup(
        StringDecoder2.decode(""),
        R.drawable.ic_blur,
        main.resources.getString(R.string.tip_blur_group),
    arrayOf<EffectType>(
        LensBlurGL(model, main),
        SoftFocusGL(model, main),
        GaussianBlur2Pass(model, main),
        GaussianBlur1Pass(model, main),
        AxialBlur(model, main),
        DirectionalBlur(model, main),
        BloomGL(model),
        HueBloomGL(model)
    )
)
