/*
 * Builds a nine-filter texture group, each filter from the model alone. Compared with
 * TextureGroup, it adds GrainGL and MedianGL and leaves out DustGL, SmoothGL and
 * GaussianDifferenceEdgesGL.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.enhance.DarkContourGL
import valdavia.enhance.DehazeGL
import valdavia.enhance.EmbossGL
import valdavia.enhance.LightContourGL
import valdavia.enhance.MedianGL
import valdavia.enhance.SharpenGL
import valdavia.texture.Grain2GL
import valdavia.texture.GrainGL
import valdavia.texture.HeightShadowGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Both grain filters appear, with GrainGL before Grain2GL, and MedianGL closes the list. The icon,
 * tip and StringDecoder2 title are the same as TextureGroup's.
 */
class TextureGroupDEV(model: Model, main: FragmentMain) : EffectGroup(
        StringDecoder2.decode(""),
        R.drawable.ic_texture,
        main.resources.getString(R.string.tip_textures),
        arrayOf<EffectType>(
                GrainGL(model),
                Grain2GL(model),
                EmbossGL(model),
                DarkContourGL(model),
                LightContourGL(model),
                DehazeGL(model),
                SharpenGL(model),
                HeightShadowGL(model),
                MedianGL(model)
        ))
