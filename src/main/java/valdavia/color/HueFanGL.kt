/*
 * Builds a hue fan effect over the model's pre-filter. A CircularManipulator is started by the
 * apply action and stopped by the cancel action, and the picture referential is set to HEIGHT2, as
 * in ColorShapeGL's rotationOnSpot branch. Four set-ref actions share one decoded value, and then
 * come combined translation and scaling in ScaleAndPanShape mode and a checked entry. setPro is
 * called unconditionally.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class HueFanGL(model: Model, main: FragmentMain)
    : DynamicEffectType(StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The full package path is needed because this effect class has the same simple name
             * as the filter class.
             */
            override fun eval(): Filter = zpfr.filter.color.HueFanGL.create(model.preFilter, 100f)
        },
        arrayOf(Parameters.INTENSITY, Parameters.SATURATION, Parameters.MODEL_ANGLE, Parameters.COUNT_1_1000,
            StringDecoder2.decode("")))
{
    init {
        // the manipulator runs while the effect is applied and stops when it is cancelled
        val manipulator = CircularManipulator(main.objectLayerView2, this, StringDecoder2.decode(""),
            StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""))
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            // Both flags are false here, matching HueHillsGL. The calls sit inside the also block
            // but do not use s.
            add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""),
                false, false)
            addChecked(StringDecoder2.decode(""))
        }
        setPro()
    }
}
