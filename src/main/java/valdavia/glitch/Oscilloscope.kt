/*
 * Registers a locus effect around zpfr.filter.glitch.Oscilloscope with two colour parameters and,
 * unlike the other locus effects here, no translation or scaling entries. Init sets eleven
 * references to one shared target, adds a checked entry and ends with setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

 /**
  * The hex literals in the generator exceed Int.MAX_VALUE, so Kotlin types them as Long. toInt()
  * keeps the low 32 bits, giving -16777216 and -1.
  */
 class Oscilloscope(model: Model, main: FragmentMain): LocusEffectType(model, main,
    StringDecoder2.decode(""),
    Generator<Filter> { zpfr.filter.glitch.Oscilloscope.create(model.preFilter, 0xff000000.toInt(), 0xffffffff.toInt(), 10f, 30f) },
    Parameters.INTENSITY, Parameters.THICKNESS, Parameters.ANGLE, Parameters.LOCUS_MODE_WITH_CD, Parameters.COLOR1A_PRO, Parameters.COLOR2A_PRO,
        StringDecoder2.decode("")) {
    init {
        // every reference below points to the same target
        val ref = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
