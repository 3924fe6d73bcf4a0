/*
 * Passes five floats from args to a per-pixel GL program: a hue, an input and output saturation, a
 * hardness and a tolerance. completeProgram reads each with a default of 0 and adds it to the
 * program right after reading it, always in the same sequence. create stores the same values as
 * args, and getProgramUid returns one id for every instance and args map.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class PerHueSaturationGL : ImagePerPixelTransformGL() {

    override fun getName() = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // Every read here defaults to 0, so with no args set the program receives zero for hue,
        // both saturations, hardness and tolerance.
        val hue             = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hue)

        val saturationIn    = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturationIn)

        val saturationOut   = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturationOut)

        val hardness        = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hardness)

        val tolerance       = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, tolerance)

    }

    override fun copy(): Filter {
        return PerHueSaturationGL().also { copyChildren(it) }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * It is generated once for the class, so all PerHueSaturationGL instances share one
         * program id.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = PerHueSaturationGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, hue: Float, saturationIn: Float, saturationOut: Float, tolerance: Float, hardness: Float): Filter {
            val g = PerHueSaturationGL()
            // Hardness is stored before tolerance, matching the order completeProgram reads them
            // rather than the order of the parameters.
            g.setArg(StringDecoder2.decode(""), source)
            g.setArg(StringDecoder2.decode(""), hue)
            g.setArg(StringDecoder2.decode(""), saturationIn)
            g.setArg(StringDecoder2.decode(""), saturationOut)
            g.setArg(StringDecoder2.decode(""), hardness)
            g.setArg(StringDecoder2.decode(""), tolerance)
            return g
        }
    }

}
