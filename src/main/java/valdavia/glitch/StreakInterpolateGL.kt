/*
 * Defines a locus-based glitch effect that, unlike the dynamic types, passes the model and
 * fragment to its superclass. Its generator builds a filter from the model's pre-filter, and init
 * attaches five set-ref actions, window translation, scaling and a checked entry.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class StreakInterpolateGL(model: Model, main: FragmentMain) : LocusEffectType(model, main,
	StringDecoder2.decode(""),
	object : Generator<Filter> {
		/**
		 * Runs each time a filter is requested, reading model.preFilter at that moment and passing
		 * the literals 0.1f and 1.0f.
		 */
		override fun eval(): Filter {
			return zpfr.filter.glitch.StreakInterpolateGL.create(model.preFilter, 0.1f, 1.0f)
		}
	},
	arrayOf<String>(Parameters.Utils.COUNT_1_10000,
		Parameters.Utils.BALANCE,
		Parameters.Utils.LENGTH,
		Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
		Parameters.Utils.LOCUS_MODE_WITH_CD,
		StringDecoder2.decode(""),
		StringDecoder2.decode("")),
) {
	
	init {
		// Decoded once and reused, so every set-ref action below shares the same category value.
		val category = StringDecoder2.decode("")
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
		addScaling(FragmentMain.DelegationMode.Window, arrayOf<String>(StringDecoder2.decode("")), false)
		addChecked(StringDecoder2.decode(""))
	}
}
