/*
 * Supplies parameters to a GL program for a shadowed height-map render. completeProgram reads
 * arguments by key, using a default where a key is missing. It passes two scalars, then either a
 * second texture with a transform fitted to the output aspect ratio or an all-zero 3x3 array in
 * its place. Next come a model matrix built from position and rotation, its inverse, two scalars,
 * and a light matrix built from two angles and a distance. The companion's create builds a ready
 * instance from a source filter and a fixed argument list, and the remaining overrides identify
 * the program to the base class.
 */
package zpfr.filter.perspective

import android.graphics.Bitmap
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap
import kotlin.math.PI

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

public class HeightMapShadowedGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // The first scalar falls back to the base class's defaultIntensity, and the second falls
        // back to 0.
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0.0f))

        val shadowTexture: Bitmap? = getBitmap(StringDecoder2.decode(""), args, null)

        // With no texture argument the texture unit is left unbound, and the zero array in the
        // else branch stands in for its transform.
        if (shadowTexture != null) {
            // The texture goes to unit 1 with a transform computed from two aspect ratios. For
            // example, an 800x400 texture gives 2.0 and a 1080x1920 output gives 0.5625.
            program.addTexture(1, shadowTexture,
                ImageTransformGL.getFitTransform(
                    shadowTexture.width.toFloat() / shadowTexture.height,
                    outWidth / outHeight,
                    0f, 0f, 1f, 0f
                ).array
            )
        } else {
            // No texture given: pass an all-zero 3x3 texture transform
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(
                0f, 0f, 0f,
                0f, 0f, 0f,
                0f, 0f, 0f
            ))
        }

        val posX: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val posY: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val rotX: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val rotY: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val posZ: Float = getFloat(StringDecoder2.decode(""), args, 1f)
        val scl: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)

        // Each call post-multiplies, so M = T·Ry·Rx: a vertex is rotated about X, then about Y,
        // then translated. rotX and rotY are scaled by 60 into degrees, so rotY = 0.5 gives 30°.
        // posZ defaults to 1, which places the model at z = -1.
        val matModel: Matrix4f = Matrix4f()
        matModel.translate(posX, posY, -posZ)
        matModel.rotate(60f * rotY, 0f, 1f, 0f)
        matModel.rotate(-60f * rotX, 1f, 0f, 0f)

        // The inverse is computed from the finished model matrix, so it must come after all three
        // model operations.
        val matModelInverse: Matrix4f = Matrix4f(matModel.array)
        matModelInverse.inverse()

        program.add(StringDecoder2.decode(""), 34, matModel.array)

        // This call follows the model matrix because the program receives its values in add order.
        // Here the override returns true, so the inverse is sent.
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, matModelInverse.array)
        }

        val alpha: Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, alpha)

        // The default distance of 10 applies only when the argument is absent.
        val distance: Float = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, distance)

        val angleX: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        val angleY: Float = getFloat(StringDecoder2.decode(""), args, 0f)

        // Because the rotations come before the translation, M = Ry·Rx·T: the light is pushed out
        // along +z by the distance and then swung by the angles. For example, angleX = π/2 rotates
        // it 90° about X.
        val lightMatrix: Matrix4f = Matrix4f()
        // Angles are converted from radians to the degrees Matrix4f.rotate expects
        val piFloat: Float = PI.toFloat()
        lightMatrix.rotate(angleY * 180.0f / piFloat, 0f, 1f, 0f)
        lightMatrix.rotate(angleX * 180.0f / piFloat, 1f, 0f, 0f)
        lightMatrix.translate(0f, 0f, distance)
        program.add(StringDecoder2.decode(""), 34, lightMatrix.array)
    }

    override fun copy(): Filter {
        // The class has no fields of its own, so everything the copy carries comes from
        // copyChildren.
        val result: HeightMapShadowedGL = HeightMapShadowedGL()
        copyChildren(result)
        return result
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The id depends on the class, not on args, so every argument map reports the same program
        // id.
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Returning true tells the base class that this filter's output can be blended by intensity.
     */
    public override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        /**
         * The id is generated once, when the companion is initialised.
         */
        internal var uid: Long = GLUtilities.generateUid()
        val TAG:String = HeightMapShadowedGL::class.java.toString()
        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float) : Filter {
            val result: HeightMapShadowedGL = HeightMapShadowedGL()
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
            result.setArg(StringDecoder2.decode(""), Constant(0f))
            result.setArg(StringDecoder2.decode(""), 50.0f)
            result.setArg(StringDecoder2.decode(""), 10.0f)
            result.setArg(StringDecoder2.decode(""), 0.4f)
            result.setArg(StringDecoder2.decode(""), 0.4f)
            return result
        }
    }
}
