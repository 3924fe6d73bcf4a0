/*
 * Implements an ImageGeomTransformGL filter that feeds its GPU program one float and one int taken
 * from its arguments. Callers build it through create, which stores the source, the caller's scale
 * and five fixed values. At render time completeProgram reads the float with fallback 0f and the
 * int with fallback 12 and adds both to the program. The program id is a single class-wide uid,
 * and mirrorTexture reports false.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class LogisticShift2 : ImageGeomTransformGL() {
    /**
     * The id is the same for every instance and every args map.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        // The int goes through getInt with fallback 12 and tag 10, unlike the float above, which
        // uses tag 21.
        program.add(StringDecoder2.decode(""), 10, Filter.getInt(StringDecoder2.decode(""), args, 12))
    }

    override fun mirrorTexture(): Boolean {
        return false
    }


    override fun copy(): Filter {
        val newFilter: Filter = LogisticShift2()
        copyChildren(newFilter)
        return newFilter
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = LogisticShift2::class.java.toString()

        @JvmStatic
        fun create(source: Filter, scale: Float): Filter {
            // Arguments are set as source, 100f, 12, 0f, 0f, scale, 0f; only source and scale vary
            // between calls.
            val filter = LogisticShift2()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), 100f)
            filter.setArg(StringDecoder2.decode(""), 12)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }
}
