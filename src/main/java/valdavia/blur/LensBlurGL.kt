/*
 * Defines a dynamic lens-blur effect whose generator wraps the model's pre-filter output in a
 * single lens blur filter. An elliptical manipulator is built on the main fragment's object layer
 * view, with its start registered through applyAction and its stop through cancelAction. The init
 * block also fixes the picture referential and registers six reference actions that share one
 * decoded value, a doubled translation-and-scaling delegation, and a checked entry.
 */
package valdavia.blur

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.EllipticalManipulator

class LensBlurGL(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
    { model.preFilter.let { p -> zpfr.filter.blur.LensBlurGL.create(p, 50f, 0.8f) } },
    Parameters.BLUR_RADIUS, Parameters.HARDNESS, Parameters.SUB_ASPECT_RATIO, Parameters.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode("")
) {
  init {
    val pp_lens = arrayOf(StringDecoder2.decode(""))
    val pm = EllipticalManipulator(main.objectLayerView2,
        this,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""))
    applyAction(Runnable { pm.start() })
    cancelAction(Runnable { pm.stop() })
    setPictureReferential(PictureReferential.HEIGHT2)
    val pp21 = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    applySetRefAction(model, StringDecoder2.decode(""), pp21)
    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""),
                               false, false)
    // The spread operator is needed because pp_lens is an array passed into the vararg addChecked.
    addChecked(*pp_lens)
  }
}
