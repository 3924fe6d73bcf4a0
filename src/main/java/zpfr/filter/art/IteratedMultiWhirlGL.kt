/*
 * Configures a GL whirl filter. completeProgram reads seven values from the argument map and adds
 * them to the program in a fixed order, with most floats defaulting to the filter's default
 * intensity. The three companion create overloads chain into each other. The five-argument one
 * builds the filter and sets source, count, regularity, intensity, scale and several zeroed
 * arguments. The six-argument one adds perturbation and a fixed 3, and the eight-argument one adds
 * balance and radius variability on top. All instances share one uid generated when the companion
 * initialises.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class IteratedMultiWhirlGL : ImageGeomTransformGL() {

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        var degree = getFloat(StringDecoder2.decode(""), args, this.getDefaultIntensity())
        var distance = getFloat(StringDecoder2.decode(""), args, this.getDefaultIntensity())
        // The value read is mirrored around 100, so the default 100 gives 0 and a value of 30
        // gives 70.
        var flip = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        // the inverted value only serves as the default of the next argument
        var swirl = getFloat(StringDecoder2.decode(""), args, flip)
        var distort = getFloat(StringDecoder2.decode(""), args, this.getDefaultIntensity())
        var coeff = getFloat(StringDecoder2.decode(""), args, 0f)

        // The program receives these values in a different order from the one in which they were
        // read: distance and swirl come before degree.
        program.add(StringDecoder2.decode(""), 21, distance)
        program.add(StringDecoder2.decode(""), 21, swirl)
        program.add(StringDecoder2.decode(""), 21, degree)
        program.add(StringDecoder2.decode(""), 21, distort)
        program.add(StringDecoder2.decode(""), 21, coeff)

        // extent is read as an integer with default 10 and added with code 10, while every float
        // value here uses code 21.
        var extent = getInt(StringDecoder2.decode(""), args, 10)
        program.add(StringDecoder2.decode(""), 10, extent)
        var shift = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, shift)
    }

    override fun copy(): Filter {
        val filter = IteratedMultiWhirlGL()
        copyChildren(filter)
        return filter
    }
    
    companion object {

        val TAG = IteratedMultiWhirlGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Delegates to the five-argument overload, then writes perturbation and the constant 3
         * into two further arguments.
         */
        public fun create(
            source: Filter,
            count: Int,
            regularity: Float,
            intensity: Float,
            scale: Float,
            perturbation: Float
        ): Filter {
            var filter = create(source, count, regularity, intensity, scale)
            filter.setArg(StringDecoder2.decode(""), perturbation)
            filter.setArg(StringDecoder2.decode(""), 3)
            return filter
        }

        /**
         * Builds on the six-argument overload, so a filter made here carries every argument that
         * the other two overloads set, plus balance and radiusVariability.
         */
        public fun create(
            source: Filter,
            count: Int,
            regularity: Float,
            intensity: Float,
            scale: Float,
            perturbation: Float,
            radiusVariability: Float,
            balance: Float
        ): Filter {
            var filter = create(source, count, regularity, intensity, scale, perturbation)
            filter.setArg(StringDecoder2.decode(""), balance)
            filter.setArg(StringDecoder2.decode(""), radiusVariability)
            return filter
        }

        public fun create(
            source: Filter?,
            count: Int,
            regularity: Float,
            intensity: Float,
            scale: Float
        ): Filter {

            // The source may be null in this overload, while the two longer overloads require a
            // non-null source.
            var filter = IteratedMultiWhirlGL()
            filter.setArg(StringDecoder2.decode(""), source)

            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), regularity)
            filter.setArg(StringDecoder2.decode(""), intensity)

            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)

            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }
}
