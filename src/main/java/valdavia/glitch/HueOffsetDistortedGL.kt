/*
 * Defines a LocusEffectType whose factory calls HueOffsetDistortedGL.create with three fixed
 * starting values, exposing intensity, balance, random seed and locus mode. Setup sets three model
 * references and adds Window-only translation and scaling, a checked entry and setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HueOffsetDistortedGL(model: Model, main: FragmentMain) : LocusEffectType(
	model, main, StringDecoder2.decode(""),
	{ zpfr.filter.glitch.HueOffsetDistortedGL.create(model.preFilter, 100f, 0.01f, 0.0f) },
	Parameters.Utils.INTENSITY, Parameters.Utils.BALANCE, Parameters.Utils.RANDOMSEED, Parameters.Utils.LOCUS_MODE_WITH_CD,
	StringDecoder2.decode(""), StringDecoder2.decode("")
) {
	init {
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
		// Uses the shortest add2xTranslation form, with false as HueAngledStripes passes.
		add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
		addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
		addChecked(StringDecoder2.decode(""))
		setPro()
	}
}
