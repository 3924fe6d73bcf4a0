/*
 * Defines a GL filter that blends two source filters. completeProgram pushes six float arguments
 * with fallbacks and, when a bitmap argument is present, binds it as texture unit 1 with an
 * aspect-fit transform. A single companion factory fills twelve arguments. All instances share one
 * program uid.
 */
package zpfr.filter.color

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

class LocalDiffBlendGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float) {
        // Six floats are pushed in this order with the constant 21; unset ones fall back to 1, 0,
        // 0, the inherited defaultIntensity, 0 and 0.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""),
                args, 1f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""),
                args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""),
                args, 0f))
        program.add(StringDecoder2.decode(""), 21,
                getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""),
                args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""),
                args, 0f))

        // Without a bitmap argument no texture 1 is bound; with one, e.g. 800x600 drawn into a
        // square output, getFitTransform receives ratios of about 1.33 and 1.
        val tex1 = getBitmap(StringDecoder2.decode(""), args, null)
        if (tex1 != null) {
            val texAspect = tex1.width.toFloat() / tex1.height
            val viewAspect = outWidth / outHeight
            program.addTexture(1, tex1, ImageTransformGL.getFitTransform(texAspect, viewAspect, 0f, 0f, 1f, 0f).array)
        }
    }

    /**
     * The uid comes from the companion and ignores args, so every instance shares it.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun copy(): Filter = LocalDiffBlendGL().also { copyChildren(it) }
    override fun getName(): String = StringDecoder2.decode("")
    override fun isIntensityBlendable(): Boolean = true

    companion object {
        @JvmStatic
        fun create(source: Filter, source2: Filter, k1: Float, k2: Float, k3: Float,
                intensity: Float, radius: Float, phase: Float): Filter =
                LocalDiffBlendGL().apply {
            setArg(StringDecoder2.decode(""), source)
            setArg(StringDecoder2.decode(""), source2)
            setArg(StringDecoder2.decode(""), intensity)
            setArg(StringDecoder2.decode(""), k1)
            setArg(StringDecoder2.decode(""), k2)
            setArg(StringDecoder2.decode(""), k3)
            setArg(StringDecoder2.decode(""), radius)
            setArg(StringDecoder2.decode(""), phase)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 1f)
            setArg(StringDecoder2.decode(""), 0f)
        }

        val TAG = LocalDiffBlendGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()
    }
}
