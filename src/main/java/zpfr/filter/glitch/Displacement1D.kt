/*
 * Sets up a GL filter with the same argument layout as Compression1D. completeProgram appends
 * three floats that default to 0f and an int that defaults to 4. It then binds an optional bitmap
 * as a repeating, aspect-fitted texture in slot 1, or appends nine zeros under code 33 when the
 * bitmap is absent. create sets twelve arguments, five of them from the caller, and calls
 * initLocusFields. The program uid is fixed per class.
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

class Displacement1D : ImageGeomTransformGL(){

    override fun getName(): String
        = StringDecoder2.fm("")
    override fun getProgramFileName(): String
        = StringDecoder2.fm("")
    override fun isIntensityBlendable(): Boolean
        = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float) {
        // The settings are appended in this order: three floats, then one int sent under code 10.
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))
        program.add(StringDecoder2.fm(""), 10,
                getInt(StringDecoder2.fm(""), args, 4))
        getBitmap(StringDecoder2.fm(""), args, null).let { bm ->
            if (bm != null) {
                // The fit transform compares the bitmap's aspect ratio with the output's. For
                // example, a 100x200 bitmap on a 200x100 output passes 0.5 and 2.0.
                val imageGeomTransform = ImageTransformGL.getFitTransform(
                        bm.width.toFloat() / bm.height,
                        outWidth / outHeight, 0f, 0f,
                        1f, 0f)
                // Repeat addressing lets texture coordinates outside 0 to 1 wrap around.
                program.addTextureRepeat(1, bm, imageGeomTransform.array)
            } else {
                // With no bitmap, a 3x3 block of zeros is sent in place of the texture data.
                program.add(StringDecoder2.fm(""), 33, floatArrayOf(
                        0f, 0f, 0f,
                        0f, 0f, 0f,
                        0f, 0f, 0f
                ))
            }
        }
    }

    override fun doInverseModelTransform(): Boolean = true

    override fun copy(): Filter =
            Displacement1D().also { copyChildren(it) }

    /**
     * Every Displacement1D shares one uid regardless of args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    companion object{
        internal var uid = GLUtilities.generateUid()

        val TAG = Displacement1D::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float, angle: Float, angle2: Float,
                   scale: Float): Filter{
            // Arguments 5 to 7 and 9 to 12 are fixed constants, and argument 11 is 1f. Only
            // source, intensity, angle, angle2 and scale vary.
            val d = Displacement1D().apply {
                setArg(StringDecoder2.fm(""), source)
                setArg(StringDecoder2.fm(""), intensity)
                setArg(StringDecoder2.fm(""), angle)
                setArg(StringDecoder2.fm(""), angle2)
                setArg(StringDecoder2.fm(""), 0f)
                setArg(StringDecoder2.fm(""), 0f)
                setArg(StringDecoder2.fm(""), 0f)
                setArg(StringDecoder2.fm(""), scale)
                setArg(StringDecoder2.fm(""), 0f)
                setArg(StringDecoder2.fm(""), 0f)
                setArg(StringDecoder2.fm(""), 1f)
                setArg(StringDecoder2.fm(""), 0f)
            }
            d.initLocusFields()
            return d
        }
    }


    /**
     * Returns false, as Compression1D does.
     */
    override fun mirrorTexture(): Boolean = false



}
