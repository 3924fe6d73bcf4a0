/*
 * Defines the central-symmetry mirror effect with the same structure as AxialSymmetryGL, except
 * that the generator calls CentralSymmetryGL.create. The init block applies six set-ref actions
 * under one shared id. It adds two-axis translation and scaling for the shape mode and then for
 * the window, adds a checked entry and calls setPro.
 */
package valdavia.mirror

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CentralSymmetryGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The filter starts at angles 0 and PI/4 (about 0.785 rad); preFilter is read from the
             * captured model each time eval runs.
             */
            override fun eval(): Filter =
                    zpfr.filter.mirror.CentralSymmetryGL.create(model.preFilter, 0f, (Math.PI / 4.0).toFloat())
        },
        arrayOf(
                Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.Utils.VIEW_ANGLE,
                Parameters.Utils.THICKNESS,
                Parameters.Utils.COLOR1A,
                Parameters.Utils.PERSPECTIVE,
                Parameters.Utils.ASPECT_RATIO,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))) {
    init {
        // setId is decoded once and shared by every applySetRefAction call below.
        val setId = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)

        // The shape translation passes false for its boolean flag; the window translation further
        // down passes true.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""), false,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)

        add2xTranslation(FragmentMain.DelegationMode.Window,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""), true,
                StringDecoder2.decode(""),
                StringDecoder2.decode("")) //window

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
        // setPro runs unconditionally for this effect.
        setPro()
    }
}
