/*
 * Defines a block-corruption glitch filter on top of ImageGeomTransformGL. The companion create
 * overloads build an instance by storing values through setArg. Each longer overload calls the
 * next shorter one first and then sets extra args on top. At render time, completeProgram reads
 * those args back from the args map, fills in fallbacks for missing keys and adds the results to
 * the GL program. All instances report one class-wide program uid, whatever their args.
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

/**
 * Declares no fields of its own, so per-instance settings reach this class only through setArg and
 * come back in the args map given to completeProgram.
 */
class BlockCorrupt4 : ImageGeomTransformGL() {

    override fun isIntensityBlendable(): Boolean
        = true

    /**
     * Adds eight entries to the program. The first seven use code 21, and the first of those is a
     * constant 0 rather than an arg. The last entry is an integer under code 10. Intensity, scale
     * and the seventh value fall back to defaultIntensity when their keys are missing.
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Regularity has a derived fallback. If its own key is absent, it becomes 100 minus a
        // second arg, and that second arg defaults to 100. So with neither key set the value is 0,
        // and with the second arg at 30 it is 70.
        val regularity = getFloat(StringDecoder2.decode(""), args, 100f - getFloat(StringDecoder2.decode(""), args, 100f))
        val scale = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val perturbation = getFloat(StringDecoder2.decode(""), args, 0f)
        val radiusVariability = getFloat(StringDecoder2.decode(""), args, 0f)

        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, regularity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, scale)
        program.add(StringDecoder2.decode(""), 21, perturbation)
        program.add(StringDecoder2.decode(""), 21, radiusVariability)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        // This is the only integer entry, and a missing key gives 1.
        program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 1))
    }

    /**
     * Builds a fresh BlockCorrupt4 and passes it to copyChildren. Nothing else from this instance
     * is transferred in this method.
     */
    override fun copy(): Filter {
        val filter: Filter = BlockCorrupt4()
        copyChildren(filter)
        return filter
    }

    /**
     * Ignores args and returns the companion uid.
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

    override fun mirrorTexture(): Boolean {
        return false
    }

    companion object {

        /**
         * Generated once when the companion initializes and then shared by every instance through
         * getProgramUid.
         */
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = BlockCorrupt4::class.java.toString()

        /**
         * Builds through the six-argument overload, then sets balance and radiusVariability.
         * Because it delegates there, source must be non-null here, although the five-argument
         * overload accepts null.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val filter = create(source, count, regularity, intensity, scale, perturbation)
            filter.setArg(StringDecoder2.decode(""), balance)
            filter.setArg(StringDecoder2.decode(""), radiusVariability)
            return filter
        }

        /**
         * Delegates to the five-argument builder, then sets perturbation and a fixed integer 3
         * under another key.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val filter = create(source, count, regularity, intensity, scale)
            filter.setArg(StringDecoder2.decode(""), perturbation)
            filter.setArg(StringDecoder2.decode(""), 3)
            return filter
        }

        /**
         * Base builder that stores source, count, regularity, intensity and scale and sets eight
         * more keys to 0f. Source may be null here.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val blockCorruption = BlockCorrupt4()
            blockCorruption.setArg(StringDecoder2.decode(""), source)
            blockCorruption.setArg(StringDecoder2.decode(""), count)
            blockCorruption.setArg(StringDecoder2.decode(""), regularity)
            blockCorruption.setArg(StringDecoder2.decode(""), intensity)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), scale)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            blockCorruption.setArg(StringDecoder2.decode(""), 0f)
            // Runs after every setArg above, so it sees the full set of stored args.
            blockCorruption.initLocusFields()
            return blockCorruption
        }
    }
}
