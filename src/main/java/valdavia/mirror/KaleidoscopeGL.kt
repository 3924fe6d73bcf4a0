/*
 * Defines the kaleidoscope effect: a generator that builds a KaleidoscopeGL filter, and a
 * parameter list that includes a count, regularity and roundedness. The init block applies six
 * set-ref actions under one shared id. It then adds a rotating, doubled translation for the
 * window, a two-axis translation for the shape, scaling for both modes and a checked entry. It
 * does not call setPro.
 */
package valdavia.mirror

import valdavia.DynamicEffectType
import valdavia.delegation.DelegationTranslationWithRotation
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class KaleidoscopeGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * eval passes 6f as the filter's numeric argument and reads model.preFilter each time
             * it is called.
             */
            override fun eval(): Filter =
                    zpfr.filter.mirror.KaleidoscopeGL.create(model.preFilter, 6f)
        },
        arrayOf(
                Parameters.Utils.COUNT_1_1000,
                Parameters.Utils.TEX_ANGLE,
                Parameters.Utils.REGULARITY,
                Parameters.Utils.ROUNDEDNESS,
                Parameters.Utils.MODEL_ANGLE,
                Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.ASPECT_RATIO,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))) {

    init {
        // setId is decoded once so that the six set-ref actions share it.
        val setId = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        // The rotating window translation is scaled by 2 on each axis before it is registered.
        addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation(StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""),
                        StringDecoder2.decode("")).setTranslationMultipliers(2f, 2f))
        // ScaleAndPanShape gets a two-axis translation here, while BlurKaleidoscopeGL and
        // HexKaleidoscopeGL use addXTranslation for this mode.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
