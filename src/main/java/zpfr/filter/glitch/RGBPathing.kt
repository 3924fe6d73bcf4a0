/*
 * Sets up a GPU filter that adds two float args and one int arg to a shader program. The first
 * float is the square of a setting scaled by 0.01. create stores intensity, scale, an int 4 and
 * four fixed zeros next to the source, then calls initLocusFields. mirrorTexture returns false
 * here, and all instances share one program uid.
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

class RGBPathing : ImageGeomTransformGL() {
    /**
     * Returns false for this class, independent of args.
     */
    override fun mirrorTexture(): Boolean { return false }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val split = getFloat(StringDecoder2.decode(""), args, 0f)
        // Squaring makes the sign irrelevant. A split of 10 or -10 sends 1.0, a split of 5 sends
        // 0.25, and 0 sends 0.
        program.add(StringDecoder2.decode(""), 21, split * split * 0.01f)
        program.add(StringDecoder2.decode(""), 21,  getFloat(StringDecoder2.decode(""), args, 0f))
        // The read passes 4 as its last argument, the same value that create stores as an Int.
        program.add(StringDecoder2.decode(""), 10,  getInt(StringDecoder2.decode(""), args, 4))
    }

    companion object {
        @JvmStatic
        fun create(source : Filter?, intensity: Float, scale: Float) : Filter {
                var f = RGBPathing()
                f.setArg(StringDecoder2.decode(""), source)
                f.setArg(StringDecoder2.decode(""), intensity)
                f.setArg(StringDecoder2.decode(""), 0f)
                // This is an Int rather than a Float, which suits the getInt read in
                // completeProgram.
                f.setArg(StringDecoder2.decode(""), 4)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), 0f)
                f.setArg(StringDecoder2.decode(""), scale)
                f.initLocusFields()
                return f
        }

        /**
         * This value is created once for the class; getProgramUid returns it for every instance
         * and args map.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = RGBPathing::class.java.toString()
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid}

    override fun copy(): Filter {
        var f = RGBPathing()
        copyChildren(f)
        return f
    }
}
