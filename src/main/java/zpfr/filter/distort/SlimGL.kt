/*
 * Feeds a slim shader to the ImageGeomTransformGL base class from two arguments. completeProgram
 * reads an outer radius (default 0) and an intensity (default defaultIntensity) from the argument
 * map and adds both to the program as floats. The remaining hooks return a fixed name, shader file
 * name, class-wide uid and true flags, and create stores the source plus six Constant settings.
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

class SlimGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float) {

        val outer_radius = getFloat(StringDecoder2.decode(""), args, 0f)
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, outer_radius)
        program.add(StringDecoder2.decode(""), 21, intensity)
    }


    override fun copy(): Filter {
        val mf = SlimGL()
        copyChildren(mf)
        return mf
    }


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Returns the uid generated once for the class, whatever args contains.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = SlimGL::class.java.toString()


        fun create(source: Filter,
                   tx: Float,
                   ty: Float,
                   scale: Float, intensity: Float, dampening: Float): Filter {
            // Each numeric parameter is wrapped in a Constant, and source is stored as given.
            val mf = SlimGL()
            mf.setArg(StringDecoder2.decode(""), source)
            mf.setArg(StringDecoder2.decode(""), Constant(scale))
            mf.setArg(StringDecoder2.decode(""), Constant(tx))
            mf.setArg(StringDecoder2.decode(""), Constant(ty))
            mf.setArg(StringDecoder2.decode(""), Constant(ty))
            mf.setArg(StringDecoder2.decode(""), Constant(intensity))
            mf.setArg(StringDecoder2.decode(""), Constant(dampening))
            return mf
        }
    }
}
