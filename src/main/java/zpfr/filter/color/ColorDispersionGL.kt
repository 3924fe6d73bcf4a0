/*
 * Applies a color dispersion effect with a single OpenGL program. completeProgram reads four
 * floats, a color and an integer flag from the arguments and adds each to the program; the color
 * is expanded into four floats by colorToFloat4. All instances share one uid. create fills eleven
 * arguments, mostly with zeros, plus the caller's intensity and scale.
 */
package zpfr.filter.color

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2.decode
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class ColorDispersionGL : ImageGeomTransformGL() {
    override fun getName(): String
        = decode("")

    override fun getProgramFileName(): String
        = decode("")

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Unlike the other reads, the default comes from defaultIntensity rather than a literal.
        val intens = getFloat(decode(""), args, defaultIntensity)
        program.add(decode(""), 21, intens)
        val rot = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, rot)
        // Falls back to 10 when the argument is absent.
        val decay = getFloat(decode(""), args, 10f)
        program.add(decode(""), 21, decay)
        val radius = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, radius)
        // Read as an int and defaulting to white, then sent as four floats instead of one packed
        // integer.
        val color = getInt(decode(""), args, Color.WHITE)
        program.add(decode(""), 24, colorToFloat4(color))
        // Defaults to 1 when the argument is absent.
        val invert = getInt(decode(""), args, 1)
        program.add(decode(""), 10, invert)
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Builds a fresh instance and passes it to copyChildren before returning it.
     */
    override fun copy(): Filter = ColorDispersionGL().also { copyChildren(it) }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = ColorDispersionGL::class.java.toString()
        /**
         * Generated once per class load and shared by every instance.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float): Filter {
            val f = ColorDispersionGL()
            f.setArg(decode(""), source)
            f.setArg(decode(""), intensity)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), scale)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), 100f)
            f.setArg(decode(""), 0f)
            // -0x1 has all 32 bits set, the same int as Color.WHITE.
            f.setArg(decode(""), -0x1)
            f.setArg(decode(""), 1)
            return f
        }
    }
}
