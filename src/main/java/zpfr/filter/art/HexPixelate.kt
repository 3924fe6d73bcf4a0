/*
 * Builds a GL image filter whose completeProgram reads four floats, with alternating defaults 1,
 * 0, 1, 0, and one packed color from its args and adds them to the program. create sets eighteen
 * args, the same value sequence as HexCubePixelate.create, and then calls initLocusFields. Every
 * instance and its copies share the companion uid.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HexPixelate internal constructor() : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 1.0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0.0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 1.0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0.0f))

        // The color default 0xff000000.toInt() wraps to the negative Int -16777216, and
        // colorToFloat4 expands it into the four floats added with code 24.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())))
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        // copy builds a fresh instance and passes it to copyChildren, the only step that fills it.
        // The program uid stays shared through the companion.
        val filter = HexPixelate()
        copyChildren(filter)
        return filter
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, scale: Float, thickness: Float, pixelate: Float, color: Int, brightness: Float): Filter {
            val filter = HexPixelate()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), color)
            filter.setArg(StringDecoder2.decode(""), thickness)
            filter.setArg(StringDecoder2.decode(""), brightness)
            // Of the eighteen values, only source, color, thickness, brightness, pixelate and
            // scale come from the caller; the others are fixed at 0.0f or 1.0f.
            filter.setArg(StringDecoder2.decode(""), 1.0f)
            filter.setArg(StringDecoder2.decode(""), pixelate)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 1.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 1.0f)
            // Runs after all eighteen setArg calls, as the last step before the filter is
            // returned.
            filter.initLocusFields()
            return filter
        }

        val TAG = HexPixelate::class.java.toString()
    }
}
