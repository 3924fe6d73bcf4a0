/*
 * Builds a dark-contour enhancement: the model's pre-filter is blurred, then the original and the
 * blur go into a local-difference blend. One decoded key feeds a radius node that defaults to 10,
 * and two polynomials over that node set the blur input and the blend strength.
 */
package valdavia.enhance

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.blur.GaussianBlurTwoPass3
import zpfr.filter.color.LocalDiffBlendGL
import core.filter.numbers.FloatIdentity
import core.filter.numbers.Polynomial
import zpfr.model.Model
import zpfr.ui.Parameters

import kotlin.math.PI

class DarkContourGL(model:Model): DynamicEffectType(
        StringDecoder2.decode(""),
        object:Generator<Filter>{
            override fun eval(): Filter {
                // one key drives both the blur radius and the blend strength
                val INTENSITY = StringDecoder2.decode("")
                val _radius = Constant(10f)
                val radius = FloatIdentity.create(INTENSITY, _radius)
                // With coefficients 0 and 0.04, the default radius of 10 gives 0.4.
                val intensity = Polynomial.create(INTENSITY, radius, 0f, 0.04f)

                // With coefficient 0.0005, the default radius of 10 gives 0.005.
                val mult = Polynomial.create(INTENSITY, radius, 0f, 0.0005f)



                val filter1 = GaussianBlurTwoPass3.create(model.preFilter, 10f)
                filter1.setArg(INTENSITY, intensity)
                // The -1 here is the only argument that differs from the light-contour variant,
                // which passes 1.
                val filter2 = LocalDiffBlendGL.create(model.preFilter, filter1, 1f, 0f, -1f, 50f, 0f, (PI / 4).toFloat() )
                filter2.setArg(INTENSITY, mult)
                filter2.addRef(INTENSITY, radius)
                return filter2
            }
        },
        arrayOf(
                Parameters.INTENSITY,
                Parameters.RADIUS,
                Parameters.ANGLE_PRO
        )
) {
    init {
        val relation = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), relation)
        applySetRefAction(model, StringDecoder2.decode(""), relation)
        val selfRelation = StringDecoder2.decode("")
        // One decoded key serves as both the source and the relation.
        applySetRefAction(model, selfRelation, selfRelation)
    }
}
