/*
 * Configures a geometric GL filter. completeProgram reads values from the argument map, using
 * defaults when they are absent, turns the angle into its cotangent and adds it to the program
 * together with a literal 1 and one more float. The companion create method fills the argument map
 * that completeProgram later reads. Every instance returns the same program uid, generated once
 * when the companion initialises, so getProgramUid ignores its arguments.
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

class HexRadialInterpolate : ImageGeomTransformGL() {

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        var angle = getFloat(StringDecoder2.decode(""), args, 0f)
        // Example: an angle of PI/4 gives tan(PI/4) = 1, while the default 0 gives tan(PI/2),
        // which in double arithmetic is a very large finite value rather than an infinity.
        angle = Math.tan(Math.PI / 2.0 - angle).toFloat() // cotangent of the angle
        // read but not passed to the program
        getFloat(StringDecoder2.decode(""), args, 100f)
        getFloat(StringDecoder2.decode(""), args, 0f)
        // The first value added is the literal 1 with code 10, not a value read from the
        // arguments.
        program.add(StringDecoder2.decode(""), 10, 1)
        program.add(StringDecoder2.decode(""), 21, angle)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 1f))
    }

    override fun copy(): Filter {
        val filter = HexRadialInterpolate()
        copyChildren(filter)
        return filter
    }
    
    companion object {

        /**
         * Sets the source, count and scale, and fills every other argument with 0 or 1. It calls
         * initLocusFields only after all arguments are in place. Count and scale go to separate
         * keys, and scale sits among the zeros of the second group.
         */
        public @JvmStatic fun create (source: Filter?, count: Float, scale: Float): Filter {
            val filter = HexRadialInterpolate()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)

            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)

            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.initLocusFields()
            return filter
        }

        val TAG: String = HexRadialInterpolate::class.java.toString()

        internal var uid = GLUtilities.generateUid()
    }
}
