/*
 * Builds a height-map lighting effect whose filter reads the model's preFilter and is also given a
 * blur of that same source. The constructor passes the base class a decoded string, a generator
 * that builds the filter on demand, and a 20-entry parameter list: 17 Parameters constants plus
 * three decoded strings. The init block then registers reference actions against the model,
 * translation and scaling for three delegation modes, and a checked key last. getPreviewFilter
 * derives a preview filter from the live one by setting four fixed argument values.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.perspective.HeightMapLightingGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * Of the four lighting variants, only this one builds a blur, and it takes DEPTH_MAP2 and
 * SMOOTHING in its parameter list.
 */
class HeightMapLightingPreBlurredGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter {
                // makeBlur runs again on every eval call, and it has to run before the lighting
                // filter is wired up, because the two calls below attach this blur object.
                val blur = DynamicEffectType.makeBlur(model, model.preFilter, 10f)
                val lighting = HeightMapLightingGL
                        .create(model.preFilter, 0f, 0f, 1f, 5f)
                // The same blur object is attached twice under decoded keys: setArg passes it as
                // an argument value and addRef records it as a reference.
                lighting.setArg(StringDecoder2.decode(""), blur)
                lighting.addRef(StringDecoder2.decode(""), blur)
                return lighting
            }
        },
        arrayOf(
                Parameters.INTENSITY_RELATIVE, Parameters.COLOR_SCHEME,
                Parameters.VIEW_ANGLE,
                Parameters.DEPTH_MAP2, Parameters.BACKGROUND_IMAGE,
                Parameters.ASPECT_RATIO, Parameters.SMOOTHING,
                Parameters.AMBIENT_COLOR, Parameters.SOURCE_COLOR,
                Parameters.GAMMA, Parameters.SURFACE_SMOOTHNESS, Parameters.NORMAL_SMOOTHING,
                Parameters.SHADOWS, Parameters.SPECULAR,
                Parameters.LIGHT_SOURCE_DISTANCE, Parameters.LIGHT_SOURCE_ANGLE_X, Parameters.LIGHT_SOURCE_ANGLE_Y,
                StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("")
        )
) {
    // key0 is used only by the final addChecked call, and key1 is the third argument of most
    // applySetRefAction calls below.
    init {
        val key0 = StringDecoder2.decode("")
        val key1 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), key1)

        val key2 = StringDecoder2.decode("")
        // Here key2 is both the second and the third argument, and the next call uses it again as
        // the third.
        applySetRefAction(model, key2, key2)
        applySetRefAction(model, StringDecoder2.decode(""), key2)

        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)

        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)
        applySetRefAction(model, StringDecoder2.decode(""), key1)

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))

        // the same key drives scaling in both rotation and pan modes
        val scalingKey = StringDecoder2.decode("")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(scalingKey), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(scalingKey), true)


        // Only the Window mode translation passes the extra true flag and a fifth decoded
        // argument, and its scaling takes its own key rather than scalingKey.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)


        // addChecked runs after every reference action and gesture mapping has been registered.
        addChecked(key0)
    }

    // Sets the fixed values 0.1, -0.4, 2.1 and 20 on the object returned by filter.copy() and
    // returns that object, so this method never calls setArg on filter itself.
    override fun getPreviewFilter(): Filter {
        val f = filter.copy()
        f.setArg(StringDecoder2.decode(""), 0.1f)
        f.setArg(StringDecoder2.decode(""), -0.4f)
        f.setArg(StringDecoder2.decode(""), 2.1f)
        f.setArg(StringDecoder2.decode(""), 20f)
        return f
    }
}
