/*
 * Defines a cube-map background effect whose generator creates a Background3DGL filter in
 * Constants.BOX_MAP mode from the model's pre-filter on each eval, with the fixed numbers 0, 0 and
 * 1.0. The superclass gets four parameter entries: view angle and aspect ratio, plus two decoded
 * strings. The init block registers five set-ref actions that share one action value. It sets up
 * translation and scaling only for the ModelRotation and Window modes, then adds a checked entry.
 * getPreviewFilter returns a copy of the filter with three arguments changed.
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.constants.Constants
import zpfr.filter.perspective.Background3DGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CubeMapGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter = Background3DGL.create(model.preFilter, Constants.BOX_MAP, 0f, 0f, 1.0f)
},
    arrayOf(Parameters.Utils.VIEW_ANGLE, Parameters.Utils.ASPECT_RATIO, StringDecoder2.decode(""), StringDecoder2.decode(""))) {

    init {
        val set = StringDecoder2.decode("")
        // Each of the five calls passes the same set value, so only the decoded reference name
        // differs between them.
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        applySetRefAction(model, StringDecoder2.decode(""), set)
        // No ScaleAndPanShape pair is registered here, so only two delegation modes get
        // translation and scaling.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }

    override fun getPreviewFilter(): Filter
        {
            // Preview arguments are written to filter.copy(), and that object is returned.
            val filter = filter.copy()
            filter.setArg(StringDecoder2.decode(""), 0.1f)
            filter.setArg(StringDecoder2.decode(""), -0.4f)
            filter.setArg(StringDecoder2.decode(""), 2.1f)
            return filter
        }
}
