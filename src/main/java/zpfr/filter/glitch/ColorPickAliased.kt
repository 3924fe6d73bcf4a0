/*
 * Builds a geometric GL filter node from a source filter, a count, an angle and a scale, filling
 * the remaining argument slots with fixed defaults. completeProgram appends one float, two floats
 * raised as powers of 1.1 and two ints. It then either binds an optional bitmap at index 1 with a
 * matrix that fits its aspect to the output, or sends a zero matrix. mirrorTexture is false and
 * doInverseModelTransform is true.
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

class ColorPickAliased : ImageGeomTransformGL() {

    companion object {

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source : Filter, count: Int, angle: Float, scale: Float): Filter {
            val r = ColorPickAliased()
            r.setArg(StringDecoder2.decode(""), source)
            // Fixed defaults 100, 30 and 0 precede count.
            r.setArg(StringDecoder2.decode(""), 100f)
            r.setArg(StringDecoder2.decode(""), 30f)
            r.setArg(StringDecoder2.decode(""), 0f)
            r.setArg(StringDecoder2.decode(""), count)
            // This slot gets the Int 0, not a Float.
            r.setArg(StringDecoder2.decode(""), 0)
            r.setArg(StringDecoder2.decode(""), 0f)
            r.setArg(StringDecoder2.decode(""), 0f)
            r.setArg(StringDecoder2.decode(""), angle)
            r.setArg(StringDecoder2.decode(""), scale)
            r.initLocusFields()
            return r
        }

        val TAG: String = ColorPickAliased::class.java.toString()
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, inArgs: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), inArgs, 0f))
        // the next two values are passed as powers of 1.1
        program.add(StringDecoder2.decode(""), 21, Math.pow(1.1, Filter.getFloat(StringDecoder2.decode(""), inArgs, 0f).toDouble()).toFloat())
        // Worked values: a stored 0 sends 1.1^0 = 1, 10 sends about 2.594, and -10 sends about
        // 0.386, so negative inputs shrink and positive inputs grow.
        program.add(StringDecoder2.decode(""), 21, Math.pow(1.1, Filter.getFloat(StringDecoder2.decode(""), inArgs, 0f).toDouble()).toFloat())
        // Two ints follow, with fallbacks 4 and 0.
        program.add(StringDecoder2.decode(""), 10, Filter.getInt(StringDecoder2.decode(""), inArgs, 4))
        program.add(StringDecoder2.decode(""), 10, Filter.getInt(StringDecoder2.decode(""), inArgs, 0))
        // A null result selects the else branch, so no texture is added and the zero matrix is
        // sent instead.
        val shiftBoundSource = Filter.getBitmap(StringDecoder2.decode(""), inArgs, null)
        if (shiftBoundSource != null) {
            // Example: a 1920x1080 bitmap gives 1.778 and a 1080x1920 output gives 0.5625; a zero
            // height yields Infinity or NaN rather than an exception, since this is float
            // division.
            val texAspect = shiftBoundSource.width.toFloat() / shiftBoundSource.height.toFloat()
            val viewAspect = outWidth / outHeight
            val transform = ImageTransformGL.getFitTransform(texAspect, viewAspect,0f,0f,1f,0f)
            // The bitmap is bound at index 1 together with the fit matrix array.
            program.addTextureRepeat(1, shiftBoundSource, transform.array)
        } else {
            // no bound texture: pass an all-zero 3x3 transform
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
    }

    /**
     * Returns false, unlike the true answers from isIntensityBlendable and
     * doInverseModelTransform.
     */
    override fun mirrorTexture(): Boolean {
        return false
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter {
        val c = ColorPickAliased()
        copyChildren(c)
        return c
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(inputArgs: HashMap<String, Value>): Long {
        return uid
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

}
