/*
 * Sets up a GL filter that reads two colors and a threshold from its argument map and loads them
 * into a shader program. The two colors are converted to float arrays before they are added. If an
 * argument is missing, completeProgram uses a default instead. The create overloads store both
 * colors, the angle, an optional scale and fixed values in advance, and the one-scale-free
 * overload simply uses 1.0f. Program identity comes from a single uid in the companion object,
 * shared by all instances.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class LinearGradientGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String {
        return StringDecoder.decode("")
    }



    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float) {
        // If no colors are set, the defaults -0x1000000 and -0x1 are used. Each color goes through
        // colorToFloat4 on its own, and the two arrays are added in the same order they were read.
        val color1:    Int   = Filter.getInt(StringDecoder.decode(""),    args, -0x1000000)
        val color2:    Int   = Filter.getInt(StringDecoder.decode(""),    args, -0x1)
        // If the argument is absent, the threshold falls back to 256.0f. create also writes 256f
        // among the arguments it sets.
        val threshold: Float = Filter.getFloat(StringDecoder.decode(""),   args, 256.0f)

        val color1V3: FloatArray = colorToFloat4(color1)
        val color2V3: FloatArray = colorToFloat4(color2)

        program.add(StringDecoder.decode(""),    24,     color1V3)
        program.add(StringDecoder.decode(""),    24,     color2V3)

        program.add(StringDecoder.decode(""),   21,          threshold)
    }

    override fun copy(): Filter {
        val f = LinearGradientGL()
        copyChildren(f)
        return f
    }

    override fun getName(): String {
        return StringDecoder.decode("")
    }



    override fun isIntensityBlendable(): Boolean = true
    /**
     * args is not consulted, so two instances with different colors still report the same program
     * uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }


    /**
     * The filter reports that it needs no source bitmap.
     */
    override fun requiresSourceBitmap(): Boolean { return false}


    companion object {

        /**
         * Class.toString adds a "class " prefix, so this yields "class
         * imaging.filter.generator.LinearGradientGL" rather than the bare name.
         */
        val TAG = LinearGradientGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float) : Filter {
            val f = LinearGradientGL()
            f.setArg(StringDecoder.decode(""),     color1)
            f.setArg(StringDecoder.decode(""),     color2)

            f.setArg(StringDecoder.decode(""),                0.0f)
            f.setArg(StringDecoder.decode(""),                 0.0f)

            f.setArg(StringDecoder.decode(""),              1.0f)
            f.setArg(StringDecoder.decode(""),              angle)
            f.setArg(StringDecoder.decode(""),                 1.0f)
            f.setArg(StringDecoder.decode(""),                 256f)
            return f
        }

        @JvmStatic
        fun create(color1: Int, color2: Int, angle: Float, scale: Float) : Filter {
            val f = LinearGradientGL()
            f.setArg(StringDecoder.decode(""),     color1)
            f.setArg(StringDecoder.decode(""),     color2)

            f.setArg(StringDecoder.decode(""),                0.0f)
            f.setArg(StringDecoder.decode(""),                 0.0f)

            f.setArg(StringDecoder.decode(""),              scale)
            f.setArg(StringDecoder.decode(""),              angle)
            f.setArg(StringDecoder.decode(""),                 1.0f)
            f.setArg(StringDecoder.decode(""),                 256f)
            return f
        }
    }

}
