/*
 * Configures the GL program for the RoundedRectangleGL generator, which needs no source bitmap.
 * The create factory writes colors, scale, angle, roundedness and hardness plus fixed values
 * through setArg. At render time completeProgram reads two colors and four floats back with
 * defaults and adds them to the program. One of the floats is first turned into an exponential
 * factor. All instances share the companion uid.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlin.math.pow
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class RoundedRectangleGL: ImageGeomTransformGL() {
    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = RoundedRectangleGL::class.java.toString()

        /**
         * Sets eleven args: the colors, 0, 0, scale, angle, 1, roundedness, hardness, 256 and 0.
         * The setArg order puts scale before angle, while the parameter list puts angle first.
         */
        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float, scale: Float, hardness: Float, roundedness: Float): Filter {
            val gl = RoundedRectangleGL()
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), angle)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), roundedness)
            gl.setArg(StringDecoder2.decode(""), hardness)
            gl.setArg(StringDecoder2.decode(""), 256f)
            gl.setArg(StringDecoder2.decode(""), 0f)

            return gl
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Missing keys fall back to 0xff000000 and -1 for the colors, 256 for inRoundedness, and
        // 50 for inHardness and inRoundedless.
        val inColor1 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val inColor2 = getInt(StringDecoder2.decode(""), args, -0x1)
        val inRoundedness = getFloat(StringDecoder2.decode(""), args, 256f)
        val inHardness = getFloat(StringDecoder2.decode(""), args, 50f)
        val inRoundedless = getFloat(StringDecoder2.decode(""), args, 50f)
        // Computes 1.03 to the power of the stored value. The default 0 gives 1, 10 gives about
        // 1.344 and -10 about 0.744. Each unit step scales the result by 3%, and any finite input
        // gives a positive factor.
        val inDistortion = 1.03.pow(getFloat(StringDecoder2.decode(""), args, 0f).toDouble()).toFloat()
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor2))
        program.add(StringDecoder2.decode(""), 21, inRoundedness)
        program.add(StringDecoder2.decode(""), 21, inHardness)
        program.add(StringDecoder2.decode(""), 21, inRoundedless)
        program.add(StringDecoder2.decode(""), 21, inDistortion)
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Builds a fresh RoundedRectangleGL and passes it to copyChildren; this method copies no state
     * itself.
     */
    override fun copy(): Filter {
        val copy = RoundedRectangleGL()
        this.copyChildren(copy)
        return copy
    }
}
