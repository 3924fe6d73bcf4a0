/*
 * Configures the shader program for a cube drawn over a source image. completeProgram first
 * uploads two float arguments, the first defaulting to getDefaultIntensity and the second to 0. It
 * then builds a model matrix from offset, rotation and distance arguments and uploads it together
 * with its inverse. create fills a new instance with the source, rx, ry, scale and intensity plus
 * fixed defaults. Every instance shares one program uid.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class StatisticalCubeGL : ImageGeomTransformGL() {
    override fun getName(): String
        {
            return StringDecoder2.decode("")
        }

    override fun getProgramFileName(): String
        =
            StringDecoder2.decode("")


    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // When the argument is missing, the value falls back to the filter's default intensity
        // instead of zero.
        var value = getDefaultIntensity()
        value = getFloat(StringDecoder2.decode(""), args,value)
        program.add(StringDecoder2.decode(""), 21, value)
        value = getFloat(StringDecoder2.decode(""), args,0f)
        program.add(StringDecoder2.decode(""), 21, value)

        
        // The matrix is built as in SpheresGL, but distance defaults to 1. A point rotates about X
        // by -rotY * 60 degrees, then about Y by rotX * 60 degrees, then shifts by (dx, dy,
        // -distance); e.g. rotY 0.5 tilts it -30 degrees about X.
        val dx = getFloat(StringDecoder2.decode(""), args, 0f)
        val dy = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotX = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotY = getFloat(StringDecoder2.decode(""), args, 0f)
        val distance = getFloat(StringDecoder2.decode(""), args, 1f)
        val angle = getFloat(StringDecoder2.decode(""), args, 0f)
        val mat = Matrix4f()
        mat.translate(dx, dy, -distance)
        mat.rotate(rotX * 60.0f, 0f, 1f, 0f)
        mat.rotate(-rotY * 60.0f, 1f, 0f, 0f)
        // The inverse is computed on a copy so mat still holds the forward transform when it is
        // uploaded.
        val invMat = Matrix4f(mat.getArray())
        invMat.inverse()
        program.add(StringDecoder2.decode(""), 34, mat.getArray())

        // supplyInverseModelTransform returns true in this class, so both matrices are uploaded on
        // every call.
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, invMat.getArray())
        }

    }

    override fun copy(): Filter {
        val ret = StatisticalCubeGL()
        copyChildren(ret)
        return ret
    }



    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return  true
    }

    companion object {
        /**
         * Generated once when the class is loaded and returned by getProgramUid for every args
         * map.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG: String = StatisticalCubeGL::class.java.toString()

        /**
         * rx, ry, scale and intensity are each wrapped in Constant and placed among fixed 1 and 0
         * defaults. The source filter goes first, and each value lands in the argument slot named
         * by its setArg call.
         */
        @JvmStatic fun create(
            source: Filter, rx: Float, ry: Float, scale: Float,
            intensity: Float
        ): Filter {
            val ret = StatisticalCubeGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), Constant(1.0f))
            ret.setArg(StringDecoder2.decode(""), Constant(rx))
            ret.setArg(StringDecoder2.decode(""), Constant(ry))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(scale))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            ret.setArg(StringDecoder2.decode(""), Constant(intensity))
            ret.setArg(StringDecoder2.decode(""), Constant(0f))
            return ret
        }
    }
}
