/*
 * Defines a dynamic effect that applies GL Perlin grain directly to the model's pre-filter,
 * without a separate noise image. It exposes relative intensity, a count, angle and one decoded
 * entry. The init block adds three ref actions, a Window translation with one extra decoded
 * string, a Window scaling and a checked entry.
 */
package valdavia.texture

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.texture.PerlinGrainGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GrainGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * PerlinGrainGL.create takes only the pre-filter and the literals 20f, 8f and 5, so no
         * source image is built per eval.
         */
        override fun eval(): Filter = PerlinGrainGL.create(model.preFilter, 20f, 8f, 5)
    },
    arrayOf(
        Parameters.INTENSITY_RELATIVE,
        Parameters.COUNT_1_10,
        Parameters.MODEL_ANGLE,
        StringDecoder2.decode("")
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
