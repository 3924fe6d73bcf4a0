/*
 * Builds a geometric GL filter node from a source filter, an intensity and an x/y pair, plus a
 * final argument fixed at 1. completeProgram appends a single float with fallback 0. The node
 * reports itself as intensity-blendable and returns true from doInverseModelTransform. One uid per
 * class is shared by all instances.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ChromaOffsetGL : ImageGeomTransformGL() {

    companion object {

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source : Filter, intensity: Float, tx: Float, ty: Float): Filter {
            val r = ChromaOffsetGL()
            r.setArg(StringDecoder2.decode(""), source)
            r.setArg(StringDecoder2.decode(""), intensity)
            r.setArg(StringDecoder2.decode(""), tx)
            r.setArg(StringDecoder2.decode(""), ty)
            // Always set to 1; create takes no parameter for it.
            r.setArg(StringDecoder2.decode(""), 1f)
            r.initLocusFields()
            return r
        }

        val TAG: String = ChromaOffsetGL::class.java.toString()
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, inArgs: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Only this one value is appended, so the fallback 0 applies whenever the map lacks it.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), inArgs, 0f))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter {
        val c = ChromaOffsetGL()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Same uid for every inputArgs, so all instances reuse one program.
     */
    override fun getProgramUid(inputArgs: HashMap<String, Value>): Long {
        return uid
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

}
