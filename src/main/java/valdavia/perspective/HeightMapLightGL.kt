/*
 * Builds a height-map lighting effect on DynamicEffectType from the model's pre-filter with no
 * blur or extra references. It then adds a preview filter with four fixed arguments, registers
 * five ref actions that all target one key, and adds translation and scaling for three delegation
 * modes plus one checked key.
 */
package valdavia.perspective

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HeightMapLightGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * eval calls create again on every call, passing model.preFilter and four fixed floats.
         */
        override fun eval(): Filter =
            zpfr.filter.perspective.HeightMapLightGL.create(model.preFilter, 0.0f, 0.0f, 1.0f, 5.0f)
    },
    arrayOf(Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.COLOR_SCHEME, Parameters.Utils_2.VIEW_ANGLE,
            Parameters.Utils_2.ASPECT_RATIO,
            StringDecoder2.decode(""),
            StringDecoder2.decode(""),
            StringDecoder2.decode("")
    )
) {
    // setArg acts on filter.copy(), not on filter, and uses the same four values as the other
    // effects in this document.
    override fun getPreviewFilter(): Filter = filter.copy().apply {
        setArg(StringDecoder2.decode(""), 0.10f)
        setArg(StringDecoder2.decode(""), -0.4f)
        setArg(StringDecoder2.decode(""), 2.10f)
        setArg(StringDecoder2.decode(""), 20.0f)
    }

    init {
        val rPix = StringDecoder2.decode("")

        // All five calls map a different key to the same rPix target.
        applySetRefAction(model, StringDecoder2.decode(""), rPix)
        applySetRefAction(model, StringDecoder2.decode(""), rPix)
        applySetRefAction(model, StringDecoder2.decode(""), rPix)
        applySetRefAction(model, StringDecoder2.decode(""), rPix)
        applySetRefAction(model, StringDecoder2.decode(""), rPix)

        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // the same scaling key serves the model and the shape
        val scalingKey = StringDecoder2.decode("")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(scalingKey), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(scalingKey), true)
        // Window is the only mode whose translation takes the extra true flag and key, and its
        // scaling does not share scalingKey.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        // same key as the last entry of the parameter list
        addChecked(StringDecoder2.decode(""))
    }
}
