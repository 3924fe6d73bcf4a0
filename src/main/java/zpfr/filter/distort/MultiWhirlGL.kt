/*
 * Prepares a GPU distortion filter by reading five values from the argument map and uploading them
 * to its shader program. One of these values is a scale derived from another argument. All
 * instances share a single program uid per class. The three create overloads chain together: each
 * longer form calls the next shorter one and then sets its own extra arguments. So the
 * four-parameter form lays down the base arguments that the others build on.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class MultiWhirlGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Regularity and perturbation fall back to defaultIntensity, just as intensity does, so a
        // filter missing all three uploads the same value for each.
        val regularity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Inverted against 100: the default of 100 gives 0, and a stored 70 gives 30; this result
        // then serves only as the fallback for the next read.
        val scale = 100 - Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        // a separately set value takes precedence over the derived scale
        val effectiveScale = Filter.getFloat(StringDecoder2.decode(""), args, scale)
        val perturbation = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val balance = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, regularity)
        program.add(StringDecoder2.decode(""), 21, effectiveScale)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, perturbation)
        program.add(StringDecoder2.decode(""), 21, balance)
    }

    public override fun copy(): Filter {
        val copy = MultiWhirlGL()
        copyChildren(copy)
        return copy
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = MultiWhirlGL::class.java.toString()
        /**
         * Requires a non-null source, unlike the four-parameter form. It adds balance and
         * radiusVariability after the shorter chain has set everything else.
         */
        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val filter = create(source, regularity, intensity, scale, perturbation)
            filter.setArg(StringDecoder2.decode(""), balance)
            filter.setArg(StringDecoder2.decode(""), radiusVariability)
            return filter
        }

        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val filter = create(source, regularity, intensity, scale)
            filter.setArg(StringDecoder2.decode(""), perturbation)
            // Sets a fixed integer 3 alongside the caller's perturbation.
            filter.setArg(StringDecoder2.decode(""), 3)
            return filter
        }

        /**
         * Base of the chain: sets the source, regularity, intensity and scale from the caller and
         * fills the five remaining argument slots with 0f; here the source may be null.
         */
        fun create(source: Filter?, regularity: Float, intensity: Float, scale: Float): Filter {
            val filter = MultiWhirlGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), regularity)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            return filter
        }
    }
}
