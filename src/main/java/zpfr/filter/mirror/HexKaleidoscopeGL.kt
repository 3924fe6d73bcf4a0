/*
 * Builds a GPU image filter that wraps a source filter and passes its shader program a single
 * derived angle value and a fixed integer. The companion's create stores the source and then a
 * fixed run of float arguments, with the caller's scale among constant defaults and no color
 * value. Given the argument map, completeProgram reads several floats with their own defaults. It
 * turns one of them into a cotangent and adds it to the program together with the constant 1. The
 * program uid is shared by all instances.
 */
package zpfr.filter.mirror

import kotlin.math.PI
import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

public class HexKaleidoscopeGL(): ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once when the companion initializes, so each instance reports this same uid.
         */
        internal var uid: Long = zenderex.GLUtilities.generateUid()
        val TAG: String = HexKaleidoscopeGL::class.java.toString()
        @JvmStatic
        public fun create(source: zpfr.filter.Filter, scale: Float): zpfr.filter.Filter {
            val gl = HexKaleidoscopeGL()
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

            return gl
        }
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Does not depend on args.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    /**
     * The fresh instance gets its state only through copyChildren.
     */
    override fun copy(): Filter {
        val result = HexKaleidoscopeGL()
        copyChildren(result)
        return result
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: zenderex.GLFrameBufferWorker.DefaultProgram, args : java.util.HashMap<String, Value>, outWidth : Float, outHeight : Float) {
        // some arguments are read but not passed on to the program
        zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 6.0f)

        // tan(PI/2 - a) equals cot(a) for a in radians. A missing value defaults to 0, which
        // yields a huge finite float, while a = PI/4 yields 1.
        val viewAngleTangent = tan(PI / 2 - zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)).toFloat()

        zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 100.0f)
        zpfr.filter.Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)

        // The integer 1 is added under type code 10 whatever args contains. The cotangent follows
        // under code 21.
        program.add(StringDecoder2.decode(""), 10, 1)
        program.add(StringDecoder2.decode(""), 21, viewAngleTangent)
    }
}
