/*
 * Builds a locus glitch effect around a zpfr DistortDichotomic filter and picks part of its
 * parameter list from the model's settings flags. The constructor gives LocusEffectType a decoded
 * name, a generator that wraps model.preFilter with fixed arguments, and ten parameter names. The
 * init block then registers eight reference actions, ScaleAndPanShape translation and scaling, and
 * a checked item.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The two if expressions in the parameter array run once, at construction. With hasDev the count
 * is COUNT_1_100, otherwise COUNT_1_10_PRO. With hasFull the intensity is INTENSITY_RELATIVE,
 * otherwise INTENSITY. Settings changed later do not alter the names chosen here.
 */
class DistortDichotomic(model: Model, main: FragmentMain) : LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The starting arguments are 40f, 2f / 30f (about 0.0667), 0f and 0f; the pre-filter
             * is read each time eval runs.
             */
            override fun eval(): Filter =
                    zpfr.filter.glitch.DistortDichotomic.create(model.preFilter, 40f, 2f / 30f, 0f, 0f)
        },
        arrayOf(
                Parameters.Names.MODE_0_10,
                if (model.settings.hasDev()) Parameters.Names.COUNT_1_100 else Parameters.Names.COUNT_1_10_PRO,
                if (model.settings.hasFull()) Parameters.Names.INTENSITY_RELATIVE else Parameters.Names.INTENSITY,
                Parameters.Names.RANDOMSEED,
                Parameters.Names.REGULARITY,
                Parameters.Names.THICKNESS,
                Parameters.Names.COLOR1A_PRO,
                Parameters.Names.LOCUS_MODE_WITH_CD,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))
) {
    init {
        val refValue = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        // sharedKey is decoded once and passed to the third and fifth calls, so the same key
        // receives refValue twice, with another key set in between; keep that order if the calls
        // are moved.
        val sharedKey = StringDecoder2.decode("")
        applySetRefAction(model, sharedKey, refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, sharedKey, refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        // add2xTranslation gets only the mode and two keys here, using the base's shorter form,
        // while addScaling is passed false explicitly.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
    }
}
