/*
 * Configures a dynamic effect around the glitch ShiftMultiMode filter, created from the model's
 * pre-filter, with mode, relative intensity, scatter and named-angle parameters. The init block
 * binds five names to one shared reference name, then registers Window-mode translation and
 * scaling with the flag true and a single checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * MODE and SCATTER replace the count descriptor used by Shift1 and Shift2, so this effect exposes
 * four descriptors instead of three.
 */
class ShiftMultiMode (model: Model) : DynamicEffectType (StringDecoder.decode(""),
	{zpfr.filter.glitch.ShiftMultiMode.create(model.preFilter, 1F)},
	Parameters.Utils.MODE,
	Parameters.Utils.INTENSITY_RELATIVE,
	Parameters.Utils.SCATTER,
	Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
	StringDecoder.decode("")
) {
	
	init {
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder.decode(""), StringDecoder.decode(""), true, StringDecoder.decode(""), StringDecoder.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), true)
		
		addChecked(StringDecoder.decode(""))
	}
}
