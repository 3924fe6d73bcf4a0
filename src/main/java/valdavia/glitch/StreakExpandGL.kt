/*
 * Defines a glitch effect that builds its streak filter on demand from the model's pre-filter. The
 * constructor registers its three parameter keys, two set-ref actions, window translation and
 * scaling, and a checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class StreakExpandGL(model: Model) : DynamicEffectType(
	StringDecoder2.decode(""),
	object : Generator<Filter> {
		/**
		 * Reads model.preFilter on every call, so each new filter wraps the pre-filter that is
		 * current when eval runs, not the one present at construction.
		 */
		override fun eval(): Filter {
			return zpfr.filter.glitch.StreakExpandGL.create(model.preFilter, 0.1f)
		}
	},
	arrayOf<String>(Parameters.Utils.ASPECT_RATIO, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode("")),
) {
	
	init {
		val category = StringDecoder2.decode("")
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
		addScaling(FragmentMain.DelegationMode.Window, arrayOf<String>(StringDecoder2.decode("")), false)
		addChecked(StringDecoder2.decode(""))
	}
}
