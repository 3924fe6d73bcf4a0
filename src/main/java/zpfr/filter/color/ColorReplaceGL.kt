/*
 * Configures a per-pixel GL filter driven by two colours and two float settings. create stores the
 * source, tolerance, dampening and both colours. completeProgram reads two floats back with
 * fallback 0 and sends them under code 21. It then converts two colours with colorToFloat4, each
 * defaulting to opaque gray 0xff888888, and sends them under code 24. All instances share the
 * companion uid as program id, and copy relies on copyChildren to carry children into the new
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
import zpfr.filter.colorToFloat4

class ColorReplaceGL : ImagePerPixelTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = RGBFilterDesaturationGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?,
                   color1: Int,
                   color2: Int,
                   tolerance: Float,
                   dampening: Float) : Filter {
            val filter = ColorReplaceGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), tolerance)
            filter.setArg(StringDecoder2.decode(""), dampening)
            filter.setArg(StringDecoder2.decode(""), color1)
            filter.setArg(StringDecoder2.decode(""), color2)
            return filter
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Each value is read and added straight away, so the order of these program.add calls is
        // the order in which values reach the program.
        val hue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hue)

        val saturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)

        // colorToFloat4 unpacks the stored Int colour into four floats before it is added; the
        // same var is reused for the second colour.
        var color = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff888888.toInt()))
        program.add(StringDecoder2.decode(""), 24, color)

        color = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff888888.toInt()))
        program.add(StringDecoder2.decode(""), 24, color)
    }

    override fun copy(): Filter {
        val f = ColorReplaceGL()
        copyChildren(f)
        return f
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
