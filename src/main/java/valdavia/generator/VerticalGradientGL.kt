/*
 * Defines a gradient generator effect. It gives its base type a name, a generator lambda that
 * builds a black-to-white linear gradient, and the editable parameters. After the base constructor
 * has run, init registers four reference actions on the model, then window translation, scaling
 * and a checked entry.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import imaging.filter.generator.LinearGradientGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class VerticalGradientGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        Generator {
            /**
             * Math.PI * 0.5 is about 1.5708 radians, a quarter turn, cast to Float. The lambda
             * runs whenever the base type invokes the generator, not while this object is being
             * constructed.
             */
            LinearGradientGL.create(Color.BLACK, Color.WHITE, (Math.PI * 0.5).toFloat())
        },
        Parameters.MODEL_ANGLE,
        Parameters.COLOR1A,
        Parameters.COLOR2A,
        Parameters.ASPECT_RATIO,
        Parameters.POSTERIZE,
        StringDecoder2.decode("")) {

    init {
        // every reference action below shares this target
        val target = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        super.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        super.addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        super.addChecked(StringDecoder2.decode(""))
    }
}
