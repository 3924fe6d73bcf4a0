/*
 * Defines an effect around HeightMapReflectGL, created from the model's pre-filter, with the
 * longest parameter list in its package: depth map, background image and background mode, and
 * light-source distance and angles beside colour, gamma, smoothing, shadow and specular settings.
 * The init block registers ten ref actions, then a two-axis translation and a scaling for model
 * rotation, shape scale-and-pan and window modes, a checked option and setPro. getPreviewFilter
 * overrides four arguments on a copy of the filter.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import zpfr.filter.Filter
import zpfr.filter.perspective.HeightMapReflectGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Quicksilver3D(model: Model) : DynamicEffectType(
	"",
	object : Generator<Filter> {
		override fun eval(): Filter {
			// Called on each eval, so the filter is rebuilt from whatever model.preFilter holds at
			// that moment.
			return HeightMapReflectGL.create(model.preFilter, 0f, 0f, 1f, 20f)
		}
	},
	arrayOf(
		Parameters.INTENSITY_RELATIVE, Parameters.COLOR_SCHEME, Parameters.VIEW_ANGLE,
		Parameters.DEPTH_MAP, Parameters.BACKGROUND_IMAGE, Parameters.ASPECT_RATIO, Parameters.AMBIENT_COLOR, Parameters.SOURCE_COLOR,
		Parameters.GAMMA, Parameters.NORMAL_SMOOTHING, Parameters.SHADOWS, Parameters.SPECULAR,
		Parameters.LIGHT_SOURCE_DISTANCE, Parameters.LIGHT_SOURCE_ANGLE_X, Parameters.LIGHT_SOURCE_ANGLE_Y,
		Parameters.BACKGROUND_MODE, "", "", ""
	)
) {
	init {
		// The same NOTE value is passed to all ten ref-action calls below, so changing it here
		// changes every one of them.
		val NOTE = ""
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
		applySetRefAction(model, "", NOTE)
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
		// The setArg calls run in order on the copy before apply hands it back.
		return filter.copy().apply {
			setArg("", 0.1f)
			setArg("", -0.4f)
			setArg("", 2.1f)
			setArg("", 20f)
		}
	}
}
