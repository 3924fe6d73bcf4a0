/*
 * Configures the GL program for the RadialGradientGL generator, which needs no source bitmap. Two
 * create overloads fill an instance's args through setArg. One takes only two colors and uses
 * fixed placement values. The other also takes tx, ty, scale and hardness. At render time
 * completeProgram reads two colors, inSize and inHardness back from the args, with defaults for
 * missing keys, and adds them to the program, converting the colors with colorToFloat4. All
 * instances share the companion uid and so map to one program.
 */
package imaging.filter.generator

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

class RadialGradientGL: ImageGeomTransformGL() {
    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = RadialGradientGL::class.java.toString()

        /**
         * Sets nine args: the colors, then 0, 0, 1, 0, 1, 256 and 50. The fixed 0, 0 sit where the
         * other overload writes tx and ty, the first 1 where it writes scale, and 50 where it
         * writes hardness.
         */
        @JvmStatic
        fun create(color1: Int, color2: Int): Filter {
            val gl = RadialGradientGL()
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 256f)
            gl.setArg(StringDecoder2.decode(""), 50f)
            return gl
        }

        /**
         * Uses the same nine-slot order as the two-color overload, so the two differ only in the
         * caller-supplied tx, ty, scale and hardness. The sixth to eighth slots stay fixed at 0, 1
         * and 256.
         */
        @JvmStatic
        fun create(color1: Int, color2: Int, tx: Float, ty: Float, scale: Float, hardness: Float): Filter {
            val gl = RadialGradientGL()
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), tx)
            gl.setArg(StringDecoder2.decode(""), ty)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 256f)
            gl.setArg(StringDecoder2.decode(""), hardness)
            return gl
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Missing keys fall back to 0xff000000 and -1 for the colors, 256 for inSize and 50 for
     * inHardness. The values reach the program in the order color, color, size, hardness.
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val inColor1 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val inColor2 = getInt(StringDecoder2.decode(""), args, -0x1)
        val inSize = getFloat(StringDecoder2.decode(""), args, 256f)
        val inHardness = getFloat(StringDecoder2.decode(""), args, 50f)
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor2))
        program.add(StringDecoder2.decode(""), 21, inSize)
        program.add(StringDecoder2.decode(""), 21, inHardness)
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
     * Builds a fresh RadialGradientGL and passes it to copyChildren; this method copies no state
     * itself.
     */
    override fun copy(): Filter {
        val copy = RadialGradientGL()
        this.copyChildren(copy)
        return copy
    }
}
