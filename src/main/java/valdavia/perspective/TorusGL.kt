/*
 * Defines a torus effect built on a perspective TorusGL filter created from the model's
 * pre-filter. The constructor hands the base class three things: a decoded key, a factory lambda,
 * and a twelve-entry parameter array (nine Parameters constants plus three decoded strings). init
 * then makes these registrations: nine applySetRefAction bindings on the model, a
 * translation-and-scaling pair for each of three DelegationMode values, a checked key and setPro.
 * getPreviewFilter builds its preview from a copy of getFilter().
 */
package valdavia.perspective

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The factory is a lambda, so model.preFilter is read whenever the base invokes it rather than
 * once here; the trailing floats are 0, 0 and 1.
 */
class TorusGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), { zpfr.filter.perspective.TorusGL.create(model.preFilter, 0f, 0f, 1f) },
    arrayOf(Parameters.INTENSITY, Parameters.REFLECTIVITY, Parameters.RADIUS,
            Parameters.BACKGROUND_MODE, Parameters.VIEW_ANGLE, Parameters.ASPECT_RATIO,
            Parameters.OBJECT_COLOR, Parameters.GLOW_COLOR, Parameters.BACKGROUND_COLOR,
            StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("")
    )
)
{
    // Runs after the DynamicEffectType constructor, so the factory and parameter array are already
    // held by the base when these calls run.
    init {
        val check = StringDecoder2.decode("")
        // y is decoded once and reused as the scaling key for ModelRotation and ScaleAndPanShape,
        // so those two scalings share it.
        val y = StringDecoder2.decode("")
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.add2xTranslation(FragmentMain.DelegationMode.ModelRotation, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, y, true)
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""))
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, y, true)
        // Only the Window translation passes the extra true flag and a fourth string; Window's
        // scaling also gets its own key instead of y.
        this.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        this.addScaling(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), true)
        this.addChecked(check)
        this.setPro()
    }

    // Returns the object from copy() with three arguments set to 0.1, -0.4 and 2.1; setArg is
    // called on that returned object, not on getFilter() directly.
    override fun getPreviewFilter(): zpfr.filter.Filter
    {
        val filter = this.getFilter().copy()
        filter.setArg(StringDecoder2.decode(""), 0.1f)
        filter.setArg(StringDecoder2.decode(""), -0.4f)
        filter.setArg(StringDecoder2.decode(""), 2.1f)
        return filter
    }
}
