/*
 * Configures a GL shader that generates radial streaks in two colors without needing a source
 * bitmap. completeProgram reads a streak count, two colors, two radii and three more floats from
 * rawArgs, each with its own default, and adds them as int, color and float uniforms. One value is
 * inverted against 100 before upload. create fills a new instance's arguments, including the
 * requested colors, scale and count, so completeProgram reads them back instead of the defaults.
 */
package imaging.filter.generator

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class CircleStreaksGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(dp: GLFrameBufferWorker.DefaultProgram, rawArgs: HashMap<String, Value>, viewportWidth: Float, viewportHeight: Float) {
        val color1 = getInt(StringDecoder2.decode(""), rawArgs, Color.BLACK)
        val color2 = getInt(StringDecoder2.decode(""), rawArgs, Color.WHITE)
        // The streak count defaults to 1 and is passed to the shader unclamped.
        val streaks = getInt(StringDecoder2.decode(""), rawArgs, 1)
        // The argument is subtracted from 100, so 80 gives 20, 0 gives 100, and values above 100
        // give a negative radius.
        val radius = 100f - getFloat(StringDecoder2.decode(""), rawArgs, 0f)
        // The inner radius falls back to 256 when it is absent.
        val innerRadius = getFloat(StringDecoder2.decode(""), rawArgs, 256f)
        // Uniform type codes: 10 int, 21 float, 24 four-component color
        dp.add(StringDecoder2.decode(""), 10, streaks)
        dp.add(StringDecoder2.decode(""), 24, colorToFloat4(color1))
        dp.add(StringDecoder2.decode(""), 24, colorToFloat4(color2))
        dp.add(StringDecoder2.decode(""), 21, radius)
        dp.add(StringDecoder2.decode(""), 21, innerRadius)
        dp.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), rawArgs, 0f))
        // This float falls back to 30, while the floats on either side fall back to 0.
        dp.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), rawArgs, 30f))
        dp.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), rawArgs, 0f))
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun requiresSourceBitmap(): Boolean
        = false

    /**
     * Ignores args and returns the shared class uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Builds a new instance and passes it to copyChildren before returning it.
     */
    override fun copy(): Filter {
        val copy = CircleStreaksGL()
        copyChildren(copy)
        return copy
    }

    companion object {
        val TAG: String = CircleStreaksGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Sets colors, scale and count from the parameters, and fixed values (0, 1, 50, 256, 80,
         * 30) for the other keys.
         */
        fun create(
                color1: Int, color2: Int, scale: Float,
                count: Int): Filter {
            val filter = CircleStreaksGL()
            filter.setArg(StringDecoder2.decode(""), color1)
            filter.setArg(StringDecoder2.decode(""), color2)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), 50f)
            filter.setArg(StringDecoder2.decode(""), 256f)
            filter.setArg(StringDecoder2.decode(""), 80f)
            filter.setArg(StringDecoder2.decode(""), 30f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }
}
