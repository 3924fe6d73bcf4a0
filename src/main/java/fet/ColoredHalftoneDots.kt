/*
 * Sets up a halftone-dots effect on LocusEffectType. The anonymous Generator builds its filter
 * from the model's preFilter with fixed starting numbers. The parameter array lists the controls
 * handed to the base class. Kotlin evaluates these superclass arguments before the init block
 * runs, so init can attach reference actions, window translation, scaling and a checked option to
 * an already constructed effect.
 */
package fet

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ColoredHalftoneDots(model: Model, main: FragmentMain) : LocusEffectType(
    model,
    main,
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * eval reads model.preFilter only when it is called. Whatever preFilter holds at that
         * moment becomes the input, with 0, 0, 50 and 100 as the starting values.
         */
        override fun eval(): Filter = zpfr.filter.art.ColoredHalftoneDots.create(
            model.preFilter,
            0f, 0f, 50f, 100f
        )
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.LOCUS_MODE,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
    )
){

    init {
        // set is decoded once and passed as the third argument of both reference actions below.
        val set = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }

}
