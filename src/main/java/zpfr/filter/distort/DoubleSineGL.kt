/*
 * Configures a GPU geometry-transform filter driven by two floats. At render time completeProgram
 * reads a phase, defaulting to 0, and a scale, defaulting to getDefaultIntensity(), and adds both
 * to the shader program. The create factory records a source filter and five Constant-wrapped
 * numbers under decoded keys. Every instance shares the single class-wide program uid.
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

/** an OpenGL implementation of DoubleSine  */
class DoubleSineGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * args is ignored, so changing arguments never changes the program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Returns a bare instance and lets copyChildren move the children across; no arguments are set
     * directly here.
     */
    override fun copy(): Filter {
        val other = DoubleSineGL()
        copyChildren(other)
        return other
    }

    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float)
    {
        val phase = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        program.add(StringDecoder2.decode(""), 21, phase)
        program.add(StringDecoder2.decode(""), 21, scale)
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = DoubleSineGL::class.java.toString()

        /** @param source - the filter to adjust
         * @return the new DoubleSineGL object
         */
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, dampening: Float): Filter {
            // The storage order is source, scale, tx, ty, intensity, dampening, the same as
            // CircleInversionGL.create with its identical parameter list.
            val gl = DoubleSineGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), Constant(scale))
            gl.setArg(StringDecoder2.decode(""), Constant(tx))
            gl.setArg(StringDecoder2.decode(""), Constant(ty))
            gl.setArg(StringDecoder2.decode(""), Constant(intensity))
            gl.setArg(StringDecoder2.decode(""), Constant(dampening))
            return gl
        }
    }

}
