/*
 * Defines an effect around the perspective PlanesGL filter, created from the model's pre-filter
 * with four numeric arguments. The init block registers four ref actions on the model and adds
 * translation plus scaling for the Offset and Window delegation modes before a checked option. The
 * class overrides no preview method, so getPreviewFilter comes from DynamicEffectType.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PlanesGL(model: Model) : DynamicEffectType(
	"",
	object : Generator<Filter> {
		override fun eval(): Filter {
			return zpfr.filter.perspective.PlanesGL.create(model.preFilter, 0f, 0f, 1f, 5f)
		}
	},
	arrayOf(
		Parameters.INTENSITY, Parameters.DAMPENING, Parameters.VIEW_ANGLE, Parameters.DISPLACEMENT_FIELD, "", ""
	)
) {
	init {
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")

		// offset
		add2xTranslation(FragmentMain.DelegationMode.Offset, "", "")
		addScaling(FragmentMain.DelegationMode.Offset, arrayOf(""), true)

		// window
		add2xTranslation(FragmentMain.DelegationMode.Window, "", "", true, "")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(""), true)

		// The init block ends here without calling setPro.
		addChecked("")
	}
}
