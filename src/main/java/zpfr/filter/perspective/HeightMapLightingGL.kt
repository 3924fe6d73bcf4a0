/*
 * Configures a GL geometry filter that draws a source through a model matrix and passes a second
 * rotate-and-translate matrix driven by distance and two angles. create fills a new instance's
 * arguments. Later, completeProgram reads values back from the args map, each with a default, and
 * adds them to the program. It sends single floats, two color vectors, up to two fitted bitmap
 * textures and three 4x4 matrices. Instances hold no state of their own, so every argument lives
 * in the args map that setArg fills.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic
import kotlin.math.PI

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HeightMapLightingGL() : ImageGeomTransformGL() {
    companion object {
        /**
         * Made once when the companion initialises and shared by every instance. getProgramUid
         * returns it whatever the args hold, so all instances report the same program id.
         */
        internal var uid = GLUtilities.generateUid()
        /**
         * Class.toString prefixes "class ", giving "class
         * zpfr.filter.perspective.HeightMapLightingGL".
         */
        val TAG: String = HeightMapLightingGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            return HeightMapLightingGL().apply {
                setArg(StringDecoder2.decode(""), source)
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

                setArg(StringDecoder2.decode(""), Constant(intensity))

                setArg(StringDecoder2.decode(""), Constant(0f))
                // From here on, values go in unwrapped, as color ints and plain floats, not as
                // Constant filters.
                setArg(StringDecoder2.decode(""), Color.GRAY)
                setArg(StringDecoder2.decode(""), Color.BLACK)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 100f)

                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 90f)
                setArg(StringDecoder2.decode(""), 10f)

                setArg(StringDecoder2.decode(""), 0.4f)
                setArg(StringDecoder2.decode(""), 0.4f)
            }

        }
    }

    override fun getTileSize() = 256

    override fun getName() = StringDecoder2.decode("")

    override fun getProgramFileName() = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    /**
     * The class is final, so this stays true and completeProgram always adds the inverse model
     * matrix.
     */
    override fun supplyInverseModelTransform() = true

    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float) {

        // Only this first float falls back to getDefaultIntensity() when absent; every other read
        // below uses a literal default.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, getDefaultIntensity()))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        // Binds the bitmap to texture unit 1 with a fit transform built from both aspect ratios.
        // The elvis branch runs when getBitmap gives null, or when addTexture's result is null,
        // and adds a nine-float array of zeros instead.
        getBitmap(StringDecoder2.decode(""), args, null)?.run {
            // Float division: a 400x200 bitmap gives 2.0, and a zero height gives Infinity or NaN
            // rather than an exception.
            val inScale = width.toFloat() / height
            val m = ImageTransformGL
                    .getFitTransform(inScale,
                            outWidth / outHeight,
                            0f, 0f,
                            1f, 0f)

            program.addTexture(1, this, m.array)
        } ?: program.add(StringDecoder2.decode(""), 33, FloatArray(9))

        // Same fitting and zero-array fallback as above, but for texture unit 2.
        getBitmap(StringDecoder2.decode(""), args, null)?.run {
            val inScale = width.toFloat() / height
            val m = ImageTransformGL
                    .getFitTransform(inScale,
                            outWidth / outHeight,
                            0f, 0f,
                            1f, 0f)

            program.addTexture(2, this, m.array)
        } ?: program.add(StringDecoder2.decode(""), 33, FloatArray(9))

        val xPos = getFloat(StringDecoder2.decode(""), args, 0f)
        val yPos = getFloat(StringDecoder2.decode(""), args, 0f)
        val dPos = getFloat(StringDecoder2.decode(""), args, 0f)

        val minAngle = getFloat(StringDecoder2.decode(""), args, 0f)
        val maxAngle = getFloat(StringDecoder2.decode(""), args, 1f)
        // read, but its value is not used
        getFloat(StringDecoder2.decode(""), args, 0f)

        // Each Matrix4f call post-multiplies, so a point is rotated about x, then about y, then
        // translated. For example, dPos 0.5 and minAngle 0.25 give 30 and -15 degrees, and the
        // default maxAngle 1 moves z by -1.
        val model = Matrix4f().apply {
            translate(xPos, yPos, -maxAngle)
            rotate(dPos * 60f, 0f, 1f, 0f)
            rotate(-minAngle * 60f, 1f, 0f, 0f)
        }
        // Made only from rotations and a translation, the model matrix is always invertible, so
        // inverse() has a result to produce.
        val inverseModel = Matrix4f(model.array).apply { inverse() }


        program.add(StringDecoder2.decode(""), 34, model.array)
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, inverseModel.array)
        }

        val side = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, side)

        val lightDistance = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, lightDistance)

        val lightElevation = getFloat(StringDecoder2.decode(""), args, 0f)
        val lightAzimuth = getFloat(StringDecoder2.decode(""), args, 0f)
        val modelView = Matrix4f()
        // Angles go from radians to degrees, e.g. an azimuth of PI/2 becomes 90. The translation
        // is multiplied last, so a point moves lightDistance along z (10 by default) before the
        // elevation and azimuth rotations.
        modelView.rotate(lightAzimuth * 180f / PI.toFloat(), 0f, 1f, 0f)
        modelView.rotate(lightElevation * 180f / PI.toFloat(), 1f, 0f, 0f)
        modelView.translate(0f, 0f, lightDistance)
        program.add(StringDecoder2.decode(""), 34, modelView.array)

        // Both colors default to GRAY when missing and go to the program as four floats from
        // colorToFloat4.
        val colorCorner0 = getInt(StringDecoder2.decode(""), args, Color.GRAY)
        program.add(StringDecoder2.decode(""), 24, colorCorner0.colorToFloat4())
        val colorSlope0 = getInt(StringDecoder2.decode(""), args, Color.GRAY)
        program.add(StringDecoder2.decode(""), 24, colorSlope0.colorToFloat4())

        val kw0 = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, kw0)
        val kh0 = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, kh0)

        val dMax = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, dMax)

        val diffusion = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, diffusion)
    }

    /**
     * The class has no instance fields, so a fresh instance passed to copyChildren is the whole
     * copy.
     */
    override fun copy(): Filter = HeightMapLightingGL().also {
        copyChildren(it)
    }

    override fun isIntensityBlendable() = true
}
