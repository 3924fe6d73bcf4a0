/*
 * Passes two values to a GPU pattern program: an inverted percentage, and the cotangent of an
 * angle read from the argument map. create presets eight args, one of them the caller's
 * regularity. No source bitmap is required.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class TeletextGL : ImageGeomTransformGL() {

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * args is ignored, so every instance and every argument set returns the same companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // 100 minus the read value: 0 gives 100, and 25 gives 75.
        val loss = 100 - getFloat(StringDecoder2.decode(""), args, 0F)
        // The program receives tan(π/2 − a), which is cot(a) in radians. An input of π/4 sends 1,
        // while an input of 0 sends about 1.6e16 rather than infinity.
        val angle = (Math.PI / 2 // because tangent
                - getFloat(StringDecoder2.decode(""), args, 0F)).toDouble()

        program.add(StringDecoder2.decode(""), 21, loss)
        program.add(StringDecoder2.decode(""), 21, tan(angle).toFloat())
    }

    override fun copy(): Filter {
        return TeletextGL().also { copyChildren(it) }
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    companion object {
        /**
         * This is generated once per companion and shared by every instance.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = TeletextGL::class.java.toString()

        /**
         * regularity is the only value taken from the caller; the other seven args are constants.
         */
        fun create(regularity: Float): Filter {
            return TeletextGL().apply {
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 1F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 1F)
                setArg(StringDecoder2.decode(""), 256F)
                setArg(StringDecoder2.decode(""), regularity)
                setArg(StringDecoder2.decode(""), 0F)
            }
        }
    }
}
