/*
 * Declares a configurable shape-displacement effect. Its name, Shapes mode and numeric defaults
 * come from the caller instead of being fixed. The lambda builds the filter with
 * ShapesGL.createDisplacement and then overrides two more arguments from regularity and viewScale.
 * The init block adds optional view groups, then reference actions, then translation and scaling
 * for the Window mode followed by the ScaleAndPanShape mode, and finally a checked entry.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.shapes.Shapes
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * With only model, name and mode given, the defaults make modelScale 0.05, tx 0.05, ty 0.0,
 * viewScale 1.0 and regularity 100. name is used as given, not decoded.
 */
class ShapesGL(
    model: Model,
    name: String,
    mode: Shapes,
    scaling: Boolean = false,
    modelScale: Float = 0.05f,
    tx: Float = 0.05f,
    ty: Float = 0.0f,
    viewScale: Float = 1.0f,
    regularity: Float = 100.0f ) : DynamicEffectType(
    name,{

        /**
         * This local mode shadows the constructor parameter inside the lambda. Only its string
         * form reaches createDisplacement.
         */
        val mode = mode.toString()

        val filter = zpfr.filter.shapes.ShapesGL.createDisplacement(model.preFilter, mode,
                modelScale, tx, ty)

        /**
         * The filter is created first and then adjusted, so regularity and viewScale override
         * whatever createDisplacement set for these two arguments.
         */
        filter.setArg(StringDecoder2.decode(""), regularity)
        filter.setArg(StringDecoder2.decode(""), viewScale)

        filter

    }, arrayOf(Parameters.DAMPENING_RELATIVE,
                Parameters.VIEW_ANGLE,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                StringDecoder2.decode(""),
                StringDecoder2.decode("")))
{

    init {

        // Regularity and random-seed view groups are added only when scaling is true, which is off
        // by default. They are added before any reference action is registered.
        if(scaling) {
            addFunctionalViewGroup(Parameters.REGULARITY)
            addFunctionalViewGroup(Parameters.RANDOMSEED)
        }

        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)

        applySetRefAction(model, StringDecoder2.decode(""), wf)

        // The Window translation and scaling pass false, while the ScaleAndPanShape pair below
        // passes true and uses two more decoded strings.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode(""), false)

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode(""), StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))

    }

}
