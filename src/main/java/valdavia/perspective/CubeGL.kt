/*
 * Defines a cube perspective effect whose generator builds a new zpfr CubeGL filter from the
 * model's pre-filter on each eval, with the fixed creation numbers 0, 0 and 1.0. The superclass
 * gets eleven parameter entries: eight from Parameters.Utils, covering intensity, reflectivity,
 * background mode, view angle, aspect ratio and three colours, plus three decoded strings. The
 * init block registers eight set-ref actions that share one action value. It then sets up
 * translation and scaling for three delegation modes and adds one checked entry. It does not call
 * setPro. getPreviewFilter sets three arguments on a copy of the filter.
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
 * The model captured here is read through model.preFilter only when eval runs, so a later change
 * to the pre-filter reaches newly generated filters.
 */
class CubeGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter = zpfr.filter.perspective.CubeGL.create(model.preFilter, 0f, 0f, 1.0f)
},
    arrayOf(Parameters.Utils.INTENSITY, Parameters.Utils.REFLECTIVITY, Parameters.Utils.BACKGROUND_MODE, Parameters.Utils.VIEW_ANGLE, Parameters.Utils.ASPECT_RATIO, Parameters.Utils.OBJECT_COLOR, Parameters.Utils.GLOW_COLOR, Parameters.Utils.BACKGROUND_COLOR, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""))) {

    init {
        // All eight applySetRefAction calls take this single decoded value as their action, so
        // only their second argument varies.
        val set = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        // The translation and scaling registrations come in pairs, one pair for each of
        // ModelRotation, ScaleAndPanShape and Window. Only Window gets the extra flag and name.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }

    override fun getPreviewFilter(): Filter
        {
            // The three setArg calls act on filter.copy(), not on the filter property.
            val filter = filter.copy()
            filter.setArg(StringDecoder2.decode(""), 0.1f)
            filter.setArg(StringDecoder2.decode(""), -0.4f)
            filter.setArg(StringDecoder2.decode(""), 2.1f)
            return filter
        }
}
