/*
 * Defines a GL image filter whose `create` stores source, `tx`, `ty`, `scale` and fixed defaults
 * as named arguments, then calls `initLocusFields`. At draw time `completeProgram` adds one colour
 * array and four floats to the GL program, each read from the arguments with a fallback. Unlike
 * `SquareShuffleCorruption`, this filter also returns false from `mirrorTexture` and true from
 * `doInverseModelTransform`.
 */
package zpfr.filter.glitch

import android.graphics.Color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class Static : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun mirrorTexture(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val result = Static()
        copyChildren(result)
        return result
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Fallback is `Color.argb(0, 0, 0, 0)`, i.e. fully transparent with all channels zero.
        val colorArg = getInt(StringDecoder2.decode(""), args, Color.argb(0, 0, 0, 0))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(colorArg))
        // Inverted on a 0–100 scale: a read of 25 gives 75, and the fallback of 100 gives 0.
        val paramPoints: Float = 100 - getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, paramPoints)
        // Unlike the value above, this one is passed through unchanged, with 100 as fallback.
        val paramLevel: Float = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, paramLevel)
        val paramIntensity: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, paramIntensity)
        val paramAlpha: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, paramAlpha)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Supply a long value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Ignores `args`; all instances share the companion's `uid`.
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    companion object {
        val TAG: String = Static::class.java.toString()
        internal var uid = GLUtilities.generateUid()
        @JvmStatic
		fun create(source: Filter?, scale: Float, tx: Float, ty: Float): Filter {
            val filter = Static()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), tx)
            filter.setArg(StringDecoder2.decode(""), ty)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            // The only non-zero fixed default in this method.
            filter.setArg(StringDecoder2.decode(""), 50f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.initLocusFields()

            return filter
        }
    }
}
