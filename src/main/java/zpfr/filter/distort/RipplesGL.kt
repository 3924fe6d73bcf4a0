/*
 * Configures a GPU distortion filter by reading three floats from the argument map and uploading
 * them unchanged to its shader program. Their defaults are 0, defaultIntensity and 20. All
 * instances share one program uid per class. The companion create builds a filter from a source, a
 * count and five values wrapped in Constant.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class RipplesGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }
    override fun isIntensityBlendable(): Boolean
        = true

    /**
     * Ignores args and returns the class-wide uid, so every instance uses the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val p = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val a = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val d = Filter.getFloat(StringDecoder2.decode(""), args, 20f)

        // All three values are passed through as read, with no scaling, squaring or inversion
        // applied.
        program.add(StringDecoder2.decode(""), 21, p)
        program.add(StringDecoder2.decode(""), 21, a)
        program.add(StringDecoder2.decode(""), 21, d)
    }

    public override fun copy(): Filter {
        val copy = RipplesGL()
        copyChildren(copy)
        return copy
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = RipplesGL::class.java.toString()
        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float, dampening: Float): Filter {
            val filter = RipplesGL()
            filter.setArg(StringDecoder2.decode(""), source)
            // The count goes in as a plain Float, while the other five caller values are each
            // wrapped in Constant.
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), Constant(tx))
            filter.setArg(StringDecoder2.decode(""), Constant(ty))
            filter.setArg(StringDecoder2.decode(""), Constant(intensity))
            filter.setArg(StringDecoder2.decode(""), Constant(dampening))
            return filter
        }
    }
}
