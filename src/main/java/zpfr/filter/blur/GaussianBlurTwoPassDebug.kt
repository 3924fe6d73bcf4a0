/*
 * Defines a filter that draws its source through a GL program and, before drawing, passes one
 * float argument into that program with type code 21, defaulting to 0f when absent. The companion
 * factory builds an instance with a source filter and an intensity stored as arguments. Every
 * instance reports the same program uid, held in the companion.
 */
package zpfr.filter.blur

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GaussianBlurTwoPassDebug : ImageGeomTransformGL() {

    /**
     * Ignores args and returns the companion uid, so all instances report one id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long
    {
        return uid
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter
    {
        val filter = GaussianBlurTwoPassDebug()
        // The new instance starts with no arguments of its own; only copyChildren carries state
        // over, since nothing else is set here.
        copyChildren(filter)
        return filter
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0f))
    }

    companion object {
        /**
         * Generated once when the companion loads; being a var, reassigning it changes the uid
         * every instance returns.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = GaussianBlurTwoPassDebug::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float): Filter {
            val debug = GaussianBlurTwoPassDebug()
            // Source and intensity are kept as arguments, so evaluation later reads them from args
            // rather than from fields.
            debug.setArg(StringDecoder2.decode(""), source)
            debug.setArg(StringDecoder2.decode(""), intensity)
            return debug
        }
    }

}
