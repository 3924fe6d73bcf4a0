/*
 * Defines a tritone colour effect: its generator builds the filter from model.preFilter with
 * constant arguments, it exposes five parameter keys, and init links four model references to one
 * shared forward key.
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

class TriToneGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> { public override fun eval(): Filter {
        val preFilter = model.preFilter
        // The last two arguments are ARGB colour ints, and Color.rgb sets the alpha to 255. The
        // generator reads model.preFilter again on every eval call.
        return NToneGL.createTritone(preFilter, 100f, 20f,
                100f, -0x100, Color.rgb(128, 192, 255));
} }, arrayOf<String>(Parameters.Utils.INTENSITY, Parameters.Utils.SATURATION, Parameters.Utils.NORMALIZE, Parameters.Utils.COLOR1A, Parameters.Utils.COLOR2A)) {
    init {
        val FORWARD_KEY = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
    }

}
