/*
 * Registers the PresetTV glitch as a DynamicEffectType with an intensity parameter plus one
 * decoded entry, and sets up window-mode translation and scaling.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PresetTV(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        return zpfr.filter.glitch.PresetTV.create(model.preFilter, 15f, 60f, 10f, 0f, 0f)
    }
}, arrayOf(
        Parameters.Utils_2.INTENSITY,
        StringDecoder2.decode("")
)) {
    init {
        // main.cancelDelegationMode() runs now, during construction, and only its return value is
        // registered. RadialInterpolate instead wraps its calls in Runnable lambdas so that they
        // run later.
        cancelAction(main.cancelDelegationMode())
        val s = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        // setDelegationMode(Window) is likewise called at construction time, and its result is
        // handed to applyAction.
        applyAction(main.setDelegationMode(FragmentMain.DelegationMode.Window))
    }
}
