/*
 * Registers a locus effect around zpfr.filter.glitch.IteratedRipplesGL with relative intensity,
 * relative dampening, a count up to 10000 and LOCUS_MODE_WITH_CD. Init sets five references to a
 * shared target, then adds translation, scaling and a checked entry.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedRipplesGL(model: Model, main: FragmentMain): LocusEffectType(model, main,
    StringDecoder2.decode(""),
    Generator<Filter> {
        /**
         * Six float start values, passed by position.
         */
        zpfr.filter.glitch.IteratedRipplesGL.create(model.preFilter, 0f, 0f, 0.75f, 20f, 20f, 50f)
    },
    Parameters.INTENSITY_RELATIVE, Parameters.DAMPENING_RELATIVE, Parameters.COUNT_1_10000, Parameters.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode(""), StringDecoder2.decode("")) {
    init {
        // every reference below points to the same target
        val ref = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        // Unlike the other effects here, translation and scaling are added without the trailing
        // true flag or any extra string argument.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")))
        addChecked(StringDecoder2.decode(""))
    }
}
