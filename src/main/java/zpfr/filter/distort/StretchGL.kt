/*
 * Creates a GPU stretch distortion filter node. create records a source filter plus scale,
 * offsets, intensity and dampening as Constant arguments. completeProgram later converts two of
 * the stored arguments into float uniforms. The program id is class-wide, so it is the same for
 * every instance and argument set.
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

class StretchGL : ImageGeomTransformGL() {

    companion object {

        /**
         * Set once per class load, and getProgramUid ignores its args and always returns this
         * value.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = StretchGL::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter?,
            tx: Float,
            ty: Float,
            scale: Float,
            intensity: Float,
            dampening: Float
        ): Filter {
            // Six arguments are set in a fixed order: first the nullable source, then five
            // numbers, each wrapped in Constant.
            return StretchGL().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), Constant(scale))
                setArg(StringDecoder2.decode(""), Constant(tx))
                setArg(StringDecoder2.decode(""), Constant(ty))
                setArg(StringDecoder2.decode(""), Constant(intensity))
                setArg(StringDecoder2.decode(""), Constant(dampening))
            }
        }
    }

    override fun getName() = StringDecoder2.decode("")

    override fun getProgramFileName() = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // When an argument is absent, the first value becomes 0 and the second takes the inherited
        // defaultIntensity.
        val mode = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        program.add(StringDecoder2.decode(""), 21, mode)
        program.add(StringDecoder2.decode(""), 21, intensity)
    }

    override fun supplyInverseModelTransform() = true
    override fun isIntensityBlendable() = true

    /**
     * Copying starts from a new StretchGL, which is passed to copyChildren on this object.
     */
    override fun copy(): Filter = StretchGL().also(::copyChildren)
}
