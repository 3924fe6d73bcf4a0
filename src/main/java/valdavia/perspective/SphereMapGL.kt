/*
 * Defines an effect that builds Background3DGL from the model's pre-filter in the mode given by
 * Constants.SPHERE_MAP. Its parameter list holds view angle and aspect ratio plus two more
 * entries. The init block registers five ref actions and adds translation and scaling only for
 * model rotation and window modes, with no shape scale-and-pan, before a checked option and
 * setPro.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import zpfr.filter.Filter
import zpfr.filter.constants.Constants
import zpfr.filter.perspective.Background3DGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class SphereMapGL(model: Model) : DynamicEffectType(
	"",
	object : Generator<Filter> {
		override fun eval(): Filter {
			// Constants.SPHERE_MAP is what distinguishes this Background3DGL instance. Passing
			// another constant would create the filter in a different mode.
			return Background3DGL.create(model.preFilter, Constants.SPHERE_MAP, 0f, 0f, 1f)
		}
	},
	arrayOf(
	 Parameters.VIEW_ANGLE, Parameters.ASPECT_RATIO, "", ""
	)
) {
	init {
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")
		applySetRefAction(model, "", "")

		// model rotation
		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "", "")
		addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(""), true)

		// window
		add2xTranslation(FragmentMain.DelegationMode.Window, "", "", true, "")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(""), true)

		addChecked("")
		setPro()
	}

	override fun getPreviewFilter(): Filter {
		// The preview changes three arguments on a copy and returns that copy through apply.
		return filter.copy().apply {
			setArg("", 0.1f)
			setArg("", -0.4f)
			setArg("", 2.1f)
		}
	}
}
