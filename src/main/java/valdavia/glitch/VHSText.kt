/*
 * Builds a dynamic effect whose filter wraps the model's preFilter through TextVHS. Its parameter
 * array holds BLUR, MODE_0_4095, COLOR1A and a decoded string. The init block adds five reference
 * actions sharing one action string, a window translation, a window scaling and a checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.glitch.TextVHS
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class VHSText(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * Because the closure captures model, preFilter is fetched each time eval runs.
         */
        override fun eval(): Filter = TextVHS.create(model.preFilter)
    },
    arrayOf(
        Parameters.Utils2.BLUR,
        Parameters.Utils2.MODE_0_4095,
        Parameters.Utils2.COLOR1A,
        StringDecoder2.decode("")
    )
) {
    init {
        val action = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), action)
        applySetRefAction(model, StringDecoder2.decode(""), action)
        applySetRefAction(model, StringDecoder2.decode(""), action)
        applySetRefAction(model, StringDecoder2.decode(""), action)
        applySetRefAction(model, StringDecoder2.decode(""), action)
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            false
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        // Unlike TextNumbers, no setPro call follows.
        addChecked(StringDecoder2.decode(""))
    }
}
