/*
 * Sets up an iterated multi-whirl effect on DynamicEffectType. The generator feeds the model's
 * preFilter into the art filter with one integer and six float starting values. Nine controls are
 * declared, including balance, regularity, random seed, radius variability and perturbation. Init
 * then adds nine reference actions, window-mode translation and scaling, a checked option and
 * setPro.
 */
package fet

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedMultiWhirlGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // The preFilter is read into a local once per eval call, so the create call below uses
            // that single read.
            val input: Filter = model.preFilter
            // 15 is an Int while the remaining six arguments are floats, so argument order matters
            // when changing these values.
            return zpfr.filter.art.IteratedMultiWhirlGL.create(input, 15, 10f, 50f, 4f, 0f, 100f, 100f)
        }
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.COUNT_1_1000,
        Parameters.Utils_2.BALANCE,
        Parameters.Utils_2.MODEL_ANGLE,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.RADIUS_VARIABILITY,
        Parameters.Utils_2.PERTURBATION,
        StringDecoder2.decode("")
    )
){

    init {
        val set = StringDecoder2.decode("")
        // These nine reference actions match the nine entries of the parameter array by count, and
        // all share set.
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }

}
