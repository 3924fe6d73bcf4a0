/*
 * Builds a GPU image filter that wraps a source filter and configures its shader program from an
 * argument map. The companion's create stores the source and then a fixed, ordered series of
 * values: the caller's viewAngle and axisAngle sit among constant defaults, and a packed int color
 * comes last. Given the argument map, completeProgram reads two floats and one int and adds three
 * values to the program: the cotangent of an angle, a raw angle and a converted color. All
 * instances report one shared program uid.
 */
package zpfr.filter.mirror

import kotlin.math.PI
import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

public class AxialSymmetryGL(): ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once when the companion initializes, so every instance of this class shares
         * the same program uid.
         */
        internal var uid: Long = zenderex.GLUtilities.generateUid()
        val TAG: String = AxialSymmetryGL::class.java.toString()

        /**
         * Values are stored in a fixed order. The caller's viewAngle is the fourth float and
         * axisAngle the eighth; every other float is a constant.
         */
        public fun create(source: zpfr.filter.Filter, axisAngle: Float, viewAngle: Float): zpfr.filter.Filter {
            val gl = AxialSymmetryGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), viewAngle)
            gl.setArg(StringDecoder2.decode(""), 1.0f)

            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), axisAngle)
            gl.setArg(StringDecoder2.decode(""), 1.0f)

            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 1.0f)
            gl.setArg(StringDecoder2.decode(""), 1.0f)
            gl.setArg(StringDecoder2.decode(""), 0.0f)
            gl.setArg(StringDecoder2.decode(""), 0xFF000000.toInt())

            return gl
        }
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Ignores args, so different argument values never select a different program.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    /**
     * The constructor takes no parameters, so anything the copy keeps from this instance depends
     * on copyChildren.
     */
    override fun copy(): Filter {
        val result = AxialSymmetryGL()
        copyChildren(result)
        return result
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: zenderex.GLFrameBufferWorker.DefaultProgram, args : java.util.HashMap<String, Value>, outWidth : Float, outHeight : Float) {
        // tan(PI/2 - a) is the cotangent of a in radians. If the value is missing it defaults to
        // 0, so tan(PI/2) gives a very large but finite float; a = PI/4 gives 1.
        val viewAngleTangent = tan(PI / 2 - zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)).toFloat()
        val axisAngle = zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        val backgroundColor = colorToFloat4(zpfr.filter.Filter.getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt()))

        // The cotangent and the angle are both added under type code 21, and the converted color
        // under code 24.
        program.add(StringDecoder2.decode(""), 21, viewAngleTangent)
        program.add(StringDecoder2.decode(""), 21, axisAngle)
        program.add(StringDecoder2.decode(""), 24, backgroundColor)
    }
}
