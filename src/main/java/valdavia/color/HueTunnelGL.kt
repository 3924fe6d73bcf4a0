/*
 * Defines an effect whose filter is built over the model's pre-filter with a single numeric
 * setting of 100f, exposing intensity, saturation and hue offset as parameters. The init block
 * places a CircularManipulator on the main fragment's object layer view, starting it on apply and
 * stopping it on cancel. It then registers three reference actions and a translate-and-scale
 * delegation.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

/**
 * The factory lambda names the filter class by its full package path because inside this class the
 * simple name HueTunnelGL resolves to this class itself.
 */
class HueTunnelGL(model: Model, main: FragmentMain) : DynamicEffectType(
    StringDecoder2.decode(""),
    { zpfr.filter.color.HueTunnelGL.create(model.preFilter, 100f) },
    Parameters.INTENSITY,
    Parameters.SATURATION,
    Parameters.HUE_OFFSET,
    StringDecoder2.decode("")
) {

    init {
        val body = main.objectLayerView2
        val manip = CircularManipulator(body, this,
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            StringDecoder2.decode("")
        )
        applyAction { manip.start() }
        cancelAction { manip.stop() }

        pictureReferential = PictureReferential.HEIGHT2
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            false, false)

        addChecked(StringDecoder2.decode(""))
    }
}
