/*
 * Builds the distortion group from a decoded string, the deform icon and a tip string, and creates
 * seven distortion effects eagerly in array order.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.distort.BumpGL
import valdavia.distort.GlobeGL
import valdavia.distort.MarbleGL
import valdavia.distort.QuickSilverGL
import valdavia.distort.RipplesGL
import valdavia.distort.StretchGL
import valdavia.distort.WhirlGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Each effect takes only the shared model, so main serves just the tip lookup.
 */
class DistortForChromaGroup (model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.deform,
    main.resources.getString(R.string.tip_distortions_for_chroma),
    arrayOf<EffectType>(
        RipplesGL(model),
        WhirlGL(model),
        StretchGL(model),
        BumpGL(model),
        GlobeGL(model),
        MarbleGL(model),
        QuickSilverGL(model)
    )
)
