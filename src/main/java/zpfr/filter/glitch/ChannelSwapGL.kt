/*
 * Builds a per-pixel GL filter node from a source filter and a mode, with one further argument
 * fixed at 100. completeProgram appends only two floats, one falling back to 0 and one to the
 * default intensity. The uid is generated once per class and returned for every input, so all
 * instances share one program.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class ChannelSwapGL : ImagePerPixelTransformGL() {

    companion object {

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source : Filter, mode: Float): Filter {
            val r = ChannelSwapGL()

            r.setArg(StringDecoder2.decode(""), source)
            r.setArg(StringDecoder2.decode(""), mode)
            // Fixed at 100 whatever the caller passes.
            r.setArg(StringDecoder2.decode(""), 100f)

            r.initLocusFields()
            return r
        }

        val TAG: String = ChannelSwapGL::class.java.toString()
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, inArgs: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Appended in this order: the float with fallback 0 first, then the intensity value.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), inArgs, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), inArgs, getDefaultIntensity()))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * The copy is filled by copyChildren alone, not by create.
     */
    override fun copy(): Filter {
        val c = ChannelSwapGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(inputArgs: HashMap<String, Value>): Long {
        return uid
    }

}
