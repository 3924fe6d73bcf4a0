/*
 * Configures a GL program from two arguments. The first is an intensity that is squared and scaled
 * before upload; the second is an integer level count defaulting to 3. create returns an instance
 * holding the source filter, intensity, scale, count and three zero-valued args. Every instance
 * shares the companion uid as its program id.
 */
package zpfr.filter.texture

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class PerlinGrainGL : ImageGeomTransformGL() {
    override fun copy(): Filter {
        return PerlinGrainGL().also { copyChildren(it) }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("");
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        val levels = getInt(StringDecoder2.decode(""), args, 3)

        // Squaring makes the value grow quadratically. Intensity 50 gives 50 * 50 * 0.01 = 25,
        // intensity 10 gives 1, and a negative intensity gives the same value as its magnitude.
        program.add(StringDecoder2.decode(""), 21, intensity * intensity * 0.01f)
        // Sent as an int under type code 10, unlike the float values sent under 21.
        program.add(StringDecoder2.decode(""), 10, levels)
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    companion object {
        val TAG = PerlinGrainGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, scale: Float, count: Int): Filter {
            return PerlinGrainGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), intensity)
                it.setArg(StringDecoder2.decode(""), 0f)
                it.setArg(StringDecoder2.decode(""), 0f)
                it.setArg(StringDecoder2.decode(""), scale)
                it.setArg(StringDecoder2.decode(""), 0f)
                it.setArg(StringDecoder2.decode(""), count)
            }
        }
    }
}
