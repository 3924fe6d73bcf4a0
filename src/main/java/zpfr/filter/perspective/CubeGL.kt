/*
 * Fills a GL program for a cube view of an image. completeProgram adds a model matrix and its
 * inverse from translation, yaw, pitch and zoom, then three floats, an integer mode and three
 * colours. Two of the floats are sent as 100 minus twice the value read. create returns an
 * instance set to DOUBLE_PLANE, with Constant geometry values, two raw Doubles and grey, black and
 * grey colours.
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

class CubeGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun getName() = StringDecoder2.decode("")
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun copy(): Filter {
        return CubeGL().also { copyChildren(it) }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = getFloat(StringDecoder2.decode(""), args, 0f)

        val yaw = getFloat(StringDecoder2.decode(""), args, 0f)

        val pitch = getFloat(StringDecoder2.decode(""), args, 0f)

        val zoom = getFloat(StringDecoder2.decode(""), args, 1f)

        val roll = getFloat(StringDecoder2.decode(""), args, 0f)

        // Model transform: move back by the zoom, then turn by yaw and pitch
        val transform = Matrix4f()

        // Right-multiplied, so the product is T·Ry·Rx: a point is pitched, then yawed, then moved,
        // with default zoom 1 giving z offset -1.
        transform.translate(tx, ty, -zoom)

        // One unit means 60 degrees, so yaw 0.5 turns 30° about y and pitch -0.5 turns 30° about
        // x.
        transform.rotate(60f * yaw, 0f, 1f, 0f)
        transform.rotate(-60f * pitch, 1f, 0f, 0f)

        // The copy keeps the inversion from touching transform, whose array is sent first.
        val inverse = Matrix4f(transform.array)
        inverse.inverse()
        val mat = transform.array
        program.add(StringDecoder2.decode(""), 34, mat)

        if (supplyInverseModelTransform()) {
            val mat1 = inverse.array
            program.add(StringDecoder2.decode(""), 34, mat1)
        }

        // This one goes to the program unchanged, and defaults to 0 when missing.
        val blend = getFloat(StringDecoder2.decode(""), args, 0f)

        program.add(StringDecoder2.decode(""), 21, blend)

        val blend_amount = getFloat(StringDecoder2.decode(""), args, 0f)
        // Sent as 100 - 2·amount: the default 0 gives 100, 10 gives 80, 35 gives 30, 50 gives 0,
        // and anything above 50 goes negative.
        program.add(StringDecoder2.decode(""), 21, 100f - 2f * blend_amount)

        val blend_amount1 = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, 100f - 2f * blend_amount1)

        val mode = getString(StringDecoder2.decode(""), args, Constants.DOUBLE_PLANE)
        // Missing or DOUBLE_PLANE gives 1, BOX_MAP gives 2, and any other string gives 0.
        val modeID = if (mode == Constants.DOUBLE_PLANE) 1 else if (mode == Constants.BOX_MAP) 2 else 0
        program.add(StringDecoder2.decode(""), 10, modeID)

        // All three colours default to Color.GRAY when missing; each becomes four floats sent with
        // code 24.
        val color0 = getInt(StringDecoder2.decode(""), args, Color.GRAY)
        program.add(StringDecoder2.decode(""), 24, color0.colorToFloat4())

        val color1 = getInt(StringDecoder2.decode(""), args, Color.GRAY)
        program.add(StringDecoder2.decode(""), 24, color1.colorToFloat4())

        val color2 = getInt(StringDecoder2.decode(""), args, Color.GRAY)
        program.add(StringDecoder2.decode(""), 24, color2.colorToFloat4())
    }

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    companion object {
        val TAG = CubeGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float): Filter {
            // Sets the source, the DOUBLE_PLANE mode string and eleven Constant values, of which
            // only rx, ry and scale come from the caller.
            val parent = CubeGL()
            parent.setArg(StringDecoder2.decode(""), source)
            parent.setArg(StringDecoder2.decode(""), Constants.DOUBLE_PLANE)
            parent.setArg(StringDecoder2.decode(""), Constant(1f))
            parent.setArg(StringDecoder2.decode(""), Constant(rx))
            parent.setArg(StringDecoder2.decode(""), Constant(ry))

            parent.setArg(StringDecoder2.decode(""), Constant(0f))
            parent.setArg(StringDecoder2.decode(""), Constant(0f))

            parent.setArg(StringDecoder2.decode(""), Constant(0f))

            parent.setArg(StringDecoder2.decode(""), Constant(scale))

            parent.setArg(StringDecoder2.decode(""), Constant(0f))

            parent.setArg(StringDecoder2.decode(""), Constant(0f))
            parent.setArg(StringDecoder2.decode(""), Constant(0f))

            parent.setArg(StringDecoder2.decode(""), 1)
            // The Int 1 and these Doubles 10.0 and 35.0 are passed raw, not wrapped in Constant.
            parent.setArg(StringDecoder2.decode(""), 10.0)
            parent.setArg(StringDecoder2.decode(""), 35.0)

            parent.setArg(StringDecoder2.decode(""), Color.GRAY)
            parent.setArg(StringDecoder2.decode(""), Color.BLACK)
            parent.setArg(StringDecoder2.decode(""), Color.GRAY)
            return parent
        }
    }
}
