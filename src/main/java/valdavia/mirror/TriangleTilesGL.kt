/*
 * Defines an effect type that builds a TriangleTilesGL mirror filter over the model's pre-filter.
 * Its parameter array is RectTilesGL's without SUB_ASPECT_RATIO. After the superclass constructor
 * takes the generator and array, init adds six reference actions, a Window-mode two-axis
 * translation and scaling, and a checked entry.
 */
package valdavia.mirror

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class TriangleTilesGL(model: Model): DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * model.preFilter is fetched at eval time, so later changes to the model's pre-filter reach
     * each newly created filter; the 10f values are fixed.
     */
    override fun eval(): Filter = zpfr.filter.mirror.TriangleTilesGL.create(model.preFilter, 10f, 10f, 10f)
},
        arrayOf(
                Parameters.INTENSITY,
                Parameters.DISTORTION,
                Parameters.PIXELATION,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.VIEW_ANGLE,
                Parameters.PERSPECTIVE,
                StringDecoder2.decode("")
        )
) {
    init {
        val ref = StringDecoder2.decode("")

        // Each call gets the same ref and its own decoded key.
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
    }
}
