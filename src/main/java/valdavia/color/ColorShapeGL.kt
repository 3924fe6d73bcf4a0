/*
 * Builds a shape effect whose filter comes from ShapesGL.createBrightnessAdjust over the model's
 * pre-filter, with the Shapes mode passed as a string and the given scale. The constructor flags
 * are read only in the init block. They decide which extra parameter groups are added to the fixed
 * list given to DynamicEffectType, whether a CircularManipulator is tied to the apply and cancel
 * actions, and whether setPro is called. Every instance, whatever its flags, gets the same
 * thirteen set-ref actions, translation, scaling and checked entry, in that order.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.Shapes
import zpfr.filter.shapes.ShapesGL
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

/**
 * Every flag defaults to false except gimmick, which defaults to true, and scale defaults to 1f;
 * only mode and scale reach the filter, while the other flags only change what init adds.
 */
class ColorShapeGL(model: Model, main: FragmentMain, name: String, mode: Shapes, gimmick: Boolean = true,
                   radial: Boolean = false, thicknessCtrl: Boolean = false, separationCtrl: Boolean = false,
                   spikeCountCtrl: Boolean = false, `oneToOneThousand?!-Ctrl`: Boolean = false,
                   rotationOnSpot: Boolean = false, scale: Float = 1f, pro: Boolean = false)
    : DynamicEffectType(name, object : Generator<Filter> {
            /**
             * eval builds a new filter on each call, and the four trailing float values are fixed
             * here rather than taken from any constructor argument.
             */
            override fun eval(): Filter = ShapesGL.createBrightnessAdjust(model.preFilter, mode.toString(), scale,
                0f, 0f, 40f, 0f)
        },
        arrayOf(Parameters.COLOR1A,
            Parameters.BRIGHTNESS_IN, Parameters.BRIGHTNESS_OUT,
            Parameters.CONTRAST_IN, Parameters.CONTRAST_OUT,
            Parameters.SATURATION_IN, Parameters.SATURATION_OUT,
            Parameters.HUE_SHIFT_IN, Parameters.HUE_SHIFT_OUT,
            StringDecoder2.decode("")))
{
    init {
        if (gimmick)
            addFunctionalViewGroup(Parameters.MODEL_ANGLE_NAMED_ANGLE)
        // REGULARITY and RANDOMSEED are added together, so radial never gives one without the
        // other.
        if (radial) {
            addFunctionalViewGroup(Parameters.REGULARITY)
            addFunctionalViewGroup(Parameters.RANDOMSEED)
        }
        if (thicknessCtrl)
            addFunctionalViewGroup(Parameters.THICKNESS)
        if (separationCtrl)
            addFunctionalViewGroup(Parameters.SEPARATION)
        if (spikeCountCtrl)
            addFunctionalViewGroup(Parameters.SPIKE_COUNT)
        if (`oneToOneThousand?!-Ctrl`)
            addFunctionalViewGroup(Parameters.COUNT_1_1000)
        // Besides the manipulator, this branch sets the picture referential to HEIGHT2; without
        // rotationOnSpot this class does not change the referential.
        if (rotationOnSpot) {
            // the manipulator runs while the effect is applied and stops when it is cancelled
            val manipulator = CircularManipulator(
                main.objectLayerView2, this, StringDecoder2.decode(""), StringDecoder2.decode(""),
                StringDecoder2.decode(""), StringDecoder2.decode(""))
            // Both lambdas capture the same manipulator, so stop always acts on the instance that
            // start launched.
            applyAction(Runnable { manipulator.start() })
            cancelAction(Runnable { manipulator.stop() })
            setPictureReferential(PictureReferential.HEIGHT2)
        }
        // The decoded value is computed once and shared as the third argument of all thirteen
        // calls below, while each call decodes its own second argument.
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
        }
        // Translation and scaling both use ScaleAndPanShape mode with false as the last flag,
        // whereas HueDisplacementGL uses Window mode with true.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""),
            StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), false)
        addChecked(StringDecoder2.decode(""))
        // setPro runs last and only when pro is true, so by default the effect is not marked.
        if (pro)
            setPro()
    }
}
