/*
 * Defines an effect on LocusEffectType, so both the model and the main fragment go to the base
 * along with the name. Its factory calls GeomBreakRGB2.create with fixed starting values, and its
 * parameter list adds intensity and locus mode to the count and angle used by GeomBreakRGB. Setup
 * follows the same order as that effect: four model references, ScaleAndPanShape then Window
 * translation and scaling, a checked entry and setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * No filter exists until the base invokes the lambda, and each invocation builds a new one over
 * the current model.preFilter.
 */
class GeomBreakRGB2(model: Model, main: FragmentMain) : LocusEffectType(
	model, main, StringDecoder2.decode(""),
	{ zpfr.filter.glitch.GeomBreakRGB2.create(model.preFilter, 0.5f, 0.5f, 0.1f, 10) },
	Parameters.Utils.COUNT_1_100, Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
	Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// Unlike GeomBreakRGB, both delegation modes here use the six-argument add2xTranslation
		// form.
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
		addChecked(StringDecoder2.decode(""))
		setPro()
	}
}
