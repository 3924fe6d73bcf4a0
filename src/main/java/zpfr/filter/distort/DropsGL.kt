package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

/** the DropsGL generates a filter with scattered drops
 * source: the image under each drop
 * background: the image around the drops
 */
class DropsGL : ImageGeomTransformGL() {


    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        {
            return StringDecoder2.decode("")
        }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun copy(): Filter {
        val other = DropsGL()
        copyChildren(other)
        return other
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float) {
        val regularity = getFloat(StringDecoder2.decode(""), args, 50f)
        val distortion = getFloat(StringDecoder2.decode(""), args, 0f)
        // the default of the second lookup is derived from an inverted value
        val radius = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        val rotation = getFloat(StringDecoder2.decode(""), args, radius)
        val aaFalloff = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 1f)
        val refractionBitmap = getBitmap(StringDecoder2.decode(""), args, null)

        program.add(StringDecoder2.decode(""), 21, distortion)
        program.add(StringDecoder2.decode(""), 21, rotation)
        program.add(StringDecoder2.decode(""), 21, regularity)
        program.add(StringDecoder2.decode(""), 21, aaFalloff)
        program.add(StringDecoder2.decode(""), 21, scale)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        if (refractionBitmap != null) {
            val refractionAspectRatio = refractionBitmap.width.toFloat() / refractionBitmap.height
            program.addTexture(1, refractionBitmap, ImageTransformGL.getFitTransform(
                    refractionAspectRatio, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        }
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = DropsGL::class.java.toString()

        /**
         * @param source - the base image displayed at the drops
         * @param background - the image displayed at places other than the drops
         * @param regularity - the regularity of the pattern
         * @param distortion - the irregularity of the pattern
         * @param radius - the radius of the drops
         * @param scale - the amount of variation in size
         * @param perturbation - the amount of perturbation
         * @return the new DropsGl object
         */
        @JvmStatic
        fun create(source: Filter,
                   background: Filter,
                   regularity: Float, distortion : Float, radius: Float,
                   scale: Float, perturbation: Float): Filter {
            val f = create(source, regularity, distortion, radius, scale)
            f.setArg(StringDecoder2.decode(""), background)
            f.setArg(StringDecoder2.decode(""), perturbation)
            f.setArg(StringDecoder2.decode(""), 3)
            return f
        }

        /**
         * @param source - the base image
         * @param regularity - the regularity of the pattern
         * @param distortion - the irregularity of the pattern
         * @param radius - the radius of the drops
         * @param scale - the amount of variation in size
         * @return the new DropsGl object
         */
        @JvmStatic
        fun create(source: Filter, regularity: Float, distortion: Float, radius: Float,
                   scale: Float): Filter {
            val gl = DropsGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), regularity)
            gl.setArg(StringDecoder2.decode(""), distortion)
            gl.setArg(StringDecoder2.decode(""), radius)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1000f)
            gl.setArg(StringDecoder2.decode(""), 1000f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }
    }
}
