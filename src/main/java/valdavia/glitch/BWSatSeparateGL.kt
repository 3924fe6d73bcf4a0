/*
 * Wraps a glitch filter, fed from the model's pre-filter, in a dynamic effect with intensity and
 * balance parameters. In init it registers two reference actions, then window translation, scaling
 * and a checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BWSatSeparateGL(model: Model) :
        DynamicEffectType(StringDecoder2.decode(""), Generator { zpfr.filter.glitch.BWSatSeparateGL.create(model.preFilter, 100f, 50f) }, Parameters.INTENSITY_RELATIVE, Parameters.BALANCE, StringDecoder2.decode("")) {

    init {
        // every reference action below shares this target
        val target = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        // Unlike the generator effects, this call passes false and one trailing string fewer, and
        // addScaling below also gets false.
        super.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false, StringDecoder2.decode(""))
        super.addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        super.addChecked(StringDecoder2.decode(""))
    }
}
