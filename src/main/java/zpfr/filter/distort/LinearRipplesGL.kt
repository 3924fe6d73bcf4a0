/*
 * Sets up a GPU distortion filter. It reads an angle, a scale and an intensity from the argument
 * map and hands them to the shader program as three values. The angle is turned into a tangent and
 * the scale is inverted against 100. All instances share one program uid per class. The companion
 * create builds a ready filter by setting a source and a run of caller-given and fixed arguments.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.math.tan
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class LinearRipplesGL : ImageGeomTransformGL() {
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
     * Returns the class-wide uid whatever the arguments are, so every instance maps to the same
     * program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val angle = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // at a right angle or above the tangent is replaced by a large constant
        val perspective1 = if (angle < 1.5707964f) tan(angle) else 100000
        // Defaults to 100, which the inversion below turns into an upload of 0; a scale of 80
        // uploads 20.
        val scale = Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, 100f - scale)
        program.add(StringDecoder2.decode(""), 21, perspective1)
    }

    public override fun copy(): Filter {
        val copy = LinearRipplesGL()
        copyChildren(copy)
        return copy
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = LinearRipplesGL::class.java.toString()
        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float, perspective: Float): Filter {
            val filter = LinearRipplesGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), Constant(tx))
            filter.setArg(StringDecoder2.decode(""), Constant(ty.toFloat()))
            filter.setArg(StringDecoder2.decode(""), perspective)
            filter.setArg(StringDecoder2.decode(""), Constant(intensity))
            filter.setArg(StringDecoder2.decode(""), 100f)
            return filter
        }
    }
}
