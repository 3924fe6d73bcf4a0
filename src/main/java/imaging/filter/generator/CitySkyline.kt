/*
 * Configures a GPU generator that reports it needs no source bitmap, by filling the uniforms of a
 * GL program that all instances share. The companion's create puts a full set of starting values
 * on a new instance with setArg. At render time completeProgram reads some of them back from args,
 * each with a fixed default, and adds four colors and seven scalars to the program in a fixed
 * order. Two of those scalars, the sun and moon light levels, are not read from args: they are
 * worked out from the time value on every call, so they always follow it.
 */
package imaging.filter.generator

import android.graphics.Color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.sin

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class CitySkyline : ImageGeomTransformGL() {
    public override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Ignores args and returns the one id made when the companion was set up, so every instance
     * and every argument set report the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Companion.uid
    }

    public override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    /**
     * Builds a fresh instance and passes it to copyChildren before returning it; any copying of
     * state is left to copyChildren.
     */
    override fun copy(): Filter {
        val filter: Filter = CitySkyline()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Uniform type codes: 24 for four-component colors, 21 for single values
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xffffffff.toInt())))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xffffffff.toInt())))
        // The argument is scaled by 0.01, so the default 50 becomes 0.5; the result is a Double
        // because the literal 0.01 is a Double.
        val uScale = 0.01 * getFloat(StringDecoder2.decode(""), args, 50f)
        program.add(StringDecoder2.decode(""), 21, uScale)
        val uBuildingCount = getInt(StringDecoder2.decode(""), args, 4)
        program.add(StringDecoder2.decode(""), 21, uBuildingCount)
        val uTime = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, uTime)
        val uDirection = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, uDirection)
        // The argument is raised to at least 0.01 before scaling, so a zero or negative speed
        // still gives 0.01 * 0.002 = 0.00002 and the uniform is never zero; a speed of 5 gives
        // 0.01.
        val uSpeed = Math.max(0.01f, getFloat(StringDecoder2.decode(""), args, 0.0f)) * 0.002f
        program.add(StringDecoder2.decode(""), 21, uSpeed)
        // sun light intensity - sin from 0..1
        val sun = Math.max(0f, (0.6 * sin(0.3 * (uTime - 12.0)) + 0.4).toFloat())
        // Squaring keeps the 0..1 range but darkens middle values, so 0.5 becomes 0.25.
        val uSunLight = sun * sun

        program.add(StringDecoder2.decode(""), 21, uSunLight)

        // moon light intensity - sin from 0..1
        val moon = Math.max(0f, (0.8 * sin(0.7 * (uTime - 12.0)) + 0.2).toFloat())
        val uMoonLight = moon * moon

        program.add(StringDecoder2.decode(""), 21, uMoonLight)
    }

    companion object {
        /**
         * Holds the class's toString text, which for a JVM class is "class " followed by its
         * qualified name.
         */
        val TAG: String = CitySkyline::class.java.toString()

        /**
         * Generated once when the companion is first used and handed out by getProgramUid to every
         * instance.
         */
        internal var uid = GLUtilities.generateUid()
        /**
         * Returns an instance preloaded with 18 arguments; scale and count are stored unchanged at
         * the 11th and the last setArg call, and every other value is fixed.
         */
        fun create(count: Int, scale: Float): Filter {
            val result = CitySkyline()
            // Each color is built with Color.argb and an alpha of 255, so all four are fully
            // opaque ARGB ints.
            result.setArg(StringDecoder2.decode(""), Color.argb(255, 255, 128, 50))
            result.setArg(StringDecoder2.decode(""), Color.argb(255, 10, 25, 32))
            result.setArg(StringDecoder2.decode(""), Color.argb(255, 10, 25, 32))
            result.setArg(StringDecoder2.decode(""), Color.argb(255, 128, 170, 220))
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 0.5f)
            result.setArg(StringDecoder2.decode(""), Math.PI.toFloat())
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 1f)
            result.setArg(StringDecoder2.decode(""), scale)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 1f)
            result.setArg(StringDecoder2.decode(""), 50f)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 30f)
            result.setArg(StringDecoder2.decode(""), count)
            return result
        }
    }
}
