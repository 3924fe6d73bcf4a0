/*
 * Defines the blurred-kaleidoscope effect: a generator that builds a BlurKaleidoscopeGL filter
 * from the model's preFilter, plus a parameter list that includes blur and vignetting. The init
 * block runs five set-ref actions that share one id. It then adds a rotating translation for the
 * window, an x-only translation for the shape, scaling for both modes and a checked entry. It
 * never calls setPro.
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

class BlurKaleidoscopeGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * eval reads model.preFilter when it is called and passes 1.25f as the filter's one
             * numeric argument.
             */
            override fun eval(): Filter =
                    zpfr.filter.mirror.BlurKaleidoscopeGL.create(model.preFilter, 1.25f)
        },
        arrayOf(
                Parameters.Utils.TEX_ANGLE,
                Parameters.Utils.MODEL_ANGLE,
                Parameters.Utils.BLUR,
                Parameters.Utils.VIGNETTING,
                Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.ASPECT_RATIO,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))) {

    init {
        val setId = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        // setTranslationMultipliers(2f, 2f) is chained on the new
        // DelegationTranslationWithRotation, and its return value is what addTranslation receives.
        addTranslation(FragmentMain.DelegationMode.Window,
                DelegationTranslationWithRotation(StringDecoder2.decode(""),
                        StringDecoder2.decode(""),
                        true,
                        StringDecoder2.decode(""),
                        StringDecoder2.decode("")).setTranslationMultipliers(2f, 2f))
        // The last argument, 3f, is passed only to this single-axis translation in
        // ScaleAndPanShape mode.
        addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), 3f)


        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        // Unlike AxialSymmetryGL and HexKaleidoscopeGL, this init block ends without setPro.
        addChecked(StringDecoder2.decode(""))
    }
}
