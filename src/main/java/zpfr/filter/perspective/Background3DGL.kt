/*
 * Fills a GL program for a 3D background around an image. completeProgram adds a model matrix and
 * its inverse, built from translation, yaw, pitch and zoom, then an integer mode and a colour.
 * create returns an instance with its source, a mode string, Constant geometry values and a
 * half-transparent black colour.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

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
import zpfr.filter.colorToFloat4
import zpfr.filter.constants.Constants

class Background3DGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun getName() = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = getFloat(StringDecoder2.decode(""), args, 0f)

        val yaw = getFloat(StringDecoder2.decode(""), args, 0f)

        val pitch = getFloat(StringDecoder2.decode(""), args, 0f)

        val zoom = getFloat(StringDecoder2.decode(""), args, 1f)

        val roll = getFloat(StringDecoder2.decode(""), args, 0f)

        // Model transform: move back by the zoom, then turn by yaw and pitch
        val transform = Matrix4f()

        // Each call multiplies on the right, so the product is T·Ry·Rx and points are pitched
        // before they are yawed and moved.
        transform.translate(tx, ty, -zoom)

        // Scaled by 60 degrees per unit, so yaw 1 turns 60° about y and pitch 1 turns -60° about
        // x.
        transform.rotate(60f * yaw, 0f, 1f, 0f)
        transform.rotate(-60f * pitch, 1f, 0f, 0f)

        // Copied before inverting so the forward array sent below stays unchanged.
        val inverse = Matrix4f(transform.array)
        inverse.inverse()
        val mat = transform.array
        program.add(StringDecoder2.decode(""), 34, mat)

        if (supplyInverseModelTransform()) {
            val mat1 = inverse.array
            program.add(StringDecoder2.decode(""), 34, mat1)
        }

        val mode = getString(StringDecoder2.decode(""), args, Constants.DOUBLE_PLANE)
        // An absent mode defaults to DOUBLE_PLANE, giving 1; BOX_MAP gives 2, and any other string
        // gives 0, which is sent with code 10.
        val modeID = if (mode == Constants.DOUBLE_PLANE) 1 else if (mode == Constants.BOX_MAP) 2 else 0
        program.add(StringDecoder2.decode(""), 10, modeID)

        // Defaults to fully transparent black, and colorToFloat4 turns the packed Int into the
        // four floats sent with code 24.
        val transparent_color = getInt(StringDecoder2.decode(""), args, Color.argb(0, 0, 0, 0))
        program.add(StringDecoder2.decode(""), 24, transparent_color.colorToFloat4())
    }

    override fun copy(): Filter {
        return Background3DGL().also { copyChildren(it) }
    }

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    /**
     * Ignores args: every instance uses the single uid made when the companion loads.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    companion object {
        val TAG = Background3DGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, mode: String, rx: Float, ry: Float, scale: Float): Filter {
            // The mode and the last two values are passed raw, not wrapped in Constant;
            // Color.argb(128, 0, 0, 0) is black at alpha 128 of 255.
            return Background3DGL().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), mode)
                setArg(StringDecoder2.decode(""), Constant(1f))
                setArg(StringDecoder2.decode(""), Constant(rx))
                setArg(StringDecoder2.decode(""), Constant(ry))

                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))

                setArg(StringDecoder2.decode(""), Constant(0f))

                setArg(StringDecoder2.decode(""), Constant(scale))

                setArg(StringDecoder2.decode(""), Constant(0f))

                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))

                setArg(StringDecoder2.decode(""), 1)
                setArg(StringDecoder2.decode(""), Color.argb(128, 0, 0, 0))
            }
        }
    }
}
