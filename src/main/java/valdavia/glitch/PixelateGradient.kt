/*
 * Builds a gradient pixelate effect by passing the model's pre-filter and 30f to the glitch
 * PixelateGradient filter. It adds no palette and no refs, and it lists no palette parameter. The
 * init block adds two ref actions, then Window-mode translation, scaling and a checked control,
 * and ends with setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import unnamed.StringDecoder

import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PixelateGradient(model: Model, main: FragmentMain) : LocusEffectType(
    model, main,
    StringDecoder.decode(""),
    {
        /**
         * The filter is returned as built, with no `also` block, so no named refs are added to it.
         */
        zpfr.filter.glitch.PixelateGradient.create(
            model.preFilter,
            30f
        )
    },
    Parameters.Utils_2.LOCUS_MODE_WITH_CD, Parameters.Utils_2.SUB_ASPECT_RATIO,
    StringDecoder.decode(""), StringDecoder.decode("")
) {
    init {
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        applySetRefAction(
            model,
            StringDecoder.decode(""), StringDecoder.decode("")
        )
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            StringDecoder.decode(""),
            StringDecoder.decode(""), true, StringDecoder.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), true)
        addChecked(
            StringDecoder.decode("")
        )

        setPro()
    }
}
