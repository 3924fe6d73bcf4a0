/*
 * Defines a LocusEffectType whose factory calls GeomBreakRGB3.create with seven fixed starting
 * values. It has the widest parameter list in this package: mode, count, intensity, balance,
 * power, random seed, angle and locus mode. Its init block makes nine model-reference calls, more
 * than twice as many as GeomBreakRGB2. Translation and scaling for both delegation modes then
 * follow in the same order and form as that effect, before setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The Parameters.Utils descriptors reach the base in the order written, so inserting or removing
 * one shifts the position of every later argument, including the decoded strings at the end.
 */
class GeomBreakRGB3(
		model: Model, main: FragmentMain) : LocusEffectType(
		model, main, StringDecoder2.decode(""),
		{ zpfr.filter.glitch.GeomBreakRGB3.create(model.preFilter, 0.8543126f, -6.346841f, 0.12585326f, 10, 7046f, 50f) },
		Parameters.Utils.MODE_0_8191, Parameters.Utils.COUNT_1_100, Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.BALANCE,
		Parameters.Utils.POWER_RELATIVE, Parameters.Utils.RANDOMSEED, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
		Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	init {
		// Each applySetRefAction call takes the model and its own pair of decoded strings, and the
		// calls run in this order.
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// These four calls match GeomBreakRGB2 exactly, so setup for both modes is shared in shape
		// between the two effects.
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
		addChecked(StringDecoder2.decode(""))
		setPro()
	}
}
