/*
 * Sets up the same locus effect as Displacement1D, with a different third filter argument and a
 * final setPro call. Construction hands LocusEffectType the model, the main fragment, a decoded
 * name, a filter generator and the parameter list. The init block then registers reference
 * actions, Window and ScaleAndPanShape translation and scaling, and a checked item.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Displacement1DOrtho(model: Model, main: FragmentMain) : LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The third number is Math.PI.toFloat() / 2f, about 1.5708, where Displacement1D
             * passes 0f; 25f, 0f and 1f match it, and model.preFilter is read on each eval call.
             */
            override fun eval(): Filter =
                    zpfr.filter.glitch.Displacement1D.create(model.preFilter, 25f, 0f, Math.PI.toFloat() / 2f, 1f)
        },
        arrayOf(
                Parameters.Names.INTENSITY_RELATIVE,
                Parameters.Names.ANGLE,
                Parameters.Names.LOCUS_MODE_WITH_CD,
                Parameters.Names.DISPLACEMENT_FIELD,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))
) {
    init {
        // One decoded value is shared by all four applySetRefAction calls, and each call has its
        // own decoded key.
        val refValue = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
        // setPro comes last, after every control is added; Displacement1D makes no such call.
        setPro()
    }
}
