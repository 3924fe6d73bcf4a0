/*
 * Defines a soft-focus effect whose generator blurs the model's pre-filter output with a two-pass
 * Gaussian blur, then combines that blur with the unblurred input through a vignette blend. A
 * circular manipulator on the main fragment's object layer view is started through applyAction and
 * stopped through cancelAction. The rest of init fixes the picture referential and registers four
 * reference actions, a doubled translation-and-scaling delegation and a checked entry.
 */
package valdavia.blur

import valdavia.DynamicEffectType

import unnamed.StringDecoder2

import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.VignetteBlendGL
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class SoftFocusGL(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
    {
      model.preFilter.let { p ->
        GaussianBlurTwoPass3.create(p, 10f).let { b ->
          VignetteBlendGL.create(p, b, 50f, 100f, 30f, 0.8f)
              .apply { addRef(StringDecoder2.decode(""), b) }
        }
      }
    },
    Parameters.INTENSITY, Parameters.BLUR_RADIUS, Parameters.VIGNETTING, Parameters.HARDNESS, StringDecoder2.decode("")
) {
  init {
    val pp_vignette = arrayOf(StringDecoder2.decode(""))
    val pm = CircularManipulator(main.objectLayerView2,
        this,
        StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""))
    applyAction(Runnable { pm.start() })
    cancelAction(Runnable { pm.stop() })
    setPictureReferential(PictureReferential.HEIGHT2)
    applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    val pp32 = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), pp32)
    applySetRefAction(model, StringDecoder2.decode(""), pp32)
    applySetRefAction(model, StringDecoder2.decode(""), pp32)
    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""),
                               false, false)
    addChecked(*pp_vignette)
  }
}
