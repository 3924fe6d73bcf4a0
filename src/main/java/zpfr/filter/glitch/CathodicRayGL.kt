/*
 * Configures a GL geometry-transform filter whose shader takes two float uniforms. create() stores
 * the source plus intensity, balance, a tx/ty offset and a constant 1f, then calls
 * initLocusFields. completeProgram reads two float arguments, each defaulting to 0, and adds them
 * to the program. The program id is the companion uid shared by every instance.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import java.util.HashMap

class CathodicRayGL : ImageGeomTransformGL() {
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean = true
    override fun doInverseModelTransform() = true

    // 21 is the uniform type code for a single float
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Only two float arguments reach the shader here, each replaced by 0f when unset, so at
        // most two of the six values stored by create() are read in this method.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    }

    override fun copy(): Filter {
        val f = CathodicRayGL()
        copyChildren(f)
        return f
    }

    companion object {
        val TAG: String = CathodicRayGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, balance: Float,
                   tx: Float, ty: Float): Filter {
            val f = CathodicRayGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), intensity)
            f.setArg(StringDecoder2.decode(""), balance)
            f.setArg(StringDecoder2.decode(""), tx)
            f.setArg(StringDecoder2.decode(""), ty)
            // The last argument is fixed at 1f rather than taken from a parameter.
            f.setArg(StringDecoder2.decode(""), 1f)
            f.initLocusFields()
            return f
        }
    }

}
