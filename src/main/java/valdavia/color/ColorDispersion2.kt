/*
 * Defines a colour dispersion effect that wraps the model's preFilter in ColorDispersion2GL. A
 * circular manipulator is bound to main.objectLayerView2 and to this effect, and it is started by
 * the apply action and stopped by the cancel action. Init also sets the HEIGHT2 picture
 * referential, registers three set-reference actions and combined translation and scaling in
 * ScaleAndPanShape mode, and adds the checked entries.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.ColorDispersion2GL
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class ColorDispersion2(model: Model, main: FragmentMain) :
    DynamicEffectType(
        vb.fm(""),
        object : Generator<Filter> {
            override fun eval(): Filter = ColorDispersion2GL.create(
                model.preFilter,
                100F,
                20f,
                65f,
                1f
            )
        },
        Parameters.INTENSITY_RELATIVE,
        Parameters.DISPERSION,
        Parameters.HARDNESS,
        vb.fm("")
    ) {
    init {
        // The array is built up front and spread into addChecked's vararg at the end of init.
        val checked = arrayOf(vb.fm(""))
        val manipulator = CircularManipulator(main.objectLayerView2, this, vb.fm(""), vb.fm(""), vb.fm(""), vb.fm(""))
        // the circular manipulator is only active while the effect is being edited
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, vb.fm(""), vb.fm(""), vb.fm(""), false, false)
        // The spread operator unpacks the one-element array, so addChecked receives a single
        // argument.
        addChecked(*checked)
    }
}
