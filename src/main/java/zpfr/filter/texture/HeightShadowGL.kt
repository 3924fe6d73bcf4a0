/*
 * Passes a GL program four float values taken from the args map: an intensity, a value defaulting
 * to 0, and a pair sent together as one array. The companion's create builds an instance holding
 * the source filter, the intensity, a zero-valued arg and the two offsets, in that order. Like the
 * other filters here, every instance shares the companion uid as its program id.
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

class HeightShadowGL : ImageGeomTransformGL() {
    override fun copy(): Filter {
        return HeightShadowGL().also { copyChildren(it) }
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
        program.add(StringDecoder2.decode(""), 21, intensity)
        val isOut = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, isOut)
        // Both components default to 1 when absent. An instance missing both entries therefore
        // sends {1, 1}, under type code 22 rather than the 21 used for the single values above.
        val light = floatArrayOf(
            getFloat(StringDecoder2.decode(""), args, 1f),
            getFloat(StringDecoder2.decode(""), args, 1f)
        )
        program.add(StringDecoder2.decode(""), 22, light)
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    companion object {
        val TAG = HeightShadowGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, intensity: Float, offsetX: Float, offsetY: Float): Filter {
            return HeightShadowGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), intensity)
                it.setArg(StringDecoder2.decode(""), 0f)
                it.setArg(StringDecoder2.decode(""), offsetX)
                it.setArg(StringDecoder2.decode(""), offsetY)
            }
        }
    }
}
