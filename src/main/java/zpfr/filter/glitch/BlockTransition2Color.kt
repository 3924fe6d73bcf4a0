/*
 * Defines a two-color block transition filter on top of ImageGeomTransformGL. Its single create
 * method stores intensity, dampening, regularity, scale, angle and two packed Int colors through
 * setArg. completeProgram later reads four float args and the two colors from the args map and
 * adds them to the GL program. All instances report one class-wide program uid.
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
import zpfr.filter.colorToFloat4

/**
 * Does not override mirrorTexture, unlike the two block-corruption filters, so that behavior comes
 * from ImageGeomTransformGL.
 */
class BlockTransition2Color : ImageGeomTransformGL() {

    override fun isIntensityBlendable(): Boolean
        = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        // Adds 100 minus an arg that defaults to 100, so an unset arg gives 0 and a value of 25
        // gives 75. The 100.0 literal makes this a Double.
        program.add(StringDecoder2.decode(""), 21, 100.0 - getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Each color is a packed Int converted by colorToFloat4. Both colors share the same
        // default.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, -7829368)))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, -7829368)))
    }

    /**
     * Returns a new instance that has passed through copyChildren.
     */
    override fun copy(): Filter {
        val filter: Filter = BlockTransition2Color()
        copyChildren(filter)
        return filter
    }

    /**
     * Returns the shared companion uid regardless of args.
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

    companion object {

        internal var uid: Long = GLUtilities.generateUid()
        val TAG = BlockTransition2Color::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, dampening: Float, regularity: Float, scale: Float, angle: Float, color1: Int, color2: Int): Filter {
            val blockTransition = BlockTransition2Color()
            blockTransition.setArg(StringDecoder2.decode(""), source)
            blockTransition.setArg(StringDecoder2.decode(""), intensity)
            blockTransition.setArg(StringDecoder2.decode(""), dampening)
            blockTransition.setArg(StringDecoder2.decode(""), regularity)
            blockTransition.setArg(StringDecoder2.decode(""), 0f)
            blockTransition.setArg(StringDecoder2.decode(""), scale)
            blockTransition.setArg(StringDecoder2.decode(""), 0f)
            blockTransition.setArg(StringDecoder2.decode(""), 0f)
            blockTransition.setArg(StringDecoder2.decode(""), angle)
            blockTransition.setArg(StringDecoder2.decode(""), color1)
            blockTransition.setArg(StringDecoder2.decode(""), color2)
            return blockTransition
        }
    }
}
