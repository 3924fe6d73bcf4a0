/*
 * Configures a GL shader that draws a Mandelbrot-style fractal. completeProgram reads each
 * argument from rawArgs, falling back to a default when it is absent, clamps or transforms a few
 * of them, and registers every result as a typed uniform on the DefaultProgram. getProgramFileName
 * names the shader source, and getProgramUid hands back one id shared by every instance. The
 * companion create factories fill a new instance's arguments through setArg, so a later
 * completeProgram call finds values instead of defaults.
 */
package core.filter.fractal

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

class MandelbrotSmoothGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(dp: GLFrameBufferWorker.DefaultProgram, rawArgs: HashMap<String, Value>, rawViewportWidth: Float, rawViewportHeight: Float) {
        val aCenterX = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        val aCenterY = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        // The iteration count is clamped to 0..10000 before it reaches the shader, so -5 becomes
        // 0, 20000 becomes 10000, and a missing argument gives 2.
        val aIterations = min(10000, max(0, getInt(StringDecoder2.decode(""), rawArgs, 2)))
        val aJulia = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        val aPower = getFloat(StringDecoder2.decode(""), rawArgs, 2.0f)
        val aNearnessModulate = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        val aJulianess = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        val aTheta = getFloat(StringDecoder2.decode(""), rawArgs, 0.0f)
        // Uniform type codes: 10 int, 21 float, 22 two floats, 24 four-component color
        dp.add(StringDecoder2.decode(""), 21, aNearnessModulate)
        // This int uniform is the constant 3 for every call and does not depend on any argument.
        dp.add(StringDecoder2.decode(""), 10, 3)
        dp.add(StringDecoder2.decode(""), 10, aIterations)
        dp.add(StringDecoder2.decode(""), 21, aJulia)
        // The two center coordinates go into a single two-float uniform, X first and then Y.
        dp.add(StringDecoder2.decode(""), 22, floatArrayOf(aCenterX, aCenterY))
        dp.add(StringDecoder2.decode(""), 21, aPower)
        dp.add(StringDecoder2.decode(""), 21, aJulianess)
        // tan(π/2 − θ) equals cot θ, with θ in radians: θ = π/4 gives 1, and θ = 0 gives a very
        // large finite float rather than infinity, because π/2 in double precision is not exact.
        dp.add(StringDecoder2.decode(""), 21, (tan(Math.PI / 2.0 - aTheta.toDouble())).toFloat())
        // Both color defaults have alpha 0, so the fallback here is white with zero alpha, and on
        // the next line it is fully transparent black.
        dp.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), rawArgs, Color.argb(0, 255, 255, 255))))
        dp.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), rawArgs, Color.argb(0, 0, 0, 0))))
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Ignores args and returns the class-wide uid, so every instance reports the same program id
     * whatever its arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isGeometricallyLinked(argument: String, channel: String): Boolean {
        // && binds tighter than ||, so this returns true when the superclass links the pair, or
        // when argument matches one specific name and channel matches either of two names.
        return (super.isGeometricallyLinked(argument, channel)
                || StringDecoder2.decode("") == argument && (StringDecoder2.decode("") == channel || (StringDecoder2.decode("") == channel)))
    }

    /**
     * The fresh instance is passed to copyChildren before it is returned, and no other state is
     * set here.
     */
    override fun copy(): Filter {
        val copy = MandelbrotSmoothGL()
        copyChildren(copy)
        return copy
    }

    override fun isIntensityBlendable(): Boolean
        = true

    companion object {
        val TAG: String = MandelbrotSmoothGL::class.java.toString()
        /**
         * Generated once when the companion is initialised, so every instance of this class shares
         * the value.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Delegates to the full overload with the model at 0,0, power 2, and offset and julianess
         * 0.
         */
        fun create(
                source: Filter?, count: Int, iterations: Int,
                modelScale: Float): Filter {
            return create(source, count, iterations, modelScale, 0.0f, 0.0f, 2.0f, 0.0f, 0.0f)
        }

        @JvmStatic
        fun create(
                source: Filter?, count: Int, iterations: Int,
                modelScale: Float, modelX: Float, modelY: Float, power: Float, offset: Float, julianess: Float): Filter {
            // Each setArg stores a value under a fixed argument key. The literal 0f and 1f entries
            // set the same constants on every filter, whatever the parameters.
            val filter = MandelbrotSmoothGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), iterations)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), power)
            filter.setArg(StringDecoder2.decode(""), offset)
            filter.setArg(StringDecoder2.decode(""), julianess)
            filter.setArg(StringDecoder2.decode(""), modelX)
            filter.setArg(StringDecoder2.decode(""), modelY)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), modelScale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0.2f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), Color.argb(0, 255, 255, 255))
            filter.setArg(StringDecoder2.decode(""), Color.argb(0, 0, 0, 0))
            return filter
        }

    }
}
