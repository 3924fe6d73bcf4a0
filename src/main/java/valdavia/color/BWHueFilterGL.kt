/*
 * Defines a black-and-white effect that desaturates the model's preFilter through
 * RGBFilterDesaturationGL.createWithHue with fixed arguments 100 and 180, exposing intensity and
 * hue parameters. Two set-reference actions share one update mode.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.RGBFilterDesaturationGL
import zpfr.model.Model
import zpfr.ui.Parameters

class BWHueFilterGL(model: Model) :
    DynamicEffectType(vb.fm(""), object : Generator<Filter> {
        override fun eval(): Filter = RGBFilterDesaturationGL.createWithHue(
            model.preFilter,
            100f,
            180f
        )
    }
        , Parameters.INTENSITY, Parameters.HUE) {

    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
    }
}
