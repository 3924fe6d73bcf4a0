/*
 * Builds a colour group with the shared icon and tip string but an empty effect array; model is
 * accepted and never used.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

class ColorGroupNonGL(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_colors2,
    main.resources.getString(R.string.tip_colorize_group),
    arrayOf<EffectType>(
    )
)
