/*
 * Defines a GL image filter whose `create` stores the caller's intensity, scale, thickness and
 * regularity plus fixed defaults, including ints 1 and 0 and opaque black. At draw time
 * `completeProgram` adds two ints, four floats and one colour array to the GL program, in a fixed
 * order. Each value is read from the arguments with a fallback. One float is squared and scaled
 * before use.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class StreakDichotomic : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Int fallbacks 1 and 0 match the int values `create` stores; both go to the program as
        // ints, not floats.
        val p1: Int = getInt(StringDecoder2.decode(""), args, 1)
        program.add(StringDecoder2.decode(""), 10, p1)
        val p2: Int = getInt(StringDecoder2.decode(""), args, 0)
        program.add(StringDecoder2.decode(""), 10, p2)
        val p4: Float = getFloat(StringDecoder2.decode(""), args, 0f);
        program.add(StringDecoder2.decode(""), 21, p4)
        val p5: Float = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, p5)
        val p6: FloatArray = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt()))
        program.add(StringDecoder2.decode(""), 24, p6)
        val pragma: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        // Worked values: 10 becomes 1, 50 becomes 25, and a negative input gives the same result
        // as its positive counterpart.
        program.add(StringDecoder2.decode(""), 21, pragma * pragma * 0.01f) // squared, scaled down by 100
        // Fallback is the inherited `defaultIntensity`.
        val p8: Float = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, p8)
    }

    override fun copy(): Filter {
        val result = StreakDichotomic()
        copyChildren(result)
        return result
    }

    /**
     * Supply a long value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Ignores `args`; returns the class-wide `uid`.
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = StreakDichotomic::class.java.toString()
        internal var uid = GLUtilities.generateUid()
        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float, thickness: Float, regularity: Float): Filter {
            val ratio = StreakDichotomic()
            ratio.setArg(StringDecoder2.decode(""), source)
            ratio.setArg(StringDecoder2.decode(""), 0f)
            ratio.setArg(StringDecoder2.decode(""), 0f)
            ratio.setArg(StringDecoder2.decode(""), 0f)
            ratio.setArg(StringDecoder2.decode(""), scale)
            // These two are stored as `Int` (1 and 0), not `Float`, in line with the `getInt`
            // reads in `completeProgram`.
            ratio.setArg(StringDecoder2.decode(""), 1)
            ratio.setArg(StringDecoder2.decode(""), 0)
            ratio.setArg(StringDecoder2.decode(""), 0f)
            ratio.setArg(StringDecoder2.decode(""), regularity)
            ratio.setArg(StringDecoder2.decode(""), thickness)
            ratio.setArg(StringDecoder2.decode(""), intensity)
            ratio.setArg(StringDecoder2.decode(""), 0xFF000000.toInt())
            // Called after all arguments are set.
            ratio.initLocusFields()
            return ratio
        }
    }
}
