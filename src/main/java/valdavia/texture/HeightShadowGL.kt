/*
 * Defines a dynamic effect backed by zpfr's GL height-shadow filter over the model's pre-filter,
 * created with the literals 20f, 1f and 1f. It exposes relative intensity, dampening and one
 * decoded entry. The init block adds two ref actions, a translation and a checked entry, but no
 * scaling.
 */
package valdavia.texture

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HeightShadowGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter = zpfr.filter.texture.HeightShadowGL.create(model.preFilter, 20f, 1f, 1f)
    },
    arrayOf(
        Parameters.INTENSITY_RELATIVE,
        Parameters.DAMPENING,
        StringDecoder2.decode("")
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // This translation uses the ScaleAndPanShape delegation mode instead of Window, with true
        // as its flag.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true)
        addChecked(StringDecoder2.decode(""))
    }
}
