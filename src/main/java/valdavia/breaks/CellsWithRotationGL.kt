/*
 * Declares an effect type for the glitch-package rotating-cell filter over the model's prefilter,
 * starting from intensity 100 and then 10, 4, 0, 100 and 100. Its parameters are relative
 * intensity, a named model angle, regularity, seed, perturbation and one decoded key. The init
 * block registers nine reference actions that share one value, then a Window translation and
 * scaling and a checked entry. It ends by calling setPro.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CellsWithRotationGL(
    model: Model
) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        /**
         * The first argument starts at 100.0f, whereas the distort-package CellsGL effect starts
         * its first argument at 50.0f.
         */
        val INTENSITY_DEFAULT_VALUE = 100.0f

        val preFilter = model.preFilter

        /**
         * The call is fully qualified because CellsWithRotationGL alone would resolve to this
         * effect class.
         */
        zpfr.filter.glitch.CellsWithRotationGL.create(preFilter, INTENSITY_DEFAULT_VALUE, 10.0f, 4.0f,
            0.0f, 100.0f, 100.0f
        )
    },
    arrayOf(Parameters.INTENSITY_RELATIVE,  Parameters.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.REGULARITY,
        Parameters.RANDOMSEED, Parameters.PERTURBATION,
        StringDecoder2.decode("")))
{

    init {
        // Shared by all nine reference actions below as their third argument.
        val width = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)
        applySetRefAction(model, StringDecoder2.decode(""), width)

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode(""), true, StringDecoder2.decode("")
        )

        addScaling(FragmentMain.DelegationMode.Window,
            arrayOf(StringDecoder2.decode("")), true
        )

        addChecked(StringDecoder2.decode(""))
        setPro()

    }

}
