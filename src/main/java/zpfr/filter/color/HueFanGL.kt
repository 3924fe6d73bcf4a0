/*
 * Prepares a per-pixel filter program from an argument map. completeProgram registers three float
 * arguments under code 21, each defaulting to 0. It then builds a transform from translation,
 * scale and rotation arguments and registers that transform's array under code 33. All instances
 * report the same companion uid, and create builds an instance by setting seven arguments in a
 * fixed order.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class HueFanGL : ImagePerPixelTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float
    ) {
        // Each of the three reads passes 0 as its default.
        val firstValue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, firstValue)

        val secondValue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, secondValue)

        val thirdValue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, thirdValue)

        val translateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val translateY = getFloat(StringDecoder2.decode(""), args, 0f)
        // With every default in place, the transform inputs are zero translation, unit scale and
        // zero rotation.
        val scale = getFloat(StringDecoder2.decode(""), args, 1f)
        val rotation = getFloat(StringDecoder2.decode(""), args, 0f)
        val transform = ImageTransformGL.getTransform(translateX, translateY,
            scale,
            rotation)
        program.add(StringDecoder2.decode(""), 33,
            transform.array)
    }

    override fun copy(): Filter {
        val ret = HueFanGL()
        // The copy holds only what copyChildren carries over from this filter.
        copyChildren(ret)
        return ret
    }

    /**
     * The args are ignored, so every HueFanGL instance shares one program id.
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

    companion object {
        /**
         * The uid is created once at companion initialization and is shared by all instances.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = HueFanGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float) : Filter {
            val ret = HueFanGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 1f)
            ret.setArg(StringDecoder2.decode(""), intensity)
            ret.setArg(StringDecoder2.decode(""), 1f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            return ret
        }
    }
}
