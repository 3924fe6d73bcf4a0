/*
 * Declares a distortion effect that displaces the model's prefilter using a RandomTriangleImage
 * generator. DisplacementMapGL.create receives the prefilter, the generator and 75.0f. The effect
 * exposes intensity and one decoded key. Its init block registers two reference actions, a Window
 * translation and scaling, a checked entry, and then calls setPro.
 */
package valdavia.breaks

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.distort.DisplacementMapGL
import imaging.filter.generator.RandomTriangleImage
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BrokenGlassGL(
    model: Model
) : DynamicEffectType(
    StringDecoder2.decode(""), {

        var filter: Filter

        val f = RandomTriangleImage()

        val GLASS_FRACTION = 1600

        /**
         * Two separate Constant instances, both holding 1600, are set on the generator under two
         * decoded argument names. Each argument therefore gets its own filter object with the same
         * value.
         */
        filter = Constant(GLASS_FRACTION)
        f.setArg(StringDecoder2.decode(""), filter)

        filter = Constant(GLASS_FRACTION)
        f.setArg(StringDecoder2.decode(""), filter)

        DisplacementMapGL.create(
            model.preFilter, f, 75.0f
        )
    }, arrayOf(
    Parameters.INTENSITY, StringDecoder2.decode(""))) {

    init {
        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode(""), true, StringDecoder2.decode("")
        )

        addScaling(FragmentMain.DelegationMode.Window,
            arrayOf(StringDecoder2.decode("")), true
        )

        addChecked(StringDecoder2.decode(""))
        setPro()

    }
}
