/*
 * Configures a GPU geometry-transform filter. The create factory stores a source filter and five
 * Constant-wrapped numbers under decoded keys. At render time completeProgram reads two float
 * arguments and adds them to the shader program. Every instance reports the same program id, the
 * class-wide uid, whatever its arguments.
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

class CircleInversionGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Ignores args and returns the class-wide uid, so all instances share one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Starts from a fresh instance with no arguments and relies on copyChildren to carry this
     * filter's children over.
     */
    override fun copy(): Filter {
        val other = CircleInversionGL()
        copyChildren(other)
        return other
    }

    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float)
    {
        // The first value falls back to 0 when absent and the second to getDefaultIntensity().
        // Both are added to the program tagged with 21, like every program value in these files.
        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val intensity = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        program.add(StringDecoder2.decode(""), 21, tx)
        program.add(StringDecoder2.decode(""), 21, intensity)
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = CircleInversionGL::class.java.toString()

        /**
         * Stores source first, then scale, tx, ty, intensity and dampening, each number wrapped in
         * Constant, under six decoded keys. No range checks are made on the values.
         */
        @JvmStatic fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float) : Filter{
            val circleInvGL = CircleInversionGL()
            circleInvGL.setArg(StringDecoder2.decode(""), source)
            circleInvGL.setArg(StringDecoder2.decode(""), Constant(scale))
            circleInvGL.setArg(StringDecoder2.decode(""), Constant(tx))
            circleInvGL.setArg(StringDecoder2.decode(""), Constant(ty))
            circleInvGL.setArg(StringDecoder2.decode(""), Constant(intensity))
            circleInvGL.setArg(StringDecoder2.decode(""), Constant(dampening))
            return circleInvGL
        }
    }
}
