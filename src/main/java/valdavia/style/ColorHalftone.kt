/*
 * Defines a dynamic effect that renders the model's pre-filter through the Halftone filter. It
 * exposes halftone mode, resolution, angle and two colour parameters. The init block only adds
 * five ref actions; it adds no translation, scaling, checked entry or pro flag.
 */
package valdavia.style

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.structural.Halftone
import zpfr.model.Model
import zpfr.ui.Parameters

class ColorHalftone(model: Model)
    : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
        /**
         * Halftone.create receives the pre-filter, read at each eval call, plus a decoded string
         * as its second argument.
         */
        override fun eval(): Filter = Halftone.create(model.preFilter, StringDecoder2.decode(""))
    },
    arrayOf(
        Parameters.COLOR_HALFTONE_MODES,
        Parameters.RESOLUTION_AS_COUNT,
        Parameters.ANGLE_PRO,
        Parameters.COLOR1A,
        Parameters.COLOR2A
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    }
}
