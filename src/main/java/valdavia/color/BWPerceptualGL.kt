/*
 * Defines a black-and-white effect that desaturates the model's preFilter through
 * RGBFilterDesaturationNoGammaGL. It uses the colour packed by Color.rgb(54, 182, 18) and has
 * intensity as its only parameter.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.RGBFilterDesaturationNoGammaGL
import zpfr.model.Model
import zpfr.ui.Parameters

class BWPerceptualGL(model: Model) :
    DynamicEffectType(vb.fm(""), object : Generator<Filter> {
        override fun eval(): Filter = RGBFilterDesaturationNoGammaGL.create(
            model.preFilter,
            100f,
            Color.rgb(54, 182, 18)
        )
    }
        , Parameters.INTENSITY) {

    init {
        // This single set-reference action takes both arguments straight from vb.fm rather than
        // from a shared updateMode variable.
        applySetRefAction(model, vb.fm(""), vb.fm(""))
        setPro()
    }
}
