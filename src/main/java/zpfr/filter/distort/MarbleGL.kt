/*
 * Sets up a GPU distortion filter by uploading two values to its shader program: the intensity,
 * squared and scaled down, and a turbulence count. The program uid is shared by all instances of
 * the class. The companion create fills the argument map with the source, the caller's intensity,
 * scale and count, and zero for the remaining slots.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class MarbleGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val turbulenceCount = Filter.getInt(StringDecoder2.decode(""), args, 3)

        // Intensity is squared and multiplied by 0.01, so 50 uploads 25 and 100 uploads 100, with
        // the value growing faster than linearly in between.
        program.add(StringDecoder2.decode(""), 21, intensity * intensity * 0.01f)
        // The count is passed as an Int with code 10, unlike the Float intensity passed with code
        // 21, and it defaults to 3 when absent.
        program.add(StringDecoder2.decode(""), 10, turbulenceCount)
    }

    public override fun copy(): Filter {
        val copy = MarbleGL()
        copyChildren(copy)
        return copy
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = MarbleGL::class.java.toString()
        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float, count: Int): Filter {
            val filter = MarbleGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), count)
            return filter
        }
    }
}
