/*
 * Maps each pixel of its source through a color ramp on the GPU. completeProgram reads intensity
 * and saturation floats from args and adds them to the program. It then builds a 256-entry ramp
 * with computeColorMap from a base color s and up to two optional colors, and attaches that ramp
 * as a 256×1 ARGB_8888 bitmap. The companion factories store the source, the floats and the colors
 * as args, and completeProgram reads them back later.
 */
package zpfr.filter.color

import android.graphics.Bitmap
import android.graphics.Color
import zenderex.Bitmaps
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.HSLColor
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.min
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransform
import zpfr.filter.Value

class NToneGL : ImagePerPixelTransformGL() {

    override fun getName() = StringDecoder2.decode("")

    /**
     * uid is made once for the class, so every instance and every args map share one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)

        val saturation = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)

        var colorMap: IntArray

        val normalize = ImageTransform.getFloat(StringDecoder2.decode(""), args, 100f)
        // s always becomes the first inner stop of the ramp, and -65536 is the default passed for
        // it.
        val s = ImageTransform.getInt(StringDecoder2.decode(""), args, -65536)

        val color1 = ImageTransform.getInteger(StringDecoder2.decode(""), args, null)
        val color2 = ImageTransform.getInteger(StringDecoder2.decode(""), args, null)

        // The branch sets the ramp length. With neither extra color the stops are black, s, white.
        // color1 alone adds it after s, and both add color1 then color2.
        colorMap = if(color2 == null) {
            if(color1 == null)
            computeColorMap(saturation, normalize, s)
        else
            computeColorMap(saturation, normalize, s, color1)
        } else {
            computeColorMap(saturation, normalize, s, color1, color2)
        }

        // Each ramp entry becomes one pixel of a single-row bitmap, so pixel x holds map[x].
        val map = Bitmap.createBitmap(colorMap, 256, 1, Bitmap.Config.ARGB_8888)
        program.add(StringDecoder2.decode(""), 101, 1, map)
    }

    // builds a 256-entry ramp from black through the given colors to white
    fun computeColorMap(saturation: Float, normalizeLightness: Float, vararg colors: Int): IntArray {

        // There is one slot per given color, plus black at the start and white at the end. For two
        // colors the stops are black, c0, c1, white.
        var colorMap = IntArray(colors.size + 2)

        // Both percentages become factors. The default normalize of 100 gives n = 1, so each inner
        // stop takes exactly its ramp lightness t, while n = 0 keeps the color's own lightness.
        val k = saturation * 0.01f
        val n = normalizeLightness * 0.01f

        colorMap[0] = Color.BLACK

        for(i in 0..colors.lastIndex) {
            // t is the stop's evenly spaced place on a 0–100 scale. With two colors the stops get
            // t = 33.3 and 66.7.
            val t = (i + 1) * 100 / (colors.size + 1).toFloat()

            var array = HSLColor.fromRGB(colors[i])

            // negative saturation turns the hue to its complement
            if(k < 0) array[0] += 180f
            // Saturation is scaled by |k| and capped at 100. A saturation of 0 leaves every inner
            // stop grey, while 200 doubles it up to that cap.
            array[1] = min(100f, array[1] * Math.abs(k))

            array[2] = (1 - n) * array[2] + n * t // pull lightness toward the color's place in the ramp

            colorMap[i + 1] = HSLColor.toRGB(array)

        }

        colorMap[colorMap.size - 1] = Color.WHITE

        var map = IntArray(256)

        // step is the width of one segment in the 0–255 output range. With three stops it is 255 /
        // 2 = 127.5.
        val step = 255 / (colorMap.size - 1).toFloat()
        for(i in 0..255) {
            // Clamping keeps index + 1 inside colorMap. With three stops, i = 255 gives floor(2.0)
            // = 2, which is clamped to 1, so the last segment ends at white.
            val index = min(floor(i / step).toInt(), colorMap.size - 2)
            // The first argument is the fraction of the way through the current segment. At i =
            // 200 with step 127.5 it is (200 − 127.5) / 127.5 ≈ 0.57, between stop 1 and white.
            map[i] = Bitmaps.interpolateColors((i - index * step) / step, colorMap[index], colorMap[index + 1])
        }

        return map

    }

    override fun copy(): Filter {
        // The copy is a fresh instance handed to copyChildren, so it holds only what that call
        // gives it.
        return NToneGL().also { copyChildren(it) }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * It is created once when the companion is initialized and is returned by getProgramUid
         * for every instance.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = NToneGL::class.java.toString()


        // creates an NToneGL with one color between black and white
        @JvmStatic
        fun createDuotone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int): Filter {
            // Sets the source, the three floats and a single color; createTritone and
            // createQuadtone repeat the same steps with two and three colors.
            val filter = NToneGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), saturation)
            filter.setArg(StringDecoder2.decode(""), normalize)
            filter.setArg(StringDecoder2.decode(""), color1)
            return filter
        }

        // creates an NToneGL with two colors between black and white
        @JvmStatic
        fun createTritone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int, color2: Int): Filter {
            val filter = NToneGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), saturation)
            filter.setArg(StringDecoder2.decode(""), normalize)
            filter.setArg(StringDecoder2.decode(""), color1)
            filter.setArg(StringDecoder2.decode(""), color2)
            return filter
        }

        // creates an NToneGL with three colors between black and white
        @JvmStatic
        fun createQuadtone(source: Filter, intensity: Float, saturation: Float, normalize: Float, color1: Int, color2: Int, color3: Int): Filter {
            val filter = NToneGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), saturation)
            filter.setArg(StringDecoder2.decode(""), normalize)
            filter.setArg(StringDecoder2.decode(""), color1)
            filter.setArg(StringDecoder2.decode(""), color2)
            filter.setArg(StringDecoder2.decode(""), color3)
            return filter
        }
    }
}
