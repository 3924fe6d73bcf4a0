/*
 * Registers a locus effect around zpfr.filter.glitch.IteratedQuicksilverGL, whose generator passes
 * only model.preFilter and 15f. Its parameters use DISPLACEMENT_FIELD and LOCUS_MODE_WITH_CD in
 * place of the regularity and seed entries of the cell effects. Init sets four references, a
 * window translation, scaling and a checked entry, and ends with setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.glitch.IteratedQuicksilverGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedQuickSilverGL(model: Model, main: FragmentMain): LocusEffectType(
    model, main, StringDecoder2.decode(""),
    Generator<Filter> { IteratedQuicksilverGL.create(model.preFilter, 15f) },
    Parameters.INTENSITY, Parameters.COUNT_1_100, Parameters.DISPLACEMENT_FIELD, Parameters.ANGLE, Parameters.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode(""), StringDecoder2.decode("")) {
    init {
        // every reference below points to the same target
        val ref = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
