/*
 * Sets up a per-pixel GL color filter that is steered by three target colors. The companion's
 * create stores these as named arguments: the source filter, intensity, saturation, two fixed
 * floats and three packed colors. completeProgram later reads the values back out of args and adds
 * each to the GL program. Floats and colors go in under different numeric codes. Every instance
 * reports the same program uid, whatever its arguments.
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

class Emphasize3GL : ImagePerPixelTransformGL() {
    companion object {
        /**
         * Generated once when the companion loads, then returned by getProgramUid for every
         * instance and every argument set.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = Emphasize3GL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity:Float, saturation:Float, color1:Int, color2:Int, color3:Int) : Filter {
            val gl = Emphasize3GL()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), saturation)
            gl.setArg(StringDecoder2.decode(""), 10f)
            gl.setArg(StringDecoder2.decode(""), 60f)
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), color3)

            return gl
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")
    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val copy = Emphasize3GL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Each float is read with 0 as its default, so a float argument that was never set reaches
        // the program as 0.
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)

        val saturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)

        val low = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, low)

        val high = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, high)

        // a hue argument, when present, picks the fallback color
        val guideColorKey = StringDecoder2.decode("")
        // Example: if args hold a hue of 120, the fallback is HSLColor.toRGB(120, 100, 50) with
        // 100 and 50 fixed; with no hue key it is Color.GRAY.
        val fallbackTargetColor = if (args.containsKey(guideColorKey)) {
            HSLColor.toRGB(getFloat(guideColorKey, args, 0f), 100f, 50f)
        } else {
            Color.GRAY
        }

        // Each of the three colors falls back to the same fallback on its own. With no color keys
        // and no hue, all three reach the program as gray. colorToFloat4 converts each packed int
        // before it is added.
        val targetColor1 = getInt(StringDecoder2.decode(""), args, fallbackTargetColor)
        val targetColor1AsFloat4 = colorToFloat4(targetColor1)
        program.add(StringDecoder2.decode(""), 24, targetColor1AsFloat4)

        val targetColor2 = getInt(StringDecoder2.decode(""), args, fallbackTargetColor)
        val targetColor2AsFloat4 = colorToFloat4(targetColor2)
        program.add(StringDecoder2.decode(""), 24, targetColor2AsFloat4)

        val targetColor3 = getInt(StringDecoder2.decode(""), args, fallbackTargetColor)
        val targetColor3AsFloat4 = colorToFloat4(targetColor3)
        program.add(StringDecoder2.decode(""), 24, targetColor3AsFloat4)
    }

    /**
     * Ignores args and always returns the class-wide uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
