/*
 * Defines a dynamic glitch effect on DynamicEffectType. Its filter comes from a factory lambda
 * over the model's pre-filter, and its init block then calls the base's setup methods in order:
 * four reference actions on the model, translation and scaling for two delegation modes, a checked
 * entry and setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The lambda is stored, not run here, and it reads model.preFilter each time it is invoked, so
 * filters made later see the pre-filter the model holds at that moment.
 */
class GeomBreakRGB(model: Model) : DynamicEffectType(
	StringDecoder2.decode(""), { zpfr.filter.glitch.GeomBreakRGB.create(model.preFilter, 0.5f, 0.5f, 0.1f, 10) },
	Parameters.Utils.COUNT_1_100, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	// Kotlin runs this block after the DynamicEffectType constructor has finished, so these calls
	// act on a fully built base.
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// ScaleAndPanShape gets the four-argument add2xTranslation form, while Window below passes
		// two extra decoded strings.
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true)
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
		addChecked(StringDecoder2.decode(""))

		setPro()
	}
}
