/*
 * Sends intensity, spread and an iteration count to a GL geometry-transform program. It can also
 * attach an optional bitmap as a second texture, fitted to the output's aspect ratio. The
 * companion factories set up the argument map, and completeProgram reads it back at render time.
 * Intensity is squared and scaled before upload. The iteration count defaults to 10 both in the
 * factories and in completeProgram. A single companion uid is shared by all instances as the
 * program identity.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

/**
 * Apply the quicksilver effect iteratively.
 */

class IteratedQuicksilverGL : ImageGeomTransformGL() {
    override fun getName(): String = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Intensity is squared and scaled: 50 gives 50 × 50 × 0.01 = 25 and 10 gives 1, so the
        // uniform grows quadratically with the argument.
        val intensityQ = intensity * intensity * .01f

        // Spread is sent as read and defaults to 0.
        val spread = getFloat(StringDecoder2.decode(""), args, 0f)

        // 21 marks a float uniform, 10 an int uniform
        program.add(StringDecoder2.decode(""), 21, intensityQ)
        program.add(StringDecoder2.decode(""), 21, spread)

        // The iteration count defaults to 10, the same value every factory stores.
        val count = getInt(StringDecoder2.decode(""), args, 10)
        program.add(StringDecoder2.decode(""), 10, count)

        // The bitmap is optional: when getBitmap yields null, no texture is added and the method
        // ends after the uniforms.
        val image = getBitmap(StringDecoder2.decode(""), args, null)
        if (image != null) {
            // Converting width to Float first avoids integer division: a 1920×1080 image gives
            // about 1.78 rather than 1.
            val aspect = image.width.toFloat() / image.height
            // Builds a transform that fits the image's aspect ratio into the output's aspect
            // ratio, with the remaining parameters fixed at 0, 0, 1, 0.
            val transformImage = ImageTransformGL.getFitTransform(aspect, outWidth / outHeight, 0f, 0f, 1f, 0f)

            // Binds the image to texture unit 1 together with the fit transform's matrix array.
            program.addTexture(1, image, transformImage.array)
        }
    }

    /**
     * Creates a new instance and leaves copying of the current instance's state to copyChildren.
     */
    override fun copy(): Filter {
        val filter = IteratedQuicksilverGL()
        copyChildren(filter)
        return filter
    }

    /**
     * Returns the companion uid for any args, so every instance uses the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun getProgramFileName(): String = StringDecoder2.decode("")

    /**
     * There is no supplyInverseModelTransform override here, unlike in the cell filters, so the
     * base class behaviour applies.
     */
    override fun isIntensityBlendable(): Boolean = true

    companion object {

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val f = IteratedQuicksilverGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), intensity)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 1f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 10)
            f.initLocusFields()
            return f
        }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float): Filter {
            val f = IteratedQuicksilverGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), source2)
            f.setArg(StringDecoder2.decode(""), intensity)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 1f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 10)
            f.initLocusFields()
            return f
        }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, scale: Float): Filter {
            val f = IteratedQuicksilverGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), source2)
            f.setArg(StringDecoder2.decode(""), intensity)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), scale)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 10)
            f.initLocusFields()
            return f
        }

        val TAG = IteratedQuicksilverGL::class.java.toString()

        /**
         * Generated once, when the companion initialises, and shared by all instances through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

    }
}
