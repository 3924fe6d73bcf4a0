/*
 * Defines a locus effect, built from both the model and the main fragment, whose filter draws
 * contours from the model's pre-filter, with a blurred copy of that pre-filter as a second input.
 * The init block adds four ref actions, one checked entry and the pro flag.
 */
package valdavia.structural

import valdavia.DynamicEffectType
import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Contour(model: Model, main: FragmentMain) : LocusEffectType(
model,
main,
StringDecoder2.decode(""),
object : Generator<Filter> {
/**
 * Each eval builds a blur of the pre-filter with 5f and passes it to Contour.create as the second
 * input. It then attaches that same blur object to the result with addRef before returning it.
 */
override fun eval(): Filter {
val blur = DynamicEffectType.makeBlur(model, model.preFilter, 5f)
return zpfr.filter.structural.Contour.create(
model.preFilter,
blur,
10,
-0x000001,
-0x1000000
).also { it.addRef(StringDecoder2.decode(""), blur) }
}
},
arrayOf(
Parameters.COUNT_1_100,
Parameters.SMOOTHING,
Parameters.THICKNESS,
Parameters.LOCUS_MODE,
Parameters.COLOR1A_PRO,
Parameters.COLOR2A_PRO,
StringDecoder2.decode("")
)) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
