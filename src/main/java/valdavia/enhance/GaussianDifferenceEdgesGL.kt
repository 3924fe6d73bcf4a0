/*
 * Builds an edge effect by feeding a narrow (radius 1) and a wide (radius 10) Gaussian blur of the
 * model's pre-filter into a linear blend. The factors 5 and -5 cancel wherever the two blurs
 * agree.
 */
package valdavia.enhance

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.LinearBlendGL
import zpfr.model.Model
import zpfr.ui.Parameters

class GaussianDifferenceEdgesGL(model:Model): DynamicEffectType(
        StringDecoder2.decode(""),
        object:Generator<Filter>{
            override fun eval(): Filter {
                val blur1 = GaussianBlurTwoPass3.create(model.preFilter, 1f)
                val blur2 = GaussianBlurTwoPass3.create(model.preFilter, 10f)
                return LinearBlendGL().apply {
                    setArg(StringDecoder2.decode(""), blur1)
                    setArg(StringDecoder2.decode(""), blur2)
                    setArg(StringDecoder2.decode(""), 5f)
                    setArg(StringDecoder2.decode(""), -5f)
                    setArg(StringDecoder2.decode(""), 0f)
                    setArg(StringDecoder2.decode(""), 0f)
                    // Only the wide blur is attached as a reference, and BLUR_RADIUS is the only
                    // parameter listed.
                    addRef(StringDecoder2.decode(""), blur2)
                }
            }
        },
        arrayOf(
                Parameters.BLUR_RADIUS
        )
) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        setPro()
    }
}
