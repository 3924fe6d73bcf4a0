/*
 * Defines a dynamic effect that triangulates the model's pre-filter with DelaunayTriangulate,
 * exposes a single count parameter and adds two ref actions.
 */
package valdavia.style

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.structural.DelaunayTriangulate
import zpfr.model.Model
import zpfr.ui.Parameters

class Triangulation(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The override narrows the declared return type to DelaunayTriangulate, which Kotlin
         * allows because it is a Filter subtype; the initial count passed is 200.
         */
        override fun eval(): DelaunayTriangulate = DelaunayTriangulate.createWithCount(model.preFilter, 200)
    },
    arrayOf(
        Parameters.COUNT_1_10000
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    }
}
