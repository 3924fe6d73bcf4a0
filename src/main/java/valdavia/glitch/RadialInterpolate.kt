/*
 * Registers the RadialInterpolate glitch as a DynamicEffectType and attaches a CircularManipulator
 * on the main view's ObjectLayerView2. eval builds a new filter from model.preFilter with 1f and
 * 0.8f, and the parameters are five Parameters.Utils_2 constants and one decoded string. Init ties
 * the manipulator's start and stop to the apply and cancel actions and sets the HEIGHT2 picture
 * referential. It then registers six reference actions that share s5, one shape-mode
 * translation-and-scaling control, a checked entry, and setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import cyberen.ObjectLayerView2

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class RadialInterpolate(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        return zpfr.filter.glitch.RadialInterpolate.create(model.preFilter, 1f, 0.8f)
    }
}, arrayOf(
        Parameters.Utils_2.COUNT_1_10000,
        Parameters.Utils_2.ANGLE,
        Parameters.Utils_2.LENGTH,
        Parameters.Utils_2.MODEL_ANGLE,
        Parameters.Utils_2.THICKNESS,
        StringDecoder2.decode("")
)) {
    init {
        val objectLayerView2: ObjectLayerView2 = main.objectLayerView2
        // The effect passes itself as this while init is still running, so the manipulator
        // receives it before setPictureReferential and the reference actions below have run.
        val manipulator = CircularManipulator(objectLayerView2, this, StringDecoder2.decode(""), StringDecoder2.decode(""),
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        // the on-screen circular handle is active only while the effect is applied
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        val s5 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        applySetRefAction(model, StringDecoder2.decode(""), s5)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""),
                StringDecoder2.decode(""), StringDecoder2.decode(""), false, false)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
