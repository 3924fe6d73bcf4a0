/*
 * Builds a neon-edges filter graph. Two Gaussian blurs of the model's preFilter, with radii 0.25
 * and 0.5, are mixed by one LinearBlendGL. That mix is blurred again and blended back over the
 * original preFilter. The final blend's bias is not a fixed number but the filter p, which is
 * derived from the constant 30. Init wires two reference actions and marks the effect as pro.
 */
package fet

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

class NeonEdgesGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The return type is narrowed to LinearBlendGL, which is allowed because it is used where
         * a Filter is expected.
         */
        override fun eval(): LinearBlendGL {
            val c = Constant(30f)
            val lev = StringDecoder2.decode("")
            // lev is used three times as a key: for f0, for p, and for the reference added at the
            // end. All three are tied to one name.
            val f0 = FloatIdentity.create(lev, c)
            // p takes f0, and through it Constant(30), as its input, with 0 and 0.01 as its
            // coefficients.
            val p = Polynomial.create(lev, f0, 0f, 0.01f)
            val blur1 = GaussianBlurTwoPass3.create(model.preFilter, 0.25f)
            val blur2 = GaussianBlurTwoPass3.create(model.preFilter, 0.50f)
            // blur3 is a blend, not a blur. Its input and other slots receive the narrow and wide
            // blurs.
            val blur3 = LinearBlendGL()
            val input = StringDecoder2.decode("")
            blur3.setArg(input, blur1)
            val other = StringDecoder2.decode("")
            blur3.setArg(other, blur2)
            val scale = StringDecoder2.decode("")
            // Scale 5 and bias -5 set how the two blurs are combined. Intensity and the second
            // scale are both set to 0 below.
            blur3.setArg(scale, 5f)
            val bias = StringDecoder2.decode("")
            blur3.setArg(bias, -5f)
            val intensity = StringDecoder2.decode("")
            blur3.setArg(intensity, 0f)
            val secondScale = StringDecoder2.decode("")
            blur3.setArg(secondScale, 0f)
            // The same argument keys configure this second blend, so input, other, scale, bias,
            // intensity and secondScale must be decoded before both blends are set up.
            val b = LinearBlendGL()
            b.setArg(input, model.preFilter)
            val blurredBlend = GaussianBlurTwoPass3.create(blur3, 0.5f)
            b.setArg(other, blurredBlend)
            b.setArg(scale, 1f)
            // bias takes the filter p here, where the first blend was given a float, so setArg
            // accepts both kinds of value.
            b.setArg(bias, p)
            b.setArg(intensity, 0f)
            b.setArg(secondScale, 0f)
            // Registering blurredBlend and f0 on b keeps them reachable from the returned blend
            // under their keys.
            b.addRef(StringDecoder2.decode(""), blurredBlend)
            b.addRef(lev, f0)
            return b
        }
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.BLUR_RADIUS
    )
){

    init {
        val set = StringDecoder2.decode("")
        // set is passed as both the second and third argument. The next call decodes its two
        // arguments separately.
        applySetRefAction(model, set, set)
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        setPro()
    }

}
