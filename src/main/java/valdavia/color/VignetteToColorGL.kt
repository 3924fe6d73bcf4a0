/*
 * Defines a vignette-to-colour effect that always attaches a circular manipulator. The generator
 * builds the filter from model.preFilter with a constant colour. Init wires the manipulator to the
 * apply and cancel actions, links three model references to one forward key, and adds combined
 * translation and scaling plus a checked key.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import valdavia.EffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class VignetteToColorGL(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> { public override fun eval(): Filter {
    return zpfr.filter.color.VignetteToColorGL.create(model.preFilter, 50f, Color.rgb(20, 80, 80), 0.8f);
} }, arrayOf<String>(Parameters.Utils.INTENSITY, Parameters.Utils.HARDNESS, Parameters.Utils.COLOR1A, StringDecoder2.decode(""))) {
    private val checked: String = StringDecoder2.decode("")
    init {
        // Both lambdas below capture this one instance, so the manipulator that apply starts is
        // the same one that cancel stops.
        val shapesManipulator = CircularManipulator(main.objectLayerView2, this as EffectType, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
        applyAction  { shapesManipulator.start() }
        cancelAction { shapesManipulator.stop() }
        setPictureReferential(PictureReferential.HEIGHT2);
        val FORWARD_KEY = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""), false, false);
        // The spread passes the one-element array as a single vararg argument.
        addChecked(*arrayOf(checked));
    }

}
