/*
 * Collects ten texture and enhancement filters into one EffectGroup. Every filter is built from
 * the model alone, and main is used only for the tip string.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.enhance.DarkContourGL
import valdavia.enhance.DehazeGL
import valdavia.enhance.EmbossGL
import valdavia.enhance.GaussianDifferenceEdgesGL
import valdavia.enhance.LightContourGL
import valdavia.enhance.SharpenGL
import valdavia.enhance.SmoothGL
import valdavia.texture.DustGL
import valdavia.texture.Grain2GL
import valdavia.texture.HeightShadowGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * The entries mix the texture package (Grain2GL, DustGL, HeightShadowGL) with the enhance package.
 * EffectGroup receives them in array order, with grain and dust first and HeightShadowGL last. The
 * title comes from StringDecoder2.
 */
class TextureGroup(model: Model, main: FragmentMain) : EffectGroup(
        StringDecoder2.decode(""),
        R.drawable.ic_texture,
        main.resources.getString(R.string.tip_textures),
        arrayOf<EffectType>(
                Grain2GL(model),
                DustGL(model),
                EmbossGL(model),
                DarkContourGL(model),
                LightContourGL(model),
                SmoothGL(model),
                DehazeGL(model),
                SharpenGL(model),
                GaussianDifferenceEdgesGL(model),
                HeightShadowGL(model)
        ))
