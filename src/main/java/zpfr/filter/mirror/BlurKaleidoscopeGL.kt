/*
 * Builds a GPU image filter that wraps a source filter and feeds three float values to its shader
 * program. The companion's create stores the source and then a fixed sequence of float arguments,
 * placing the caller's scale among constant defaults. Given the argument map, completeProgram
 * reads three floats, each defaulting to 0, and adds each one to the program right after reading
 * it. The first float goes in as the cotangent of an angle, and the other two go in unchanged.
 * Every instance returns the same uid from getProgramUid.
 */
package zpfr.filter.mirror

import kotlin.math.PI
import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

public class BlurKaleidoscopeGL(): ImageGeomTransformGL() {
    companion object {
        /**
         * Created once per class when the companion initializes, so all instances use one program
         * uid.
         */
        internal var uid: Long = zenderex.GLUtilities.generateUid()
        val TAG: String = BlurKaleidoscopeGL::class.java.toString()

        @JvmStatic
        public fun create(source: zpfr.filter.Filter, scale: Float): zpfr.filter.Filter {
            val gl = BlurKaleidoscopeGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 1.0f)

            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), scale)

            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 1.0f)
            gl.setArg(StringDecoder2.decode(""), 1.0f)
            gl.setArg(StringDecoder2.decode(""), 50.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)

            return gl
        }
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Returns the shared uid whatever args holds.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    /**
     * Constructs a parameterless instance; copyChildren is what transfers state to it.
     */
    override fun copy(): Filter {
        val result = BlurKaleidoscopeGL()
        copyChildren(result)
        return result
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: zenderex.GLFrameBufferWorker.DefaultProgram, args : java.util.HashMap<String, Value>, outWidth : Float, outHeight : Float) {
        // Computes cot(a) as tan(PI/2 - a), with a in radians. With a = PI/4 the result is 1, and
        // the default a = 0 yields a huge finite float.
        val viewAngleTangent = tan(PI / 2 - zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)).toFloat()
        program.add(StringDecoder2.decode(""), 21, viewAngleTangent)

        // Read with a default of 0 and passed through unchanged under type code 21, like the
        // cotangent above.
        val kaleidoscopeAngle = zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, kaleidoscopeAngle)

        // Also passed through unchanged. A missing value gives 0.
        val kaleidoscopeDegree = zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, kaleidoscopeDegree)
    }
}
