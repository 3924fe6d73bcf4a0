/*
 * Sets up a GPU filter that passes a shader program an optional palette bitmap, a fixed 4×4 table
 * of offsets and three float settings. create stores the source filter and settings as named args
 * and then calls initLocusFields. At render time, completeProgram reads those args back and adds
 * them to the program one after another. All instances share one program uid, and copy makes new
 * instances through copyChildren.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class PixelateVariable : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // getBitmap can return null. In that case no bitmap is added and the count sent is 0;
        // otherwise the count is the pixel total, so a 16×1 palette sends 16.
        var palette = getBitmap(StringDecoder2.decode(""), args)
        if(palette != null) {
            program.add(StringDecoder2.decode(""), 101, 1, palette)
            program.add(StringDecoder2.decode(""), 10, palette.width * palette.height)
        } else
            program.add(StringDecoder2.decode(""), 10, 0)

        var pattern = pattern4x4
        program.add(StringDecoder2.decode(""), 210, pattern)
        // Both values added here are 4, and pattern4x4 holds 16 = 4 × 4 entries, so these two and
        // the table must change together.
        program.add(StringDecoder2.decode(""), 10, 4)
        program.add(StringDecoder2.decode(""), 10, 4)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // This read passes 100 as its last argument, where the two reads above pass 0.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
    }

    companion object {
        @JvmStatic
        fun create(source : Filter?, palette : Filter, scale : Float, balance : Float, dithering : Float): Filter {
                var f = PixelateVariable()
                f.setArg(StringDecoder2.decode(""), source)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), scale)
                f.setArg(StringDecoder2.decode(""), palette)
                f.setArg(StringDecoder2.decode(""), dithering)
                f.setArg(StringDecoder2.decode(""), balance)
                f.setArg(StringDecoder2.decode(""), 50f)
                // initLocusFields runs only after every setArg, so it sees the whole set: the
                // source, three fixed zeros, scale, palette, dithering, balance and a fixed 50.
                f.initLocusFields()
                return f
        }

        val pattern3x3 =     floatArrayOf(-0.2f, 0.2f, -0.1f,
                                          0.1f, -0.4f, 0.4f,
                                          -0.3f, 0.3f, 0.0f)

        /**
         * There are sixteen entries, stored row by row. Each is a multiple of 1/17 from -7/17 to
         * 8/17, so every offset lies within ±0.5.
         */
        val pattern4x4 =     floatArrayOf(-0.4117647f, 0.11764706f, -0.29411766f, 0.1764706f,
                                          0.29411766f, -0.1764706f, 0.4117647f, -0.05882353f,
                                          -0.23529412f, 0.23529412f, -0.3529412f, 0.11764706f,
                                          0.47058824f, 0.0f, 0.3529412f, -0.11764706f)

        /**
         * This is generated once for the class, so getProgramUid returns the same id for every
         * instance and for any args map.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = PixelateVariable::class.java.toString()
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid}

    /**
     * Creates a bare instance and lets the base class's copyChildren fill it; neither create nor
     * initLocusFields is called here.
     */
    override fun copy(): Filter {
        var f = PixelateVariable()
        copyChildren(f)
        return f
    }
}
