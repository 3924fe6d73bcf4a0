/*
 * Feeds a ripple-with-dispersion shader to the ImageGeomTransformGL base class. Most hooks return
 * fixed answers: a name, a shader file name, a class-wide program uid, and true for the
 * inverse-transform and intensity-blend flags. completeProgram is where arguments enter: it reads
 * four floats from the argument map, falling back to defaults, and adds each to the program.
 * create assembles an instance holding the source, a count and six Constant settings.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class RipplesWithDispersion : ImageGeomTransformGL() {


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args:HashMap<String, Value>,
                                        outWidth:Float, outHeight:Float) {

        // Defaults when an argument is absent: 0 here, defaultIntensity for intensity, 20 for the
        // third value.
        val wave_x = getFloat(StringDecoder2.decode(""), args, 0f)
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val dmp = getFloat(StringDecoder2.decode(""), args, 20f)
        program.add(StringDecoder2.decode(""), 21, wave_x)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, dmp)


        // Falls back to defaultIntensity, the same default intensity uses, so without either
        // argument both uniforms carry equal values.
        val wave_width = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, wave_width)

    }

    override fun copy(): Filter {
        val mf = RipplesWithDispersion()
        copyChildren(mf)
        return mf
    }

    /**
     * Ignores args, so every argument set maps to the single uid generated for the class.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {

        internal var uid = GLUtilities.generateUid()
        val TAG = RipplesWithDispersion::class.java.toString()

        @JvmStatic
        fun create(source: Filter,
                   tx: Float, ty: Float,
                   scale: Float,
                   count: Float,
                   intensity: Float,
                   dampening: Float,
                   dispersion: Float): Filter {
            val mf = RipplesWithDispersion()
            mf.setArg(StringDecoder2.decode(""), source)
            // count is stored as a plain Float, while the values after it are wrapped in Constant.
            mf.setArg(StringDecoder2.decode(""), count)

            mf.setArg(StringDecoder2.decode(""), Constant(scale))
            mf.setArg(StringDecoder2.decode(""), Constant(tx))
            mf.setArg(StringDecoder2.decode(""), Constant(ty))
            mf.setArg(StringDecoder2.decode(""), Constant(intensity))
            mf.setArg(StringDecoder2.decode(""), Constant(dampening))
            mf.setArg(StringDecoder2.decode(""), Constant(dispersion))
            return mf
        }
    }

}
