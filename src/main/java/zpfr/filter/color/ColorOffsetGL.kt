/*
 * Configures a per-pixel GL filter that carries two colours and two placements. create stores the
 * source, a fixed 0.0 and a vignetting value, then for each of two sets an x, y, scale and colour.
 * completeProgram reads these back in a fixed order. First come two floats with fallback 100 under
 * code 21, then two colours converted by colorToFloat4 under code 24. Last, for each placement it
 * builds a transform from x, y and scale, inverts it and passes its array under code 33.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class ColorOffsetGL : ImagePerPixelTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = ColorOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?,
                   vignetting: Float,
                   color1: Int,
                   color2: Int,
                   x1: Float, y1: Float,
                   scale1: Float,
                   x2: Float, y2: Float,
                   scale2: Float) : Filter {
            val filter = ColorOffsetGL()
            filter.setArg(StringDecoder2.decode(""), source)
            // This is a Double literal, while the other numeric arguments set here are Float
            // parameters.
            filter.setArg(StringDecoder2.decode(""), 0.0)
            filter.setArg(StringDecoder2.decode(""), vignetting)
            filter.setArg("", x1)
            filter.setArg("", y1)
            filter.setArg(StringDecoder2.decode(""), scale1)
            filter.setArg(StringDecoder2.decode(""), color1)
            filter.setArg("", x2)
            filter.setArg("", y2)
            filter.setArg(StringDecoder2.decode(""), scale2)
            filter.setArg(StringDecoder2.decode(""), color2)
            return filter
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))

        // The fallback 0xff888888 is opaque mid-gray; the literal exceeds Int.MAX_VALUE, so toInt
        // keeps its bit pattern as a negative Int.
        var color = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff888888.toInt()))
        program.add(StringDecoder2.decode(""), 24, color)
        color = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff888888.toInt()))
        program.add(StringDecoder2.decode(""), 24, color)

        // Missing x or y fall back to 0 and a missing scale to 1; the fourth argument is 0f for
        // both placements.
        var transform = ImageTransformGL.getTransform(
                getFloat("", args, 0f),
                getFloat("", args, 0f),
                getFloat(StringDecoder2.decode(""), args, 1f),
                0f
        )
        // Only the inverted matrix reaches the program; the forward transform is replaced and
        // dropped.
        transform = ImageTransformGL.inverse(transform)
        program.add(StringDecoder2.decode(""), 33, transform.array)
        // The second placement repeats the same steps with its own x, y and scale.
        transform = ImageTransformGL.getTransform(
                getFloat("", args, 0f),
                getFloat("", args, 0f),
                getFloat(StringDecoder2.decode(""), args, 1f),
                0f
        )
        transform = ImageTransformGL.inverse(transform)
        program.add(StringDecoder2.decode(""), 33, transform.array)
    }

    override fun copy(): Filter {
        val f = ColorOffsetGL()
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
