/*
 * Defines a drops distortion effect built from two filters: a Gaussian blur of model.preFilter,
 * and a drops filter that takes both the pre-filter and that blur. The generator registers the
 * blur on the drops filter as a named reference before returning it. Init first links the blur
 * reference name to the model, then links seven more references under a shared forward key, then
 * adds Window-mode translation and scaling, a checked key and setPro.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import core.filter.fractal.PerlinifyBorderAware
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class DropsGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> { public override fun eval(): Filter {
    val blur = GaussianBlurTwoPass3.createWithIntensity(model.preFilter, 4.0f);
    // the created noise filter is not used
    val noise = PerlinifyBorderAware.create(model.defaultNoiseFilter, 6);
    val drops = zpfr.filter.distort.DropsGL.create(model.preFilter, blur, 50f, 50f, 30.0f, 2.2f, 0.0f);
    // The drops filter gets the blur as a constructor argument and also holds it as a named
    // reference.
    drops.addRef(StringDecoder2.decode(""), blur);
    return drops;
} }, arrayOf<String>(Parameters.Utils.BLUR_BACKGROUND, Parameters.Utils.DISTORTION, Parameters.Utils.REGULARITY, Parameters.Utils.RANDOMSEED, Parameters.Utils.RADIUS, Parameters.Utils.RADIUS_VARIABILITY, Parameters.Utils.PERTURBATION, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode(""))) {
    private val checked: String = StringDecoder2.decode("")
    init {
        val BLUR_MASK = StringDecoder2.decode("")
        // BLUR_MASK serves as both the name and the forward key here, unlike the calls below,
        // which share FORWARD_KEY.
        applySetRefAction(model, BLUR_MASK, BLUR_MASK);
        val FORWARD_KEY = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""));
        addScaling(FragmentMain.DelegationMode.Window, arrayOf<String>(StringDecoder2.decode("")), true);
        addChecked(checked);
        setPro();
    }

}
