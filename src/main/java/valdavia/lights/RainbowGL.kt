/*
 * Defines a rainbow light effect driven by a circular manipulator: the superclass gets a decoded
 * label, a generator for RainbowLightGL, and six parameter entries. In init, a CircularManipulator
 * on the fragment's objectLayerView2 is started by the apply action and stopped by the cancel
 * action, and the picture referential is set to HEIGHT2. Five set-ref actions, a
 * translation-and-scaling control and a checked entry are then registered.
 */
package valdavia.lights

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.color.RainbowLightGL
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class RainbowGL (model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),

    object : Generator<Filter> {
        override fun eval(): Filter = RainbowLightGL.create(model.preFilter, 50f, 0.8f)
    },

    arrayOf(Parameters.Utils.INTENSITY, Parameters.Utils.LIGHT_SOURCE_ANGLE,
        Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.THICKNESS, Parameters.Utils.FALLOFF,
        StringDecoder2.decode(""))) {

    // The init block runs after the DynamicEffectType constructor has finished, so this is already
    // a constructed effect when it is handed to the manipulator.
    init {
        // One manipulator is shared by the apply and cancel actions
        val manipulator = CircularManipulator(main.objectLayerView2, this, StringDecoder2.decode(""),
            StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""))
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })

        setPictureReferential(PictureReferential.HEIGHT2)

        val s = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""),
            StringDecoder2.decode(""), StringDecoder2.decode(""), false, false)

        addChecked(StringDecoder2.decode(""))
    }
}
