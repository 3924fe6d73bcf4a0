/*
 * Builds an infrared colour preset by chaining two filters: the model's preFilter goes through an
 * UNBOUND channel mix, and its output feeds a colour adjustment. Two set-reference actions share
 * one update mode.
 */
package valdavia.chromapresets

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.ChannelMixGL
import zpfr.filter.color.ColorAdjustGL
import zpfr.model.Model

class InfraredGL(model: Model) :
    DynamicEffectType(
        vb.fm(""),
        object : Generator<Filter> {
            override fun eval(): Filter = ColorAdjustGL.create(
                ChannelMixGL.create(model.preFilter, 0f, 150f, 0f, 0f, 0f, 150f, 0f, 75f, 75f, ChannelMixGL.UNBOUND),
                0f, 0f, 0f, 0f, 25f, 0f, 0f, 0f, 0f
            )
        }
    ) {
    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
    }
}
