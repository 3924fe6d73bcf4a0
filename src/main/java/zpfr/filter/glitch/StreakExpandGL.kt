/*
 * Defines a GL image filter whose `create` stores a source, `scale` and three zero floats as named
 * arguments. `completeProgram` adds nothing to the program, so this class sends no per-draw
 * values. It reports true for intensity blending, for supplying the inverse model transform, and
 * for applying it. Unlike the other filters in this package, `create` here does not call
 * `initLocusFields`.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

/**
 * A graphic filter implemented in GLSL
 */
class StreakExpandGL : ImageGeomTransformGL() {
    override fun copy(): Filter {
        val result = StreakExpandGL()
        copyChildren(result)
        return result
    }

    /**
     * Supply a long value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Empty body: no arguments are read or added to the program here.
     */
    public override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        val TAG: String = StreakExpandGL::class.java.toString()
        /**
         * Generated once per class and returned by `getProgramUid` for every instance.
         */
        internal var uid = GLUtilities.generateUid()
        @JvmStatic
        fun create(source: Filter?, scale: Float): Filter {
            val filter = StreakExpandGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }
}
