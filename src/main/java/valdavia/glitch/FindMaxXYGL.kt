/*
 * Defines a small locus effect whose filter is a zpfr FindMaxXYGL over the model's pre-filter with
 * a fixed 10f argument, and it exposes four parameters. Unlike the other effects here, it adds no
 * translation or scaling controls. The init block only sets two reference actions that share one
 * decoded value, then adds a checked item.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class FindMaxXYGL(model: Model, main: FragmentMain) : LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter =
                    zpfr.filter.glitch.FindMaxXYGL.create(model.preFilter, 10f)
        },
        arrayOf(
                Parameters.Names.INTENSITY_RELATIVE,
                Parameters.Names.ANGLE,
                Parameters.Names.LOCUS_MODE_WITH_CD,
                StringDecoder2.decode(""))
) {
    init {
        val refValue = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        addChecked(StringDecoder2.decode(""))
    }
}
