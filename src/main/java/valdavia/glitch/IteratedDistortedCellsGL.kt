/*
 * Wires a locus effect the same way IteratedCellsGL does, but around
 * zpfr.filter.glitch.IteratedDistortedCellsGL. The fixed start numbers differ only in the first
 * value (7 instead of 5) and the third (18f instead of 2.5f), and nine references are set instead
 * of ten. As there, init runs after the superclass constructor, so every call finds the generator
 * and parameters already in place.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedDistortedCellsGL(model: Model, main: FragmentMain): LocusEffectType(
    model, main,
    StringDecoder2.decode(""),
    Generator<Filter> { zpfr.filter.glitch.IteratedDistortedCellsGL.create(model.preFilter, 7, 5f, 18f, 4f, 0f, 100f, 100f) },
    Parameters.INTENSITY_RELATIVE, Parameters.COUNT_1_100, Parameters.MODEL_ANGLE_NAMED_ANGLE, Parameters.REGULARITY, Parameters.RANDOMSEED, Parameters.LOCUS_MODE,
        StringDecoder2.decode(""), StringDecoder2.decode("")) {
    init {
        // every reference below points to the same target
        val ref = StringDecoder2.decode("")
        // All nine calls use the single ref value decoded once above.
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        /* move window */
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
