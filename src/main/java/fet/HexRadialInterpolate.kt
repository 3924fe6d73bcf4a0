/*
 * Sets up a hex radial interpolation effect on LocusEffectType. It has count, angle and locus
 * controls. Init adds four reference actions, a rotating translation doubled on both axes, and a
 * scaling in ScaleAndPanShape mode, then calls setPro.
 */
package fet

import valdavia.LocusEffectType
import valdavia.delegation.DelegationTranslationWithRotation

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HexRadialInterpolate(model: Model, main: FragmentMain) : LocusEffectType(
    model,
    main,
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * 1 and 30 are the two starting values. 1 lies at the lower end of the 1–1000 range named
         * by COUNT_1_1000.
         */
        override fun eval(): Filter = zpfr.filter.art.HexRadialInterpolate.create(model.preFilter, 1f, 30f)
    },
    arrayOf(
        Parameters.Utils_2.COUNT_1_1000,
        Parameters.Utils_2.MODEL_ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
    )
) {

    init {
        val set = StringDecoder2.decode("")

        // There are four reference actions here, all with set as the shared third argument.
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        addTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            DelegationTranslationWithRotation(StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode("")).setTranslationMultipliers(2f, 2f)
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }

}
