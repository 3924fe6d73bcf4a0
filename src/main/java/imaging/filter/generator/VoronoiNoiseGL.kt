/*
 * Passes parameters to a GPU Voronoi-noise program. completeProgram reads a mode integer, two
 * colors, an inverted threshold and an offset from the argument map, and adds each one to the
 * program. create presets ten args: the caller's colors, scale and count, plus constants such as
 * 50 and 256. copy builds a new instance and fills it through copyChildren.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class VoronoiNoiseGL : ImageGeomTransformGL() {

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // args is ignored, so all instances share this one program id.
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val color1 = getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt())
        val color2 = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt())
        // The mode is sent as read, with no minus-one shift.
        val mode = getInt(StringDecoder2.decode(""), args, 1)

        // The read value is inverted: 20 gives 80, and 50 gives 50.
        val threshold = 100 - getFloat(StringDecoder2.decode(""), args, 0F)
        // This value is sent unchanged.
        val offset = getFloat(StringDecoder2.decode(""), args, 256F)

        program.add(StringDecoder2.decode(""), 10, mode)

        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color2))

        program.add(StringDecoder2.decode(""), 21, threshold)
        program.add(StringDecoder2.decode(""), 21, offset)
    }

    override fun copy(): Filter {
        return VoronoiNoiseGL().also { copyChildren(it) }
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    companion object {
        /**
         * This is generated once when the companion initializes.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = VoronoiNoiseGL::class.java.toString()

        fun create(color1: Int,
                                 color2: Int,
                                 scale: Float,
                                 count: Int): Filter {
            // The caller's count is stored as an Int, while scale and the other constants are
            // Floats.
            return VoronoiNoiseGL().apply {
                setArg(StringDecoder2.decode(""), color1)
                setArg(StringDecoder2.decode(""), color2)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), scale)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 1F)
                setArg(StringDecoder2.decode(""), count)
                setArg(StringDecoder2.decode(""), 50F)
                setArg(StringDecoder2.decode(""), 256F)
            }
        }
    }
}
