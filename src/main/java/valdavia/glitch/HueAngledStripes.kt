/*
 * Defines a LocusEffectType built on the imported HueAngledStrippes filter with two fixed starting
 * values, offering intensity and locus mode as parameters. Its init block sets two model
 * references, adds Window translation and scaling and a checked entry, and calls no setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder2
import zpfr.filter.glitch.HueAngledStrippes
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HueAngledStripes(model: Model, main: FragmentMain) : LocusEffectType(
	model, main, StringDecoder2.decode(""),
	{ HueAngledStrippes.create(model.preFilter, 25f, 0.02f) },
	Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// This call and addScaling below pass false where most effects in this package pass true.
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false, StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
		addChecked(StringDecoder2.decode(""))
	}
}
