/*
 * Configures a per-pixel GL colourising filter whose target colour comes either from a packed Int
 * or from a hue. The two factories differ only in their last setArg: createWithHue stores a hue
 * float, while create stores a colour Int. completeProgram sends two floats under code 21 and then
 * one colour under code 24. That colour is resolved from a stored Int if there is one, otherwise
 * from a stored hue, otherwise gray.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.HSLColor

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class ColorizeGL : ImagePerPixelTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = ColorizeGL::class.java.toString()

        @JvmStatic
        fun createWithHue(source: Filter?, intensity: Float, saturation: Float, hue: Float) : Filter {

            val filter = ColorizeGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), saturation)
            filter.setArg(StringDecoder2.decode(""), hue)
            return filter
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float, saturation: Float, color: Int) : Filter {

            val filter = ColorizeGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), saturation)
            filter.setArg(StringDecoder2.decode(""), color)
            return filter
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val initLum = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, initLum)

        val initSat = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, initSat)

        // a given hue turns into a fully saturated color, otherwise gray is the fallback
        val newHueArg = StringDecoder2.decode("")
        // Example: a hue of 120 gives HSLColor.toRGB(120, 100, 50), that hue at full saturation
        // and half lightness; when the key is absent, opaque gray 0xff888888 is used.
        val newHueInt = if (args.containsKey(newHueArg))
            HSLColor.toRGB(getFloat(newHueArg, args, 0f), 100f, 50f)
        else
            0xff888888.toInt()

        // The hue-derived or gray value is only this lookup's fallback, so an Int argument stored
        // under this key takes precedence over it.
        val color = getInt(StringDecoder2.decode(""), args, newHueInt)
        // This second getInt falls back to the colour resolved just above before colorToFloat4
        // splits it into four floats.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, color)))
    }

    override fun copy(): Filter {
        val f = ColorizeGL()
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
