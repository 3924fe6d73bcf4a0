/*
 * Declares a fixed stripe-displacement effect. It calls ShapesGL.createDisplacement with
 * Shapes.STRIPES1, 20.0f, 0.05f and 0.0f over the model's prefilter. It has the same parameter
 * list as the configurable ShapesGL effect but no constructor options. The init block registers
 * five reference actions, then translation and scaling for the Window mode and for
 * ScaleAndPanShape, then a checked entry, and ends with setPro.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.shapes.Shapes
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class StripesGL(
    model: Model
) : DynamicEffectType(
    StringDecoder2.decode(""),{

        /**
         * The mode is always STRIPES1 and is converted to a string because createDisplacement
         * takes the mode as a string.
         */
        val mode = Shapes.STRIPES1.toString()
        val minSize = 20.0f
        val centercellWidth = 0.05f

        /**
         * Unlike the ShapesGL effect, no setArg calls follow creation, so the filter keeps the
         * regularity and view scale that createDisplacement gives it.
         */
        val filter = zpfr.filter.shapes.ShapesGL.createDisplacement(
            model.preFilter, mode,
            minSize, centercellWidth, 0.0f)

        filter

    }, arrayOf(Parameters.DAMPENING_RELATIVE,
    Parameters.VIEW_ANGLE,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    StringDecoder2.decode(""),
    StringDecoder2.decode("")))
{

    init {
        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)

        // Both translation and scaling calls here pass true for the Window mode, whereas ShapesGL
        // passes false for that mode.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode(""), true, StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode(""), StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
        setPro()

    }

}
