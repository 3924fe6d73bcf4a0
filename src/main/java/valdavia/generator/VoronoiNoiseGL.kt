/*
 * Defines a Voronoi-noise generator effect that is built the same way as the gradient effect: a
 * name, a generator lambda and seven parameters go to the base type. In init, six reference
 * actions on the model are followed by window translation, scaling, a checked entry and, last of
 * all, setPro.
 */
package valdavia.generator

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class VoronoiNoiseGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        Generator { imaging.filter.generator.VoronoiNoiseGL.create(Color.WHITE, Color.BLACK, 10f, 1) },
        Parameters.COUNT_1_10,
        Parameters.REGULARITY,
        Parameters.COLOR1A,
        Parameters.COLOR2A,
        Parameters.ASPECT_RATIO,
        Parameters.POSTERIZE,
        Parameters.MODEL_ANGLE,
        StringDecoder2.decode("")) {

    init {
        // every reference action below shares this target
        val target = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        applySetRefAction(model, StringDecoder2.decode(""), target)
        super.add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        super.addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        super.addChecked(StringDecoder2.decode(""))
        // setPro is the only call here that the gradient effect does not make, and it runs after
        // every other registration.
        super.setPro()
    }
}
