/*
 * Defines a dynamic effect backed by zpfr's GL dust texture filter over the model's pre-filter. It
 * exposes relative intensity, angle, a random seed and one more decoded entry. After three ref
 * actions, the init block adds a Window translation, a Window scaling, a checked entry and the pro
 * flag.
 */
package valdavia.texture

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class DustGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * create receives the pre-filter plus the fixed literals 20f, 30f and 5.
         */
        override fun eval(): Filter = zpfr.filter.texture.DustGL.create(model.preFilter, 20f, 30f, 5)
    },
    arrayOf(
        Parameters.INTENSITY_RELATIVE,
        Parameters.MODEL_ANGLE,
        Parameters.RANDOMSEED,
        StringDecoder2.decode("")
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // Besides the usual pair of decoded strings, this translation call passes two extra
        // decoded strings after the true flag.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
