/*
 * Defines a height-map perspective effect parameterised by an integer mode. The mode is appended
 * to the decoded name given to DynamicEffectType, so instances built with different modes carry
 * different names. The mode is also passed to zpfr.filter.perspective.TestHeightMapGL.create,
 * whose trailing argument is the integer 20. Setup runs in the same order as the other perspective
 * effects: bindings first, then translation and scaling per delegation mode, then one checked
 * option. Unlike those effects, the init block makes no setPro call.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * This is string concatenation with an Int: for mode 2, the characters "2" follow the decoded
 * prefix.
 */
class TestHeightMapGL(model: Model, mode: Int) : DynamicEffectType(StringDecoder2.decode("") + mode,
        object : Generator<Filter> {
            /**
             * mode is captured along with model; both are read at each eval, and mode is forwarded
             * unchanged.
             */
            override fun eval(): Filter =
                    zpfr.filter.perspective.TestHeightMapGL.create(model.preFilter, mode, 0f, 0f, 1f, 5f, 20)
        },
        arrayOf(
                Parameters.Utils_2.INTENSITY,
                Parameters.Utils_2.COLOR_SCHEME,
                Parameters.Utils_2.VIEW_ANGLE,
                Parameters.Utils_2.ASPECT_RATIO,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                StringDecoder2.decode("")
        )) {

    init {
        // Shared by the five applySetRefAction calls.
        val mainFilterLabel = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), mainFilterLabel)
        applySetRefAction(model, StringDecoder2.decode(""), mainFilterLabel)
        applySetRefAction(model, StringDecoder2.decode(""), mainFilterLabel)
        applySetRefAction(model, StringDecoder2.decode(""), mainFilterLabel)
        applySetRefAction(model, StringDecoder2.decode(""), mainFilterLabel)

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        val scalingKey = StringDecoder2.decode("")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(scalingKey), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(scalingKey), true)

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        // The init block ends here, after addChecked, with no setPro call.
        addChecked(StringDecoder2.decode(""))
    }

    // Uses the same four preview overrides as StatisticalCubeGL, applied to the copy, which is
    // then returned.
    override fun getPreviewFilter(): Filter = filter.copy().apply {
        setArg(StringDecoder2.decode(""), 0.1f)
        setArg(StringDecoder2.decode(""), -0.4f)
        setArg(StringDecoder2.decode(""), 2.1f)
        setArg(StringDecoder2.decode(""), 20f)
    }
}
