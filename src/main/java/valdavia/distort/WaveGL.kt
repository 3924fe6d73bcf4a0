/*
 * Defines a wave distortion effect. Its generator's eval builds a new wave filter over the model's
 * current pre-filter, and four parameter entries are listed, starting with relative intensity,
 * regularity and angle. Init wires model references, translation and scaling in Window delegation
 * mode, and a checked option.
 */
package valdavia.distort

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class WaveGL(model: Model) : DynamicEffectType(
		StringDecoder2.decode(""),
		object : Generator<Filter> {
			override fun eval(): Filter {
				val filter = zpfr.filter.distort.WaveGL.create(model.preFilter, 0f, 0f, 0.025f, 20f, 100f)
				return filter
			}
		},
		arrayOf(
				Parameters.INTENSITY_RELATIVE,
				Parameters.REGULARITY,
				Parameters.MODEL_ANGLE_NAMED_ANGLE,
				StringDecoder2.decode("")
		)
) {
	init {
		// Each of the five reference actions below pairs its own decoded key with this one shared
		// relation key.
		val INTENSITY_RELATION2 = StringDecoder2.decode("")
		applySetRefAction(model, StringDecoder2.decode(""), INTENSITY_RELATION2)
		applySetRefAction(model, StringDecoder2.decode(""), INTENSITY_RELATION2)
		applySetRefAction(model, StringDecoder2.decode(""), INTENSITY_RELATION2)
		applySetRefAction(model, StringDecoder2.decode(""), INTENSITY_RELATION2)
		applySetRefAction(model, StringDecoder2.decode(""), INTENSITY_RELATION2)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""))
		// same key as the last parameter passed to the constructor
		addChecked(StringDecoder2.decode(""))
	}
}
