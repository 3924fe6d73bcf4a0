/*
 * Defines an ImageGeomTransformGL filter whose GPU program takes two float values and, when one is
 * supplied, an extra bitmap texture. create stores the source, intensity, tx, ty, scale and two 0f
 * constants. completeProgram reads the two floats with fallback 0f and then looks up a bitmap in
 * args. If one is present, it computes a fit transform that maps the image's aspect ratio onto the
 * output's and attaches the image with that transform. All instances report one class-wide uid.
 */
package zpfr.filter.glitch

import android.graphics.Bitmap

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class MultisineOffsetGL : ImageGeomTransformGL() {

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Both floats use 0f when absent and are added with tag 21.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        // null is the fallback, so without a bitmap argument no texture is added and the program
        // gets only the two floats.
        val image: Bitmap? = Filter.getBitmap(StringDecoder2.decode(""), args, null)
        if (image != null) {
            // Width is converted to float first so the ratio is not truncated; a 1920×1080 image
            // gives about 1.778, while integer division would give 1.
            val srcRatio = image.width.toFloat() / image.height
            // The output ratio uses the same width-over-height form; for a 1080×1920 output it is
            // 0.5625, so a 1.778 source must be fitted into a much narrower frame.
            val texTrans = ImageTransformGL.getFitTransform(srcRatio, outWidth / outHeight, 0f, 0f, 1f, 0f)
            // The image is added at texture index 1 together with the transform's array.
            program.addTexture(1, image, texTrans.array)
        }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter {
        val newFilter: Filter = MultisineOffsetGL()
        this.copyChildren(newFilter)
        return newFilter
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = MultisineOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float, tx: Float, ty: Float, scale: Float): Filter {
            // Arguments are set as source, intensity, 0f, tx, ty, scale, 0f; the two 0f values
            // cannot be set through create.
            val filter = MultisineOffsetGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), tx)
            filter.setArg(StringDecoder2.decode(""), ty)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }

}
