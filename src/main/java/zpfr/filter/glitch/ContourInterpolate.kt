/*
 * Sets up a GL filter that combines a source filter with a second blurred filter. completeProgram
 * appends three float settings and two colours to the shader program. It then binds an optional
 * bitmap as a texture fitted to the output's aspect ratio, or appends nine zeros when there is
 * none. create sets source, blurred, count and angle, then calls initLocusFields. The program uid
 * is shared by every instance.
 */
package zpfr.filter.glitch

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class ContourInterpolate : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // The three floats default to 2f, 10f and 0f respectively when their arguments are
        // missing.
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 2f))
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 10f))
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))

        // Colours are stored as packed ARGB ints and default to black and white. colorToFloat4
        // turns each into four floats, which are sent under code 24.
        val color1 = getInt(StringDecoder2.fm(""), args, Color.BLACK)
        val color2 = getInt(StringDecoder2.fm(""), args, Color.WHITE)
        program.add(StringDecoder2.fm(""), 24, colorToFloat4(color1))
        program.add(StringDecoder2.fm(""), 24, colorToFloat4(color2))

        getBitmap(StringDecoder2.fm(""), args, null).let { bm ->
            if (bm != null) {
                // The bitmap's width/height and the output's width/height feed the fit transform.
                // A square bitmap on a 2:1 output passes 1.0 and 2.0.
                val imageGeomTransform = ImageTransformGL.getFitTransform(
                        bm.width.toFloat() / bm.height,
                        outWidth / outHeight, 0f, 0f,
                        1f, 0f)
                // Slot 1 uses non-repeating addTexture, unlike the Compression1D and
                // Displacement1D filters.
                program.addTexture(1, bm, imageGeomTransform.array)
            } else {
                program.add(StringDecoder2.fm(""), 33, floatArrayOf(
                        0f, 0f, 0f,
                        0f, 0f, 0f,
                        0f, 0f, 0f
                ))
            }
        }
    }

    override fun getName(): String
        = StringDecoder2.fm("")
    override fun getProgramFileName(): String
        = StringDecoder2.fm("")
    override fun isIntensityBlendable(): Boolean
        = true
    /**
     * This class overrides supplyInverseModelTransform, whereas the other filters here override
     * doInverseModelTransform.
     */
    override fun supplyInverseModelTransform(): Boolean = true

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun copy(): Filter =
            ContourInterpolate().also { copyChildren(it) }

    companion object{
        internal var uid = GLUtilities.generateUid()
        val TAG = ContourInterpolate::class.java.toString()

        @JvmStatic
        fun create(source: Filter, blurred: Filter, count: Int, angle: Float): Filter{
            val interpolate = ContourInterpolate().apply {
                setArg(StringDecoder2.fm(""), source)
                setArg(StringDecoder2.fm(""), blurred)
                // count is wrapped in Constant, while angle is passed as a plain Float.
                setArg(StringDecoder2.fm(""), Constant(count))
                setArg(StringDecoder2.fm(""), angle)
            }
            interpolate.initLocusFields()
            return interpolate
        }
    }
}
