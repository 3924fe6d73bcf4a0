/*
 * Builds a shape-based adjustment effect whose filter kind and controls depend on constructor
 * flags. The generator picks one adjustment of model.preFilter, testing contrast, saturation and
 * hue in that order and falling back to brightness. Init adds matching in/out view groups, an
 * optional circular manipulator, ten model references under one forward key, translation and
 * scaling in ScaleAndPanShape mode, and a checked key.
 */
package valdavia.color

import valdavia.DynamicEffectType
import valdavia.EffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.Shapes
import zpfr.filter.shapes.ShapesGL
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class VignetteShapeGL(model: Model, main: FragmentMain, name: String, mode: Shapes, withManipulator: Boolean = false, showBrightness: Boolean = false, showContrast: Boolean = false, showSaturation: Boolean = false, showHue: Boolean = false, showModelAngle: Boolean = false, pro: Boolean = false) : DynamicEffectType(name, object : Generator<Filter> { public override fun eval(): Filter {
    // Only the first true flag among showContrast, showSaturation and showHue decides the filter.
    // For example, with showSaturation and showHue both true, a saturation adjust with last
    // argument -15f is built. If only showBrightness is set, or no flag is set, the brightness
    // adjust is used.
    return if (showContrast) ShapesGL.createContrastAdjust(model.preFilter, mode.toString(), 0.7f, 0.0f, 0.0f, 5f, -70f) else if (showSaturation) ShapesGL.createSaturationAdjust(model.preFilter, mode.toString(), 0.7f, 0.0f, 0.0f, 5f, -15f) else if (showHue) ShapesGL.createHueAdjust(model.preFilter, mode.toString(), 0.7f, 0.0f, 0.0f, 0.0f, 50f) else ShapesGL.createBrightnessAdjust(model.preFilter, mode.toString(), 0.7f, 0.0f, 0.0f, 0.0f, -50f) }
}, arrayOf<String>(Parameters.Utils.HARDNESS, StringDecoder2.decode(""))) {
    // Key registered through addChecked as one of the last steps of init.
    private val checkedKey: String = StringDecoder2.decode("")
    init {
        // Each flag adds its in/out pair on its own, so several pairs can be added even though the
        // generator builds only one adjustment type.
        if (showBrightness) {
            addFunctionalViewGroup(Parameters.Utils.BRIGHTNESS_IN);
            addFunctionalViewGroup(Parameters.Utils.BRIGHTNESS_OUT);
        }
        if (showContrast) {
            addFunctionalViewGroup(Parameters.Utils.CONTRAST_IN);
            addFunctionalViewGroup(Parameters.Utils.CONTRAST_OUT);
        }
        if (showSaturation) {
            addFunctionalViewGroup(Parameters.Utils.SATURATION_IN);
            addFunctionalViewGroup(Parameters.Utils.SATURATION_OUT);
        }
        if (showHue) {
            addFunctionalViewGroup(Parameters.Utils.HUE_SHIFT_IN);
            addFunctionalViewGroup(Parameters.Utils.HUE_SHIFT_OUT);
        }
        if (showModelAngle) {
            addFunctionalViewGroup(Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE);
        }
        // Only with this flag is a manipulator created, started by the apply action and stopped by
        // the cancel action, and only then is the picture referential set to HEIGHT2.
        if (withManipulator) {
            val shapesManipulator = CircularManipulator(main.objectLayerView2, this as EffectType, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
            applyAction { shapesManipulator.start() }
            cancelAction { shapesManipulator.stop() }
            setPictureReferential(PictureReferential.HEIGHT2);
        }

        val FORWARD_KEY = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), false);
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf<String>(StringDecoder2.decode("")), false);
        addChecked(checkedKey);
        // setPro is called only when pro is true, and pro defaults to false.
        if (pro) {
            setPro();
        }
    }

}
