/*
 * Builds a sharpen effect as a weighted blend of the model's pre-filter and a Gaussian blur of it.
 * The structure matches the dehaze effect, with different defaults and coefficients. Two decoded
 * keys drive nodes with default values for the blur input and the blend weights.
 */
package valdavia.enhance

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.LinearBlendGL
import core.filter.numbers.FloatIdentity
import core.filter.numbers.Polynomial
import zpfr.model.Model
import zpfr.ui.Parameters

class SharpenGL(model:Model): DynamicEffectType(
        StringDecoder2.decode(""),
        object:Generator<Filter>{
            override fun eval(): Filter {
                val VAR1_arg1 = StringDecoder2.decode("")
                val VAR1_val1 = Constant(20f)
                val VAR1_relation = FloatIdentity.create(VAR1_arg1, VAR1_val1)
                // Coefficient 0.1 with no offset turns the default of 20 into 2, which is set on
                // the blur after it is created with 35.
                val VAR1_filter = Polynomial.create(VAR1_arg1, VAR1_relation, value= 0f, linear = 0.1f)

                val VAR2_arg1 = StringDecoder2.decode("")
                val VAR2_val1 = Constant(40f)
                val VAR2_relation = FloatIdentity.create(VAR2_arg1, VAR2_val1)
                // The weights -0.02x and 1 + 0.02x sum to 1 for every input; the default of 40
                // gives -0.8 and 1.8, a stronger pair than dehaze's -0.6 and 1.6.
                val VAR2_filter1 = Polynomial.create(VAR2_arg1, VAR2_relation, value= 0f, linear = -0.02f)
                val VAR2_filter2 = Polynomial.create(VAR2_arg1, VAR2_relation, value= 1f, linear = 0.02f)
                val blur = GaussianBlurTwoPass3.create(model.preFilter, 35f)
                blur.setArg(VAR1_arg1, VAR1_filter)
                val filter1 = LinearBlendGL().apply {
                    setArg(StringDecoder2.decode(""), model.preFilter)
                    setArg(StringDecoder2.decode(""), blur)
                    setArg(StringDecoder2.decode(""), VAR2_filter2)
                    setArg(StringDecoder2.decode(""), VAR2_filter1)
                    addRef(StringDecoder2.decode(""), VAR1_relation)
                    // Both relation nodes are attached to the blend as references.
                    addRef(StringDecoder2.decode(""), VAR2_relation)
                }
                return filter1
            }
        },
        arrayOf(
                Parameters.INTENSITY,
                Parameters.BLUR_RADIUS
        )

) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
    }
}
