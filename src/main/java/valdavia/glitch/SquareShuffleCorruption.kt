/*
 * Defines a locus effect over the glitch SquareShuffleCorruption filter, built from the model's
 * pre-filter with one integer and seven float arguments. It takes the same seven parameter
 * descriptors as SquareDisintegration. The init block binds eleven names to a shared reference
 * name, then adds Window-mode translation and scaling with the flag true and one checked entry.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The model and the main fragment are handed to LocusEffectType before the name, filter lambda and
 * descriptors.
 */
class SquareShuffleCorruption (model: Model, main: FragmentMain) : LocusEffectType(model, main,
StringDecoder.decode(""),
	{zpfr.filter.glitch.SquareShuffleCorruption.create(model.preFilter, 10, 100F, 50F, 15F, 15F, 0F, 100F, 100F)},
	Parameters.Utils.INTENSITY_RELATIVE,
	Parameters.Utils.DAMPENING_RELATIVE,
	Parameters.Utils.ANGLE,
	Parameters.Utils.COLOR1A_PRO,
	Parameters.Utils.MODEL_ANGLE,
	Parameters.Utils.REGULARITY,
	Parameters.Utils.RANDOMSEED,
	StringDecoder.decode("")
) {
	
	init {
		// A single decoded reference name is reused by all eleven applySetRefAction calls that
		// follow.
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		
		// Window mode with the flag true is used for both translation and scaling, as in
		// SquareDisintegration.
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder.decode(""), StringDecoder.decode(""), true, StringDecoder.decode(""), StringDecoder.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder.decode("")), true)
		
		addChecked(StringDecoder.decode(""))
	}
}
