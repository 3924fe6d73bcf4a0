/*
 * Defines a LocusEffectType whose factory first makes a blur with DynamicEffectType.makeBlur and
 * then builds the Iridize filter over the pre-filter and that blur. The blur is attached to the
 * new filter through addRef. Two mode parameters are offered only when the settings report
 * hasDev().
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import valdavia.LocusEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Iridize(model: Model, main: FragmentMain) : LocusEffectType(
	model, main, StringDecoder2.decode(""),
	{
		/**
		 * makeBlur is called inside the lambda, so every filter the base creates comes with its
		 * own makeBlur call at strength 15f.
		 */
		val blur = DynamicEffectType.makeBlur(model,  model.preFilter, 15f)
		zpfr.filter.glitch.Iridize.create(model.preFilter, blur, 25f, 0f).apply {
			addRef(StringDecoder2.decode(""), blur)
		}
	},
	Parameters.Utils.BALANCE, Parameters.Utils.SMOOTHING,
	if (main.model.settings.hasDev()) Parameters.Utils.MODE_0_3455 else "",
	if (main.model.settings.hasDev()) Parameters.Utils.MODE2_0_3455 else "",
	Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// The spread operator unpacks a one-element array, so addChecked gets the same single
		// argument as a direct call would.
		addChecked(*arrayOf(StringDecoder2.decode("")))
		setPro()
	}
}
