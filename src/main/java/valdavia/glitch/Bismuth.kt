/*
 * Builds a locus effect around a brightness-dependent offset filter. The model and main fragment
 * go to the base type together with intensity, angle and locus-mode parameters. In init, two
 * reference actions are followed by a checked entry and setPro; no translation or scaling is
 * added.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.glitch.BrightnessDependentOffsetGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Bismuth(model: Model, main: FragmentMain) : LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        Generator {
            BrightnessDependentOffsetGL.create(model.preFilter, 10f)
        },
        Parameters.INTENSITY_RELATIVE,
        Parameters.ANGLE,
        Parameters.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode("")) {

    init {
        // every reference action below shares this target
        val target = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        super.addChecked(StringDecoder2.decode(""))
        super.setPro()
    }
}
