/*
 * Defines a GL image filter that stores its settings as named arguments and, at draw time, copies
 * them into a GL program. The companion's `create` overloads chain together. Each wider overload
 * first builds the filter through the next narrower one, then sets its extra arguments on the
 * result. The five-argument base overload makes the instance, sets the source, the caller's values
 * and fixed defaults, and calls `initLocusFields`. `completeProgram` later reads those arguments
 * back through `getFloat`/`getInt` and adds them to the program in a fixed order.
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
import zpfr.filter.colorToFloat4

class SquareShuffleCorruption : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Returns a new instance after `copyChildren` has been applied to it; no other state is
     * transferred in this method.
     */
    override fun copy(): Filter {
        val result = SquareShuffleCorruption()
        copyChildren(result)
        return result
    }

    /**
     * Supply a long value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Ignores `args` and returns the companion-wide `uid`, so every instance and every
        // argument set yields the same value.
        return uid
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // The third parameter of each `getFloat`/`getInt` call is the fallback handed to it; here
        // the fallback is the inherited `defaultIntensity`.
        val baseIntensity: Float = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Worked values: if `getFloat` returns 30, `complement` is 70; with its own fallback of
        // 100, `complement` is 0.
        val complement: Float = 100f - getFloat(StringDecoder2.decode(""), args, 100f) // take complement
        // `complement` is used only as the fallback of this second lookup; `complementValue`, not
        // `complement`, is what reaches the program.
        val complementValue: Float = getFloat(StringDecoder2.decode(""), args, complement)
        val fallbackIntensity: Float = defaultIntensity
        val secondIntensity: Float = getFloat(StringDecoder2.decode(""), args, fallbackIntensity)
        val firstOffset: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        val secondOffset: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        // Values are added in a fixed order; this first one is a constant `0f` and is not read
        // from `args`.
        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, complementValue)
        program.add(StringDecoder2.decode(""), 21, baseIntensity)
        program.add(StringDecoder2.decode(""), 21, secondIntensity)
        program.add(StringDecoder2.decode(""), 21, firstOffset)
        program.add(StringDecoder2.decode(""), 21, secondOffset)
        // Same fallback as `fallbackIntensity`, used for the lookup passed straight into
        // `program.add` below.
        val extraIntensity: Float = defaultIntensity
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, extraIntensity))
        val thirdOffset: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, thirdOffset)
        val fourthOffset: Float = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, fourthOffset)
        // The colour is read as a packed int with opaque black `0xFF000000` as fallback and
        // converted by `colorToFloat4` into a `FloatArray`.
        val colorComponents: FloatArray = colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt()))
        program.add(StringDecoder2.decode(""), 24, colorComponents)

    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = SquareShuffleCorruption::class.java.toString()
        /**
         * Generated once when the companion is initialised and shared by all instances;
         * `getProgramUid` returns it.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Builds through the six-argument overload first, then sets dampening, balance and
         * `radiusVariability` on the result.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, dampening: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val result: Filter = create(source, count, regularity, intensity, scale, perturbation)
            result.setArg(StringDecoder2.decode(""), dampening)
            result.setArg(StringDecoder2.decode(""), balance)
            result.setArg(StringDecoder2.decode(""), radiusVariability)
            return result
        }

        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val result: Filter = create(source, count, regularity, intensity, scale)
            result.setArg(StringDecoder2.decode(""), perturbation)
            // A fixed int 3 is stored here, not a caller value.
            result.setArg(StringDecoder2.decode(""), 3)
            return result
        }

        /**
         * Only this overload accepts a null source; it also sets every argument the other
         * overloads rely on.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val filter = SquareShuffleCorruption()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), regularity)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            // Opaque black as a packed int, matching the colour fallback in `completeProgram`.
            filter.setArg(StringDecoder2.decode(""), 0xFF000000.toInt())
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            // Called once, after all arguments are set; the wider overloads add their arguments
            // after this call.
            filter.initLocusFields()
            return filter
        }
    }
}
