/*
 * Defines an effect that wraps the perspective PlanarHeightMapLightGL filter, built from the
 * model's pre-filter with fixed numeric arguments. The superclass receives a generator for that
 * filter and a parameter list. The init block registers ref actions on the model, then pairs a
 * two-axis translation with a scaling for three delegation modes, adds a checked option and marks
 * the effect with setPro. getPreviewFilter adjusts four arguments on a copy of the filter.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PlanarHeightMapLightGL(model: Model) : DynamicEffectType(
	"",
	object : Generator<Filter> {
		override fun eval(): Filter {
			// model.preFilter is read each time eval runs, not when the effect is constructed, so
			// a later change to the model's pre-filter reaches the next evaluation.
			return zpfr.filter.perspective.PlanarHeightMapLightGL.create(model.preFilter, 0f, 0f, 1f, 30f, 20)
		}
	},
	arrayOf(
		Parameters.INTENSITY_RELATIVE, Parameters.COUNT_1_1000, Parameters.COLOR_SCHEME,
		Parameters.VIEW_ANGLE, Parameters.ASPECT_RATIO, "", "", ""
	)
) {
	init {
		val NOTE = ""
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)

		// model rotation
		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "", "")
		addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(""), true)

		// shape scale and pan
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "", "")
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(""), true)

		// window
		add2xTranslation(FragmentMain.DelegationMode.Window, "", "", true, "")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(""), true)

		addChecked("")
		setPro()
	}

	override fun getPreviewFilter(): Filter {
		// apply returns the copied filter itself after the setArg calls, so the caller receives
		// the modified copy rather than the effect's own filter.
		return filter.copy().apply {
			setArg("", 0.1f)
			setArg("", -0.4f)
			setArg("", 2.1f)
			setArg("", 20f)
		}
	}
}
