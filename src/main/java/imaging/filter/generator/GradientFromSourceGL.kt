/*
 * Sets up a GL filter by reading values from the filter's argument map and loading them into a
 * shader program. completeProgram reads one color, one threshold and three more floats, using a
 * fallback for any that are missing. It converts the color to a float array and hands each value
 * to the program. The create factory fills the map in advance with a source Filter, fixed values
 * and the caller's scale and angle. Every instance shares one program uid held in the companion
 * object.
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

class GradientFromSourceGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String {
        return StringDecoder.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight:  Float) {
        // A missing argument falls back to the default given here, so completeProgram also works
        // on an instance built without create. The color int is expanded into the array sent below
        // by colorToFloat4.
        val color: Int = Filter.getInt(StringDecoder.decode(""),    args, -0x777778)
        val threshold: Float = Filter.getFloat(StringDecoder.decode(""),   args, 256.0f)

        val color1: FloatArray = colorToFloat4(color)


        program.add(StringDecoder.decode(""),    24,     color1)

        program.add(StringDecoder.decode(""),   21,          threshold)

        // Each of these three trailing floats falls back to 0.0f when it is absent from args.
        program.add(StringDecoder.decode(""), 21, Filter.getFloat(StringDecoder.decode(""), args, 0.0f))
        program.add(StringDecoder.decode(""), 21, Filter.getFloat(StringDecoder.decode(""), args, 0.0f))
        program.add(StringDecoder.decode(""), 21, Filter.getFloat(StringDecoder.decode(""), args, 0.0f))

    }

    /**
     * The class declares no instance fields, so the copy holds only what copyChildren transfers
     * into it.
     */
    override fun copy(): Filter {
        val f = GradientFromSourceGL()
        copyChildren(f)
        return f
    }


    override fun getName(): String {
        return StringDecoder.decode("")
    }



    override fun isIntensityBlendable(): Boolean = true

    /**
     * args is ignored here, so every instance, whatever its arguments, reports the one uid from
     * the companion object.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }



    override fun requiresSourceBitmap(): Boolean { return false}



    companion object {

        val TAG = GradientFromSourceGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, angle: Float, scale: Float) : Filter {
            val f = GradientFromSourceGL()
            f.setArg(StringDecoder.decode(""), source)

            f.setArg(StringDecoder.decode(""),                100.0f)
            f.setArg(StringDecoder.decode(""),                 0.0f)
            f.setArg(StringDecoder.decode(""),               0.0f)
            f.setArg(StringDecoder.decode(""),              0.0f)

            f.setArg(StringDecoder.decode(""),              scale)
            f.setArg(StringDecoder.decode(""),              angle)
            f.setArg(StringDecoder.decode(""),                 0.0f)
            f.setArg(StringDecoder.decode(""),                 0.0f)

            f.setArg(StringDecoder.decode(""),              scale)
            f.setArg(StringDecoder.decode(""),              angle)
            f.setArg(StringDecoder.decode(""),                 1.0f)
            f.setArg(StringDecoder.decode(""),                 256f)

            f.setArg(StringDecoder.decode(""),                 0.0f)
            return f
        }

    }
}
