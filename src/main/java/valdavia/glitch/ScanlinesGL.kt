/*
 * Configures a dynamic effect around the glitch ScanlinesGL filter, built lazily from the model's
 * pre-filter, with six parameter descriptors covering resolution, intensity, dampening,
 * distortion, brightness and angle. The init block binds six names to one shared reference name,
 * then adds Window-mode translation and scaling and registers a single checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ScanlinesGL (model: Model) : DynamicEffectType(StringDecoder.decode(""),
	{zpfr.filter.glitch.ScanlinesGL.create(model.preFilter, 20F) },
	Parameters.Utils.RESOLUTION_AS_COUNT_1000,
	Parameters.Utils.INTENSITY_RELATIVE,
	Parameters.Utils.DAMPENING,
	Parameters.Utils.DISTORTION,
	Parameters.Utils.BRIGHTNESS_IN,
	Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
	StringDecoder.decode("")
){
	init {
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)

		// Both the translation and the scaling calls pass false for their flag, unlike the Shift
		// effects, which pass true.
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder.decode(""), StringDecoder.decode(""), false, StringDecoder.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), false)

		addChecked(StringDecoder.decode(""))
	}

}
