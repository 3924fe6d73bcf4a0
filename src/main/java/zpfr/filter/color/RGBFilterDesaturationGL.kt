/*
 * Sets up a per-pixel GL filter that desaturates an image by a given amount toward a tint color.
 * Both factories store the source and intensity, then either a float hue (createWithHue) or a
 * packed int color (create). completeProgram turns whichever one was given into a single color for
 * the program. The desaturation value is added before the color, and every instance reports the
 * same class-wide program uid.
 */
package zpfr.filter.color

import android.graphics.Color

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

class RGBFilterDesaturationGL : ImagePerPixelTransformGL() {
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
        // get desaturation levels.
        val desaturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, desaturation)

        // get filter color.
        val defaultColor = if (StringDecoder2.decode("") in args)
            // A hue is turned into a color at saturation 100 and lightness 50; without a hue
            // argument the fallback is Color.GRAY.
            HSLColor.toRGB(getFloat(StringDecoder2.decode(""), args, 0f),
                100f, 50f) else Color.GRAY
        val color = getInt(StringDecoder2.decode(""), args, defaultColor)
        // Each int lookup falls back to the value found before it, so an explicit int color
        // argument wins over the hue-derived or gray default before colorToFloat4 converts it.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, color)))
    }

    companion object {
        // logger.
        val TAG = RGBFilterDesaturationGL::class.java.toString()

        // uid.
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Stores a float hue instead of an int color, which sends completeProgram down its
         * hue-to-color branch.
         */
        @JvmStatic
        fun createWithHue(source: Filter?, intensity: Float, hue: Float): Filter {
            return RGBFilterDesaturationGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), intensity)
                it.setArg(StringDecoder2.decode(""), hue)
            }
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float, color: Int): Filter {
            return RGBFilterDesaturationGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), intensity)
                it.setArg(StringDecoder2.decode(""), color)
            }
        }
    }

    override fun copy(): Filter {
        return RGBFilterDesaturationGL().also { copyChildren(it) }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
