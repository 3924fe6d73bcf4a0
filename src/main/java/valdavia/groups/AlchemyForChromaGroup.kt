/*
 * Builds the alchemy effect group from a decoded string, a bottle icon, a tip string read from
 * main's resources, and six effect instances that are created eagerly and all share the same
 * model.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.glitch.PixelInterpolate
import valdavia.glitch.PixelSort
import valdavia.perspective.HeightMapLightingSolidGL
import valdavia.perspective.HeightMapLightingSolidSimplifiedGL
import valdavia.perspective.HeightMapTransparentGL
import valdavia.style.ColorHalftone
import valdavia.style.Triangulation
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * useBetaFilters is read once here, so switching the setting later leaves this group's first entry
 * unchanged until a new group is built.
 */
class AlchemyForChromaGroup(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_bottle,
    main.resources.getString(R.string.tip_alchemy),
    arrayOf<EffectType>(
        if (model.settings.useBetaFilters)
            HeightMapLightingSolidGL(model)
        else
            HeightMapLightingSolidSimplifiedGL(model),
        HeightMapTransparentGL(model),
        Triangulation(model),
        PixelSort(model, main),
        PixelInterpolate(model, main),
        ColorHalftone(model)
    )
)
