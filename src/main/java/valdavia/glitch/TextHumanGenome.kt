/*
 * Defines a glitch text effect whose generator calls TextDNA.create on the model's current
 * pre-filter with the literal -1. It passes four parameter keys, and init attaches five set-ref
 * actions under one category, window translation and scaling, and a checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.glitch.TextDNA
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class TextHumanGenome(model: Model) : DynamicEffectType(
	StringDecoder2.decode(""),
	object : Generator<Filter> {
		/**
		 * Builds a new filter per call, so a changed model.preFilter is picked up on the next
		 * eval.
		 */
		override fun eval(): Filter {
			return TextDNA.create(model.preFilter, -1)
		}
	},
	arrayOf<String>(Parameters.Utils.MODE_0_4095, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.COLOR1A, StringDecoder2.decode("")),
) {
	
	init {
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
