/*
 * Sets up a per-pixel GL color filter that works against a palette held in a second filter. create
 * stores the source, four float controls and the palette filter as arguments. completeProgram then
 * reads the floats, fetches the palette as a bitmap and adds it to the GL program. The bitmap's
 * pixel count goes in with it. The program uid is fixed per class and independent of arguments.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class EmphasizeByPaletteGL : ImagePerPixelTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = EmphasizeByPaletteGL::class.java.toString()

        @JvmStatic
        fun create(source:Filter,
                   palette:Filter,
                   intensity:Float,
                   saturation:Float,
                   hardness:Float,
                   tolerance:Float): Filter {
            val gl = EmphasizeByPaletteGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), saturation)
            gl.setArg(StringDecoder2.decode(""), hardness)
            gl.setArg(StringDecoder2.decode(""), tolerance)
            gl.setArg(StringDecoder2.decode(""), palette)
            return gl
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")
    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val copy = EmphasizeByPaletteGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // The four floats are read the same way, each defaulting to 0 when absent from args.
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)

        val saturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)

        val hardness = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hardness)

        val tolerance = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, tolerance)

        // The bitmap has to be fetched before the count below, because the count is taken from its
        // size.
        val bitmap = getBitmap(StringDecoder2.decode(""), args)
        program.add(StringDecoder2.decode(""), 101, 1, bitmap)

        // paletteCount is the bitmap's pixel total. A 4x2 bitmap gives 8, and so does an 8x1
        // strip.
        val paletteCount = bitmap.width * bitmap.height
        program.add(StringDecoder2.decode(""), 10, paletteCount)
    }

    /**
     * Ignores args and always returns the class-wide uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
