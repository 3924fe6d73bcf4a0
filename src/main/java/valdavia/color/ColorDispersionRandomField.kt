/*
 * Defines a colour dispersion effect that applies a random-field dispersion filter to the model's
 * preFilter, exposing relative intensity and a random seed. Init registers three set-reference
 * actions, window translation and scaling, and a checked entry, then calls setPro.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ColorDispersionRandomField(model: Model) :
    DynamicEffectType(
        vb.fm(""),
        object : Generator<Filter> {
            /**
             * The qualified name is needed because this class shares the filter's simple name
             * ColorDispersionRandomField.
             */
            override fun eval(): Filter = zpfr.filter.color.ColorDispersionRandomField.create(
                model.preFilter,
                10f,
                1.5f
            )
        },
        Parameters.INTENSITY_RELATIVE,
        Parameters.RANDOMSEED,
        vb.fm("")
    ) {
    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        add2xTranslation(FragmentMain.DelegationMode.Window, vb.fm(""), vb.fm(""), true, vb.fm(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(vb.fm("")), true)
        addChecked(vb.fm(""))
        setPro()
    }
}
