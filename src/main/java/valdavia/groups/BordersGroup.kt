/*
 * Builds the border group from a decoded string, the border icon and a tip string, and creates
 * eight border effects in array order.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.border.BubbleBorder
import valdavia.border.CristalBorder
import valdavia.border.DisplacedBorder
import valdavia.border.DotBorder
import valdavia.border.ExternalBorderedColor
import valdavia.border.ExternalUnevenBorderedColor
import valdavia.border.MarkerBorder
import valdavia.border.WeaveBorder
import unnamed.StringDecoder2
import zpfr.R
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Every effect here is constructed with only the shared model, so main is used solely to read the
 * tip string.
 */
class BordersGroup(model: Model, main: FragmentMain) : EffectGroup(
    StringDecoder2.decode(""),
    R.drawable.ic_border,
    main.resources.getString(R.string.tip_border_group),
    arrayOf<EffectType>(
        ExternalBorderedColor(model),
        ExternalUnevenBorderedColor(model),
        BubbleBorder(model),
        DotBorder(model),
        MarkerBorder(model),
        CristalBorder(model),
        WeaveBorder(model),
        DisplacedBorder(model)
    )
)
