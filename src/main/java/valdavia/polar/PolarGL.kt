/*
 * Declares a polar effect whose lambda builds a PolarGL filter from model.preFilter, exposing five
 * parameters including BLEND. init binds three applySetRefAction entries and pairs a translation
 * with a scaling for the Window and Offset modes. It then registers a checked key and calls
 * setPro.
 */
package valdavia.polar

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PolarGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""),
    { zpfr.filter.polar.PolarGL.create(model.preFilter, 0f, 0f, .75f, 0f, 17.0f, false) },
    arrayOf(Parameters.INTENSITY_RELATIVE, Parameters.MODEL_ANGLE, Parameters.BLEND, StringDecoder2.decode(""), StringDecoder2.decode("")))
{
    init {
        val check = StringDecoder2.decode("")
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))

        // Window passes false and no fourth string; Offset passes true plus a decoded string.
        this.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        this.addScaling(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""))
        this.add2xTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        this.addScaling(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""))
        addChecked(check)
        setPro()
    }
}
