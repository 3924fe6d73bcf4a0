/*
 * Defines a dynamic effect that applies Perlin grain to the model's pre-filter, with a separately
 * generated noise image as its source. Each eval builds that noise image, sets two of its
 * arguments and passes it to PerlinGrainSourcedGL.create. The init block then adds three ref
 * actions, a Window translation and scaling, and a checked entry.
 */
package valdavia.texture

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.Filter
import imaging.filter.generator.NoiseImage
import zpfr.filter.texture.PerlinGrainSourcedGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Grain2GL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // A new NoiseImage is created on every eval, so filters from separate calls get
            // separate noise-source objects. Both of its arguments are set to Constant(32) before
            // it is handed to create.
            val image = NoiseImage()
            image.setArg(StringDecoder2.decode(""), Constant(32))
            image.setArg(StringDecoder2.decode(""), Constant(32))
            // Besides the pre-filter and the noise image, create receives the fixed literals 50f,
            // 40f and 5.
            return PerlinGrainSourcedGL.create(model.preFilter, image, 50f, 40f, 5)
        }
    },
    arrayOf(
        Parameters.INTENSITY,
        Parameters.MODEL_ANGLE,
        StringDecoder2.decode("")
    )) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
