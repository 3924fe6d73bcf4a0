/*
 * Matches GridDisplace in every parameter, starting value and setup call, so the two effects stay
 * alike only if they are edited together. The only difference is that its factory calls
 * GridDisplaceOverlapping.create.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The base invokes the factory, not this constructor, and each call builds a new filter over
 * whatever model.preFilter is at that moment.
 */
class GridDisplaceOverlapping(model: Model) : DynamicEffectType(
	StringDecoder2.decode(""),
	{ zpfr.filter.glitch.GridDisplaceOverlapping.create(model.preFilter, 30f, 0f, 2f) },
	Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.DISPERSION, Parameters.Utils.RANDOMSEED,
	Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
		addChecked(StringDecoder2.decode(""))
		setPro()
	}
}
