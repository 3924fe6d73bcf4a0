/*
 * Defines a circle-inversion distortion effect whose generator builds its filter from
 * model.preFilter. Init links three model references under one forward key, adds Window-mode
 * translation and scaling, registers the checked key and calls setPro.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CircleInversionGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> { public override fun eval(): Filter {
        // The filter class is fully qualified because it shares its simple name with this effect
        // class.
        return zpfr.filter.distort.CircleInversionGL.create(model.preFilter, 0.0f, 0.0f, 0.25f, 0.0f,
                20f);
} }, arrayOf<String>(Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.ASPECT_RATIO, StringDecoder2.decode(""))) {
    private val checked: String = StringDecoder2.decode("")
    init {
        val FORWARD_KEY = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        applySetRefAction(model, StringDecoder2.decode(""), FORWARD_KEY);
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""));
        addScaling(FragmentMain.DelegationMode.Window, arrayOf<String>(StringDecoder2.decode("")));
        addChecked(checked);
        setPro();
    }

}
