/*
 * Defines a colour replacement effect that passes the model's preFilter to ColorReplaceGL.create
 * with Color.BLUE, Color.RED and two numeric arguments. It exposes tolerance, dampening and two
 * colour parameters, and three set-reference actions share one update mode.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.Parameters

class ColorReplaceGL(model: Model) :
    DynamicEffectType(
        vb.fm(""),
        object : Generator<Filter> {
            /**
             * The qualified path picks the filter class rather than this effect class, which has
             * the same name.
             */
            override fun eval(): Filter = zpfr.filter.color.ColorReplaceGL.create(
                model.preFilter,
                Color.BLUE,
                Color.RED,
                40f,
                50f
            )
        }, Parameters.TOLERANCE, Parameters.DAMPENING,
        Parameters.COLOR1A, Parameters.COLOR2A
    ) {
    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
    }
}
