/*
 * Sets up a GL image filter whose shader takes up to two fitted bitmaps, three colours, two 4x4
 * matrices for camera and model, and many scalars. create seeds the argument map, and
 * completeProgram later reads each argument back, or a default when it is absent, and passes it to
 * the program. The camera matrix comes from an eye offset and two rotations, and its inverse is
 * sent too. A separate model matrix applies two radian rotations and then a push along z by the
 * depth value. All instances share one program id, so only the values passed to the program
 * differ.
 */
package zpfr.filter.perspective

import android.graphics.Bitmap
import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.colorToFloat4
import zpfr.filter.Value

class HeightMapBalls : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once when the companion initialises and returned by getProgramUid whatever the
         * arguments.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = HeightMapBalls::class.java.toString()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
            val filter = HeightMapBalls()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), Constant(1f))
            filter.setArg(StringDecoder2.decode(""), Constant(rx))
            filter.setArg(StringDecoder2.decode(""), Constant(ry))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), Constant(intensity))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), Color.BLACK)
            filter.setArg(StringDecoder2.decode(""), Color.GRAY)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getTileSize(): Int
        = 256

    /**
     * args is ignored, so every argument set maps to the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable() = true
    override fun supplyInverseModelTransform() = true
    /**
     * The new instance starts empty and create is not re-run, so the copy has only what
     * copyChildren carries over from this one.
     */
    override fun copy(): Filter {
        val filter = HeightMapBalls()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Every read below falls back to a default when the argument is missing, so this works on
        // filters not built through create; intensity falls back to the inherited
        // defaultIntensity.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        val texture = getBitmap(StringDecoder2.decode(""), args, null)
        if (texture != null) {
            // Both aspect ratios feed the fit transform, e.g. a 1024x512 bitmap gives 2.0 and a
            // 1000x1000 output gives 1.0; the resulting matrix goes to texture slot 1 with the
            // bitmap.
            val texAspect = texture.width.toFloat() / texture.height.toFloat()
            val outAspect = outWidth / outHeight
            val tdt = ImageTransformGL.getFitTransform(texAspect, outAspect, 0f, 0f, 1f, 0f)
            program.addTexture(1, texture, tdt.getArray())
        } else {
            // no texture: pass an all-zero 3x3 transform
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        // Fitted the same way as the first bitmap but bound to slot 2.
        val altTexture: Bitmap? = getBitmap(StringDecoder2.decode(""), args, null)
        if (altTexture != null) {
            val texAspect = altTexture.width.toFloat() / altTexture.height.toFloat()
            val outAspect = outWidth / outHeight
            val tdt = ImageTransformGL.getFitTransform(texAspect, outAspect, 0f, 0f, 1f, 0f)
            program.addTexture(2, altTexture, tdt.getArray())
        } else {
            // no second texture: pass an all-zero 3x3 transform
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
        val eyeX = getFloat(StringDecoder2.decode(""), args, 0f)
        val eyeY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotX = getFloat(StringDecoder2.decode(""), args, 0f)
        val modelScale = getFloat(StringDecoder2.decode(""), args, 1f)
        val modelDispersion = getFloat(StringDecoder2.decode(""), args, 0f)
        val eye = Matrix4f()
        // Matrix4f.translate and rotate multiply onto the current matrix, so eye =
        // translate·rotY·rotX. The z offset is the negated scale, and each rotation input is
        // scaled by 60 degrees, e.g. rotY 0.5 gives 30 degrees about y.
        eye.translate(eyeX, eyeY, -modelScale)
        eye.rotate(rotY * 60f, 0f, 1f, 0f)
        eye.rotate(-rotX * 60f, 1f, 0f, 0f)
        val modelTransform = Matrix4f(eye.array)
        // inverse() works in place, so modelTransform holds the inverse of the camera matrix while
        // eye keeps the forward one.
        modelTransform.inverse()
        program.add(StringDecoder2.decode(""), 34, eye.array)
        // supplyInverseModelTransform returns true and Kotlin classes are final by default, so
        // this branch always runs here.
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, modelTransform.array)
        }

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 10f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Defaults to 10 and is sent on its own and also used below as the model's z push.
        val depth = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, depth)

        val modelX = getFloat(StringDecoder2.decode(""), args, 0f)
        val modelY = getFloat(StringDecoder2.decode(""), args, 0f)
        val mlt = Matrix4f()
        // angles are given in radians, Matrix4f.rotate expects degrees
        mlt.rotate(modelY * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        mlt.rotate(modelX * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        // Multiplied after both rotations, so the shift runs along the rotated z axis; e.g. modelY
        // = π/2 turns 90 degrees about y, and the depth push then points along the turned axis.
        mlt.translate(0.0f, 0.0f, depth)
        program.add(StringDecoder2.decode(""), 34, mlt.array)

        // Each colour defaults to white and is expanded by colorToFloat4 into four floats.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE)))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE)))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE)))
        // The last scalars default to 1, 0, 0, 100 and 0; the first is read as an Int.
        program.add(StringDecoder2.decode(""), 21, getInt(StringDecoder2.decode(""), args, 1))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

    }
}
