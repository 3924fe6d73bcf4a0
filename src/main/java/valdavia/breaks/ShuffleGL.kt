/*
 * Declares a shuffle distortion effect created over the model's prefilter, with intensity 0, a
 * second argument of 0, cell width fraction 0.12 and regularity 20. Its parameters are intensity,
 * angle, view angle, perspective and one decoded key. The init block registers three reference
 * actions that share one value, a Window translation and scaling, and a checked entry.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ShuffleGL(
    model: Model
) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        val INTENSITY_DEFAULT_VALUE = 0.0f
        val CELL_WIDTH_FRACTION = 0.12f
        val REGULARITY_DEFAULT_VALUE = 20.0f

        /**
         * Intensity starts at 0.0f, so the filter begins at that setting until the intensity
         * parameter changes.
         */
        zpfr.filter.distort.ShuffleGL.create(model.preFilter, INTENSITY_DEFAULT_VALUE, 0.0f, CELL_WIDTH_FRACTION, REGULARITY_DEFAULT_VALUE)
    },
    arrayOf(Parameters.INTENSITY, Parameters.ANGLE,
        Parameters.VIEW_ANGLE,
        Parameters.PERSPECTIVE,
        StringDecoder2.decode("")))
{

    init {
        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)

        // This add2xTranslation has only two strings and no boolean, and the addScaling below has
        // no boolean either. These are the shortest argument lists for these calls among the
        // effects shown.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode("")
        )

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")) )

        addChecked(StringDecoder2.decode(""))

    }

}
