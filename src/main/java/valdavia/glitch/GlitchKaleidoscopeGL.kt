/*
 * Defines a LocusEffectType whose factory calls GlitchKaleidoscopeGL.create with two fixed values,
 * with parameters for count, TEX_ANGLE, regularity, roundedness, angle, perspective and locus
 * mode. It is the only effect in this package that builds a DelegationTranslationWithRotation
 * itself for the Window mode instead of using add2xTranslation. Its init block ends with
 * addChecked and calls no setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import valdavia.delegation.DelegationTranslationWithRotation
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GlitchKaleidoscopeGL(model: Model, main: FragmentMain) : LocusEffectType(
	model, main, StringDecoder2.decode(""),
	{ zpfr.filter.glitch.GlitchKaleidoscopeGL.create(model.preFilter, 25f, 16f) },
	Parameters.Utils.COUNT_1_1000, Parameters.Utils.TEX_ANGLE, Parameters.Utils.REGULARITY, Parameters.Utils.ROUNDEDNESS,
	Parameters.Utils.MODEL_ANGLE, Parameters.Utils.PERSPECTIVE,
	Parameters.Utils.LOCUS_MODE_WITH_CD, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// The delegation is built by hand so that setTranslationMultipliers(2f, 2f) can be applied
		// to it. The value that call returns is what addTranslation receives.
		addTranslation(FragmentMain.DelegationMode.Window, DelegationTranslationWithRotation(StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode("")).setTranslationMultipliers(2f, 2f))
		// ScaleAndPanShape uses the five-argument add2xTranslation form here.
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
		// Both translations are added before either scaling, and Window comes before
		// ScaleAndPanShape, which reverses the order used by the GeomBreakRGB effects.
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
		addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
		// No setPro call follows, unlike most effects in this package.
		addChecked(StringDecoder2.decode(""))
	}
}
