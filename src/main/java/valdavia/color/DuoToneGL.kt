/*
 * Builds a duotone effect from NToneGL.createDuotone over the model's pre-filter, with four
 * parameter entries and four set-ref actions that share one decoded value.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.color.NToneGL
import zpfr.model.Model
import zpfr.ui.Parameters

class DuoToneGL(model: Model)
    : DynamicEffectType(StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The colour is packed by Color.rgb into an opaque ARGB int whose alpha is 255, and
             * the three float values are fixed.
             */
            override fun eval(): Filter = NToneGL.createDuotone(model.preFilter,
                100f, 15f, 100f, Color.rgb(255, 80, 12))
        },
        arrayOf(Parameters.INTENSITY, Parameters.SATURATION, Parameters.NORMALIZE, Parameters.COLOR1A))
{
    init {
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
        }
    }
}
