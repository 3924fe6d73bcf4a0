/*
 * Supplies parameters to a GL program for a height-map render without the shadow texture or light
 * inputs. completeProgram passes two scalars, then a model matrix built from position and rotation
 * arguments, then that matrix's inverse. Missing arguments fall back to defaults. The companion's
 * create builds an instance with a source filter, a fixed list of constants and a dampening value.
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

public class HeightMapTransparentGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // defaultIntensity comes from the base class and is used only when the argument is
        // missing.
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0.0f))

        val posX: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val posY: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val rotX: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val rotY: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val posZ: Float = getFloat(StringDecoder2.decode(""), args, 1f)
        val scl: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)

        // Each call post-multiplies, giving M = T·Ry·Rx, so rotation happens before translation. A
        // rotX of 1 becomes -60° about X.
        val matModel: Matrix4f = Matrix4f()
        matModel.translate(posX, posY, -posZ)
        matModel.rotate(60f * rotY, 0f, 1f, 0f)
        matModel.rotate(-60f * rotX, 1f, 0f, 0f)

        // The inverse is built from the finished model matrix, so these lines must stay after the
        // translate and rotate calls.
        val matModelInverse: Matrix4f = Matrix4f(matModel.array)
        matModelInverse.inverse()

        program.add(StringDecoder2.decode(""), 34, matModel.array)

        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, matModelInverse.array)
        }
    }

    override fun copy(): Filter {
        val result: HeightMapTransparentGL = HeightMapTransparentGL()
        copyChildren(result)
        return result
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The value is one id for the whole class, whatever the args hold.
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    public override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        /**
         * The id is generated once per class, so this class and the shadowed variant get separate
         * ids.
         */
        internal var uid: Long = GLUtilities.generateUid()
        val TAG:String = HeightMapTransparentGL::class.java.toString()
        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float, dampening: Float) : Filter {
            val result: HeightMapTransparentGL = HeightMapTransparentGL()
            result.setArg(StringDecoder2.decode(""), source)
            result.setArg(StringDecoder2.decode(""), Constant(1f))
            result.setArg(StringDecoder2.decode(""), Constant(rx))
            result.setArg(StringDecoder2.decode(""), Constant(ry))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(scale))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), Constant(intensity))
            result.setArg(StringDecoder2.decode(""), dampening)
            return result
        }
    }
}
