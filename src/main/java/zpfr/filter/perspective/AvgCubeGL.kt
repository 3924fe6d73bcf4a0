/*
 * Sets up a GL program for a perspective transform of an image. completeProgram reads values from
 * args and adds them to the program: two floats first, then a model matrix and its inverse, built
 * from the translation, yaw, pitch and zoom values. create builds a ready instance from a source
 * and a fixed set of Constant arguments.
 */
package zpfr.filter.perspective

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

class AvgCubeGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun getName() = StringDecoder2.decode("")
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun copy(): Filter {
        return AvgCubeGL().also { copyChildren(it) }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Intensity falls back to the inherited defaultIntensity and the blur radius to 0; each
        // float here goes to the program with code 21.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        val blur_radius = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, blur_radius)

        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = getFloat(StringDecoder2.decode(""), args, 0f)

        val yaw = getFloat(StringDecoder2.decode(""), args, 0f)

        val pitch = getFloat(StringDecoder2.decode(""), args, 0f)

        val zoom = getFloat(StringDecoder2.decode(""), args, 1f)

        val roll = getFloat(StringDecoder2.decode(""), args, 0f)

        // Model transform: move back by the zoom, then turn by yaw and pitch
        val transform = Matrix4f()

        // Matrix4f multiplies each translate and rotate on the right, giving T·Ry·Rx, so a point
        // is pitched, then yawed, then moved; the default zoom of 1 puts it at z offset -1.
        transform.translate(tx, ty, -zoom)

        // Inputs count in units of 60 degrees: yaw 0.5 turns 30° about y, and pitch 0.5 turns -30°
        // about x.
        transform.rotate(60f * yaw, 0f, 1f, 0f)
        transform.rotate(-60f * pitch, 1f, 0f, 0f)

        // The inverse starts as a copy of the forward array and is inverted in place, so transform
        // still holds the forward matrix sent next.
        val inverse = Matrix4f(transform.array)
        inverse.inverse()
        val mat = transform.array
        program.add(StringDecoder2.decode(""), 34, mat)

        // The class is final and returns true here, so the inverse is always added after the
        // forward matrix.
        if (supplyInverseModelTransform()) {
            val mat1 = inverse.array
            program.add(StringDecoder2.decode(""), 34, mat1)
        }
    }

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    companion object {
        val TAG = AvgCubeGL::class.java.toString()

        /**
         * Set once when the companion loads, and getProgramUid returns it for any args, so all
         * instances report this one uid.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            // Sets the source, then twelve Constant values in a fixed order; only rx, ry, scale
            // and intensity come from the caller.
            val parent = AvgCubeGL()
            parent.setArg(StringDecoder2.decode(""), source)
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

            parent.setArg(StringDecoder2.decode(""), Constant(intensity))

            parent.setArg(StringDecoder2.decode(""), Constant(0f))

            return parent
        }
    }
}
