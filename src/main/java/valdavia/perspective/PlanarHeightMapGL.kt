/*
 * Registers the PlanarHeightMapGL effect type, which differs from the other perspective types in
 * several ways. It takes depth map and background image parameters, uses INTENSITY_RELATIVE and
 * COUNT_1_1000, and passes two extra creation arguments. The init block links six parameters to a
 * shared reference target and adds translation and scaling for three delegation modes. The preview
 * filter is a copy with four arguments overridden.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class PlanarHeightMapGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * Beyond the shared 0f, 0f, 1f, create also receives 30f and the integer 20.
     */
    override fun eval(): Filter = zpfr.filter.perspective.PlanarHeightMapGL.create(model.preFilter, 0f, 0f, 1f, 30f, 20)
}, arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.COUNT_1_1000,
        Parameters.Utils_2.COLOR_SCHEME,
        Parameters.Utils_2.VIEW_ANGLE,
        Parameters.Utils_2.DEPTH_MAP,
        Parameters.Utils_2.BACKGROUND_IMAGE,
        Parameters.Utils_2.ASPECT_RATIO,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
)) {
    init {
        val refTarget = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        applySetRefAction(model, StringDecoder2.decode(""), refTarget)
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // the same parameter scales both the model and the shape
        val scaleParam = StringDecoder2.decode("")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(scaleParam), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(scaleParam), true)
        // As in InfiniteGL and Mandelbrot3DGL, only the Window translation takes true plus an
        // extra key, and its scaling uses a key separate from scaleParam.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }

    override fun getPreviewFilter(): Filter
        {
            val previewFilter = filter.copy()
            previewFilter.setArg(StringDecoder2.decode(""), 0.1f)
            previewFilter.setArg(StringDecoder2.decode(""), -0.4f)
            previewFilter.setArg(StringDecoder2.decode(""), 2.1f)
            // This fourth override, 20f, appears only in this type's preview; the other types set
            // three arguments.
            previewFilter.setArg(StringDecoder2.decode(""), 20f)
            return previewFilter
        }
}
