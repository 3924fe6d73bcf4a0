/*
 * Sets up a per-pixel GL color filter steered by a single target color. Two factories build it:
 * one takes a hue float and the other a packed color int, and both fix a third float at 60.
 * completeProgram reads intensity, saturation and that float back from args. It then resolves the
 * target color through a chain of defaults and adds it to the GL program. The uid is class-wide
 * and does not depend on arguments.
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

class EmphasizeGL : ImagePerPixelTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = EmphasizeGL::class.java.toString()

        @JvmStatic
        fun createWithHue(source: Filter?, intensity:Float, saturation:Float, hue:Float) : Filter {
            val gl = EmphasizeGL()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), saturation)
            gl.setArg(StringDecoder2.decode(""), 60f)
            gl.setArg(StringDecoder2.decode(""), hue)

            return gl
        }

        @JvmStatic
        fun create(source: Filter?, intensity:Float, saturation:Float, color:Int) : Filter {
            val gl = EmphasizeGL()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), saturation)
            gl.setArg(StringDecoder2.decode(""), 60f)
            gl.setArg(StringDecoder2.decode(""), color)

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
        val copy = EmphasizeGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)

        val saturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)

        // Like intensity and saturation, this float defaults to 0 when absent.
        val limit = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, limit)

        // a hue argument, when present, picks the fallback color
        val guideColorKey = StringDecoder2.decode("")
        // Example: a hue of 240 gives HSLColor.toRGB(240, 100, 50), with 100 and 50 fixed; with no
        // hue key the fallback is Color.GRAY.
        val fallbackTargetColor = if (args.containsKey(guideColorKey)) {
            HSLColor.toRGB(getFloat(guideColorKey, args, 0f), 100f, 50f)
        } else {
            Color.GRAY
        }
        // The two color lookups nest, since the second uses the first result as its default. The
        // later key wins when present, otherwise the earlier key, otherwise the hue or gray
        // fallback. Example: with no color keys and hue 240, targetColor is HSLColor.toRGB(240,
        // 100, 50).
        val baseTargetColor = getInt(StringDecoder2.decode(""), args, fallbackTargetColor)

        val targetColor = getInt(StringDecoder2.decode(""), args, baseTargetColor)
        val targetColorAsFloat4 = colorToFloat4(targetColor)
        program.add(StringDecoder2.decode(""), 24, targetColorAsFloat4)
    }

    /**
     * Ignores args and always returns the class-wide uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
