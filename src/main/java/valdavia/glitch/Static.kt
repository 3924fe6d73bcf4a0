/*
 * Sets up a locus effect over the glitch Static filter, built from the model's pre-filter with
 * three float arguments. Its parameters include thickness, regularity, random seed and
 * LOCUS_MODE_WITH_CD, followed by two decoded strings. The init block binds five names to one
 * reference name, then adds Window-mode translation and scaling with the flag false and one
 * checked entry.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Static (model: Model, main: FragmentMain) : LocusEffectType(
	model,
	main,
	StringDecoder.decode(""),
	{zpfr.filter.glitch.Static.create(model.preFilter, 0.1F, 0.1F, 0F)},
	Parameters.Utils.INTENSITY,
	Parameters.Utils.THICKNESS,
	Parameters.Utils.REGULARITY,
	Parameters.Utils.RANDOMSEED,
	Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
	Parameters.Utils.LOCUS_MODE_WITH_CD,
	StringDecoder.decode(""),
	StringDecoder.decode("")
) {
	init {
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)

		// This add2xTranslation call takes only four arguments, passing no extra decoded names
		// after the flag.
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder.decode(""), StringDecoder.decode(""), false)
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), false)
		
		addChecked(StringDecoder.decode(""))
	}
}
