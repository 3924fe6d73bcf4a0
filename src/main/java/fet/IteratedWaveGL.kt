/*
 * Sets up an iterated wave effect on DynamicEffectType with intensity, count, regularity and angle
 * controls. Init adds five reference actions with one shared target, then window-mode translation
 * and scaling, a checked option and setPro.
 */
package fet

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedWaveGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * 30 is the only Int among the starting values, 0, 0, 0.05, 30, 30 and 50.
         */
        override fun eval(): Filter = zpfr.filter.art.IteratedWaveGL.create(model.preFilter, 0f, 0f, 0.05f, 30, 30f, 50f)
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.COUNT_1_1000,
        Parameters.Utils_2.REGULARITY,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        StringDecoder2.decode("")
    )
){

    init {
        val set = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        // Unlike the other window-mode effects, this call and the scaling below omit the trailing
        // true argument. Whichever default or overload the base class provides for that argument
        // applies here.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")))
        addChecked(StringDecoder2.decode(""))
        setPro()
    }

}
