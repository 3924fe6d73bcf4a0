/*
 * Configures a GPU generator that reports it needs no source bitmap, through a GL program that all
 * instances share. create stores the four given colors, the angle and fixed values on a new
 * instance. completeProgram later reads four colors and one scalar back from args and adds them as
 * uniforms in a fixed order. Where an argument is missing, opaque black and opaque white alternate
 * as the color defaults.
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

class FourCornerGradientGL : ImageGeomTransformGL() {
    public override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Returns the companion's single id whatever args holds, so every instance reports the same
     * program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return Companion.uid
    }

    public override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    /**
     * Makes a new instance and leaves any transfer of state to copyChildren.
     */
    override fun copy(): Filter {
        val filter: Filter = FourCornerGradientGL()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // All four colors and the scalar are read before any uniform is added, so if a lookup
        // throws, it does so before the program holds any of this filter's uniforms.
        val color1 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val color2 = getInt(StringDecoder2.decode(""), args, 0xffffffff.toInt())
        val color3 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val color4 = getInt(StringDecoder2.decode(""), args, 0xffffffff.toInt())
        // The default of 256 is also the last value that create stores.
        val scale = getFloat(StringDecoder2.decode(""), args, 256f)
        // Uniform type codes: 24 for four-component colors, 21 for single values
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color2))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color3))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color4))
        program.add(StringDecoder2.decode(""), 21, scale)
    }

    companion object {
        val TAG: String = FourCornerGradientGL::class.java.toString()

        /**
         * Generated once for the class; instances never get their own id.
         */
        internal var uid = GLUtilities.generateUid()
        /**
         * Stores the four colors first, then fixed values around the angle; the angle is stored
         * exactly as passed, with no unit conversion here.
         */
        fun create(color1: Int, color2: Int, color3: Int, color4: Int, angle: Float): Filter {
            val result = FourCornerGradientGL()
            result.setArg(StringDecoder2.decode(""), color1)
            result.setArg(StringDecoder2.decode(""), color2)
            result.setArg(StringDecoder2.decode(""), color3)
            result.setArg(StringDecoder2.decode(""), color4)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 0f)
            result.setArg(StringDecoder2.decode(""), 1f)
            result.setArg(StringDecoder2.decode(""), angle)
            result.setArg(StringDecoder2.decode(""), 1f)
            result.setArg(StringDecoder2.decode(""), 256f)
            return result
        }
    }
}
