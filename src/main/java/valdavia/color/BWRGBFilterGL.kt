/*
 * Defines a black-and-white effect that desaturates the model's preFilter through
 * RGBFilterDesaturationGL.create with Color.RED. It exposes intensity and a colour parameter, and
 * two set-reference actions share one update mode.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.RGBFilterDesaturationGL
import zpfr.model.Model
import zpfr.ui.Parameters

class BWRGBFilterGL(model: Model) : DynamicEffectType(vb.fm(""), object : Generator<Filter> {
    override fun eval(): Filter = RGBFilterDesaturationGL.create(model.preFilter, 100f, Color.RED)
},
         Parameters.INTENSITY, Parameters.COLOR1A) {

    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
    }
}
