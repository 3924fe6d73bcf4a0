/*
 * Configures a GPU filter on ImageGeomTransformGL, following the same create-then-completeProgram
 * flow as the other classes. create stores a source and an ordered set of arguments through
 * setArg. completeProgram reads them back by key with defaults, clamps the iteration count, turns
 * the rotation into a cotangent and uploads everything to the DefaultProgram. It takes both an
 * offset and a julianess parameter, and a single companion uid is reported for every instance.
 */
package core.filter.fractal

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class MandelbrotGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * A new instance receives this filter's children through copyChildren; argument values are not
     * set directly.
     */
    override fun copy(): Filter {
        val copy =  MandelbrotGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float){
        val modelWindowX = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val modelWindowY = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Clamped to 0..10000: 12000 becomes 10000, -5 becomes 0, and a missing value gives the
        // default 2.
        val iterations = Math.min(10000, Math.max(0, getInt(StringDecoder2.decode(""), args, 2)))
        val power = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // offset defaults to 2.0f, while the position and window values default to 0.0f.
        val offset = getFloat(StringDecoder2.decode(""), args, 2.0f)
        val modelX = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val modelY = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Passing PI/2 minus the angle to Math.tan yields its cotangent: an angle of PI/4 uploads
        // 1.0, and an angle of 0 gives a very large finite value, near 1.6e16, because PI/2 is not
        // exact in double.
        val argRotate = Math.PI / 2.0 - getFloat(StringDecoder2.decode(""), args, 0.0f)

        program.add(StringDecoder2.decode(""), 21, modelX)
        // A fixed 3 is uploaded regardless of args.
        program.add(StringDecoder2.decode(""), 10, 3)
        program.add(StringDecoder2.decode(""), 10, iterations)
        program.add(StringDecoder2.decode(""), 21, power)
        program.add(StringDecoder2.decode(""), 22, floatArrayOf(modelWindowX, modelWindowY))
        program.add(StringDecoder2.decode(""), 21, offset)
        program.add(StringDecoder2.decode(""), 21, modelY)
        program.add(StringDecoder2.decode(""), 21, Math.tan(argRotate).toFloat())
    }

    override fun isIntensityBlendable(): Boolean
        = true

    /**
     * args is ignored, so every MandelbrotGL shares the companion uid as its program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean =
            super.isGeometricallyLinked(argScale, argPosition) || (argScale == StringDecoder2.decode("")
                    && (argPosition == StringDecoder2.decode("") || argPosition == StringDecoder2.decode("") ))

    companion object {
        val TAG = MandelbrotGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        // Forwards with modelX and modelY at 0, power at 2, and offset and julianess at 0.
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float): Filter {
            return create(source, count, iterations, modelScale, 0.0f, 0.0f,2.0f,0.0f, 0.0f)
        }

        // Sets the source first, then each argument in a fixed order; completeProgram later reads
        // these by key, using its own defaults only where a value yields none.
        @JvmStatic
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float, modelX: Float, modelY: Float, power: Float, offset: Float, julianess: Float): Filter {

            val arg = MandelbrotGL()
            arg.setArg(StringDecoder2.decode(""),source)
            arg.setArg(StringDecoder2.decode(""),iterations)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""), power)
            arg.setArg(StringDecoder2.decode(""), offset)
            arg.setArg(StringDecoder2.decode(""), julianess)
            arg.setArg(StringDecoder2.decode(""),modelX)
            arg.setArg(StringDecoder2.decode(""),modelY)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""), modelScale)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),1.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),2.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),0.0f)
            arg.setArg(StringDecoder2.decode(""),1.0f)
            return arg
        }
    }
}
