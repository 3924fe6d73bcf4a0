/*
 * Configures the GL program for the MoireGL generator, which draws from its args alone and asks
 * for no source bitmap. The create factory fills a new instance's args through setArg with two
 * colors, a scale, an angle and fixed numeric settings. At render time completeProgram reads eight
 * values back from the args map, using defaults for missing keys, and adds them to the program
 * with the colors converted by colorToFloat4. Every instance reports the same companion uid, so
 * they all map to one program.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class MoireGL: ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once for the class and shared by every instance, since getProgramUid returns
         * it whatever the args hold.
         */
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = MoireGL::class.java.toString()
        /**
         * Sets thirteen args in a fixed order: the two colors, two zeros, scale, angle, then 1.0,
         * 90 and 50, then four more zeros. Callers choose only the colors, scale and angle.
         */
        fun create(color1: Int, color2: Int, scale: Float, angle: Float): Filter {
            val gl = MoireGL()
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), angle)
            gl.setArg(StringDecoder2.decode(""), 1.0f)
            gl.setArg(StringDecoder2.decode(""), 90f)
            gl.setArg(StringDecoder2.decode(""), 50f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Each getInt or getFloat call falls back to its default when the key is absent. A bare
     * MoireGL() therefore still yields colors 0xff000000 and -1, 80 for inCyc and 50 for all five
     * limits. Only the colors are converted before being added; the floats pass through unchanged.
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val inColor1 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val inColor2 = getInt(StringDecoder2.decode(""), args, -0x1)
        val inCyc = getFloat(StringDecoder2.decode(""), args, 80f)
        val inLimit1max = getFloat(StringDecoder2.decode(""), args, 50f)
        val inlimit1min = getFloat(StringDecoder2.decode(""), args, 50f)
        val inlimit2min = getFloat(StringDecoder2.decode(""), args, 50f)
        val inlimit2max = getFloat(StringDecoder2.decode(""), args, 50f)
        val inlimit3min = getFloat(StringDecoder2.decode(""), args, 50f)
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor2))
        program.add(StringDecoder2.decode(""), 21, inCyc)
        program.add(StringDecoder2.decode(""), 21, inLimit1max)
        program.add(StringDecoder2.decode(""), 21, inlimit1min)
        program.add(StringDecoder2.decode(""), 21, inlimit2min)
        program.add(StringDecoder2.decode(""), 21, inlimit2max)
        program.add(StringDecoder2.decode(""), 21, inlimit3min)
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

    /**
     * Returning false declares that this generator needs no input image.
     */
    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Builds a fresh MoireGL and passes it to copyChildren; this method copies no state itself.
     */
    override fun copy(): Filter {
        val copy = MoireGL()
        this.copyChildren(copy)
        return copy
    }
}
