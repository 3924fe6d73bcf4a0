/*
 * Declares an iterated scaling effect whose generator builds a core IteratedScaling filter over
 * the model's pre-filter. It lists three parameter entries, registers four reference actions that
 * share one decoded action value, and adds window-mode translation and scaling.
 */
package valdavia.fractal

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class IteratedScaling(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * The qualified name avoids a clash with this class, and preFilter is read on every eval, so
     * each new filter takes the model's current input.
     */
    override fun eval(): Filter = core.filter.fractal.IteratedScaling.create(model.preFilter, 0f, 0f, 1.0f, 7f)
}, arrayOf(Parameters.Utils.COUNT_1_1000, Parameters.Utils.VIEW_ANGLE, StringDecoder2.decode(""))) {
    init {
        val apply = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        applySetRefAction(model, StringDecoder2.decode(""), apply)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
