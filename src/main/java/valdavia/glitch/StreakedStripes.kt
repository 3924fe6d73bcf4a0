/*
 * Defines a locus-based striped glitch effect marked pro. Its generator builds a filter from the
 * model's pre-filter with fixed numeric defaults and a color. Init attaches seven set-ref actions
 * under one category, a rotating translation and scaling in ScaleAndPanShape mode, and a checked
 * entry.
 */
package valdavia.glitch

import android.graphics.Color
import valdavia.LocusEffectType
import valdavia.delegation.DelegationTranslationWithRotation
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class StreakedStripes(model: Model, main: FragmentMain) : LocusEffectType(model, main,
	StringDecoder2.decode(""),
	object : Generator<Filter> {
		override fun eval(): Filter {
			// Builds a new filter per call from the current pre-filter; the last argument,
			// Color.argb(128, 255, 255, 255), is white at alpha 128 of 255, roughly half opacity.
			return zpfr.filter.glitch.StreakedStripes.create(model.preFilter,
				20.0f,
				0.0f,
				5.0f,
				70.0f,
				Color.argb(128, 255, 255, 255))
		}
	},
	arrayOf<String>(Parameters.Utils.COLOR1A_PRO,
		Parameters.Utils.THICKNESS,
		Parameters.Utils.BALANCE,
		Parameters.Utils.REGULARITY,
		Parameters.Utils.RANDOMSEED,
		Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
		Parameters.Utils.LOCUS_MODE_WITH_CD,
		StringDecoder2.decode(""),
		StringDecoder2.decode("")),
) {
	
	init {
		val category = StringDecoder2.decode("")
		applySetRefAction(model,
			StringDecoder2.decode(""),
			category)
		applySetRefAction(model,
			StringDecoder2.decode(""),
			category)
		applySetRefAction(model,
			StringDecoder2.decode(""),
			category)
		applySetRefAction(model,
			StringDecoder2.decode(""),
			category)
		applySetRefAction(model,
			StringDecoder2.decode(""),
			category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		applySetRefAction(model, StringDecoder2.decode(""), category)
		// Uses ScaleAndPanShape rather than Window, with a DelegationTranslationWithRotation whose
		// translation is multiplied by 2.0f on both axes, in place of add2xTranslation.
		addTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
			DelegationTranslationWithRotation(StringDecoder2.decode(""),
				StringDecoder2.decode(""),
				true,
				StringDecoder2.decode(""),
				StringDecoder2.decode(""))
				.setTranslationMultipliers(2.0f, 2.0f))
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
			arrayOf<String>(StringDecoder2.decode("")),
			true)
		addChecked(StringDecoder2.decode(""))
		setPro()
	}
}
