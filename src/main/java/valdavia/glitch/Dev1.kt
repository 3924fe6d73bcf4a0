/*
 * Builds the Dev1 glitch effect on LocusEffectType with the same four-entry parameter shape as
 * Coral. The init block registers two ref actions on a shared attachment name, adds the checked
 * entry, then calls setPro, with no translation or scaling.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Dev1(model: Model, main: FragmentMain)
                    : LocusEffectType(
        model, main, StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * model.preFilter is read when eval runs and passed with the single starting value
             * 10.0f.
             */
            override fun eval(): Filter =
                zpfr.filter.glitch.Dev1.create(model.preFilter, 10.0f)
        }
        ,
        arrayOf(
            Parameters.Utils_2.INTENSITY_RELATIVE,
            Parameters.Utils_2.ANGLE,
            Parameters.Utils_2.LOCUS_MODE_WITH_CD,
            StringDecoder2.decode("")
        )) {

    init {
        val ATTACHMENT = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
        // setPro follows addChecked; this is what separates this init block from Coral's otherwise
        // matching sequence.
        setPro()
    }
}
