/*
 * Sets up a per-pixel GL filter that posterizes a source image by a number of levels. create
 * stores the source filter and the level count as arguments. completeProgram reads the count back
 * as a float and passes it to the program unchanged. getProgramUid returns one uid shared by every
 * instance.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class PosterizeByRGBLevelsGL : ImagePerPixelTransformGL() {
    override fun getName() = StringDecoder2.decode("")
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // get posterize steps.
        val steps = getFloat(StringDecoder2.decode(""), args, 0f)
        // No clamping or rounding happens here: a missing count becomes 0, and a value such as 4.5
        // reaches the program as is.
        program.add(StringDecoder2.decode(""), 21, steps)
    }

    companion object {
        // logger.
        val TAG = RGBFilterDesaturationGL::class.java.toString()

        // uid.
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, count: Float): Filter {
            return PosterizeByRGBLevelsGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), count)
            }
        }
    }

    override fun copy(): Filter {
        return PosterizeByRGBLevelsGL().also { copyChildren(it) }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
