/*
 * Builds a locus effect over the glitch StreakDichotomic filter from the model's pre-filter,
 * choosing its count range from the settings. The init block binds eight names to one shared
 * reference name, adds ScaleAndPanShape translation and scaling, registers a checked entry and
 * marks the effect with setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class StreakDichotomic (model: Model, main: FragmentMain) : LocusEffectType(
	model,
	main,
	StringDecoder.decode(""),
	{zpfr.filter.glitch.StreakDichotomic.create(model.preFilter, 20F, 0.04F, 0F, 0F)},
	Parameters.Utils.MODE_0_10,
	if (model.settings.hasDev()) Parameters.Utils.COUNT_1_100 else Parameters.Utils.COUNT_1_10,
	Parameters.Utils.INTENSITY_RELATIVE,
	Parameters.Utils.RANDOMSEED,
	Parameters.Utils.REGULARITY,
	Parameters.Utils.LOCUS_MODE_WITH_CD,
	StringDecoder.decode(""),
	StringDecoder.decode("")
) {
	init {
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		// targetName is decoded once and passed in two separate calls, the third and fifth, each
		// time paired with refName.
		val targetName = StringDecoder.decode("")
		applySetRefAction(model, targetName, refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, targetName, refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder.decode(""), StringDecoder.decode(""))
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder.decode("")), false)
		
		// Spreading a one-element array passes that single element to the vararg, the same as
		// calling addChecked with the name directly.
		addChecked(*arrayOf(StringDecoder.decode("")))
		
		// setPro() runs after the references, translation, scaling and checked entry are
		// registered.
		setPro()
	}
}
