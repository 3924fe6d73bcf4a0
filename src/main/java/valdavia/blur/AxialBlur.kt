/*
 * Defines an effect whose filter is built from the model's pre-filter image on each eval call, as
 * an axial blur with 20 and 50 as its numeric arguments. It exposes intensity and dampening
 * parameters. Its init block ties a circular handle to the effect, sets the picture referential,
 * binds reference actions to the model, registers translation and scaling through
 * add2xTranslationAndScaling and finally calls addChecked.
 */
package valdavia.blur

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class AxialBlur(model: Model, 
                main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),
                                                        object : Generator<Filter> {
                                                          override fun eval() : Filter {
                                                            return zpfr.filter.blur.AxialBlur.create(model.preFilter, 20.0f, 50.0f)
                                                          }
                                                        },
                                                        Parameters.INTENSITY, 
                                                        Parameters.DAMPENING, 
                                                        StringDecoder2.decode("")) {
  init {
    // on-screen handle bound to the layer view of the main fragment
    val manipulator = CircularManipulator(main.objectLayerView2, this,
                                          StringDecoder2.decode(""),
                                          StringDecoder2.decode(""),
                                          StringDecoder2.decode(""),
                                          StringDecoder2.decode(""))
    // Starting the handle is registered as the apply action and stopping it as the cancel action,
    // so the handle runs only between the two.
    applyAction(Runnable { manipulator.start() })
    cancelAction(Runnable { manipulator.stop() })
    setPictureReferential(PictureReferential.HEIGHT2)
    // This one decoded value is passed to both following reference actions, each of which decodes
    // its own first argument.
    val refValue = StringDecoder2.decode("")
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    applySetRefAction(model, StringDecoder2.decode(""), refValue)
    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                               StringDecoder2.decode(""),
                               StringDecoder2.decode(""),
                               StringDecoder2.decode(""),
                               false, false)
    addChecked(StringDecoder2.decode(""))
  }
}
