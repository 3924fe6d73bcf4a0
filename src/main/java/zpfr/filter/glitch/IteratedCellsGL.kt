/*
 * Configures a GL geometry-transform filter by handing shader uniforms, read from its argument
 * map, to a GLFrameBufferWorker program. The companion factories store arguments with setArg, each
 * longer overload first building through a shorter one and then adding keys. At render time
 * completeProgram reads those keys back with getFloat and getInt, substituting defaults for absent
 * ones, and adds them to the program in a fixed order. Every instance reports the same program uid
 * and program file name, so the GL program is chosen per class, not per argument set.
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

class IteratedCellsGL : ImageGeomTransformGL() {
    override fun getName(): String = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Intensity, balance and alpha all fall back to the inherited defaultIntensity when their
        // own keys are absent.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        // The fallback regularity is 100 minus another argument: with that argument at 30 it is
        // 70, and with it absent it is 100 - 100 = 0. It only takes effect when the regularity key
        // itself is unset.
        val defaultRegularity = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        val cellRegularity = getFloat(StringDecoder2.decode(""), args, defaultRegularity)
        val balance = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val perturbation = getFloat(StringDecoder2.decode(""), args, 0f)
        val radiusVariability = getFloat(StringDecoder2.decode(""), args, 0f)

        // 21 marks a float uniform, 10 an int uniform
        program.add(StringDecoder2.decode(""), 21, 0f)
        // The uniform added just before this one is always the constant 0f, whatever args holds.
        program.add(StringDecoder2.decode(""), 21, cellRegularity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, balance)
        program.add(StringDecoder2.decode(""), 21, perturbation)
        program.add(StringDecoder2.decode(""), 21, radiusVariability)
        val alpha = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, alpha)

        // Cycles defaults to 1 and is the only value here sent with the integer code 10.
        val cycles = getInt(StringDecoder2.decode(""), args, 1)
        program.add(StringDecoder2.decode(""), 10, cycles)
    }

    /**
     * Starts from a fresh instance and leaves copying of the current instance's state to
     * copyChildren.
     */
    override fun copy(): Filter {
        val filter = IteratedCellsGL()
        copyChildren(filter)
        return filter
    }

    /**
     * Ignores args and returns the companion uid, so every instance maps to the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean = true

    companion object {

        /**
         * Base factory: stores the source, which may be null, along with count, regularity and
         * intensity. It fills the remaining keys with 0f, except one that receives scale, and
         * calls initLocusFields as its last step.
         */
        @JvmStatic
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float):
                Filter {
            val f = IteratedCellsGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), count)
            f.setArg(StringDecoder2.decode(""), regularity)
            f.setArg(StringDecoder2.decode(""), intensity)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), scale)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.initLocusFields()
            return f
        }

        /**
         * Builds the base filter, then stores perturbation and writes count under one more key.
         * Both writes happen after initLocusFields has already run inside the base overload.
         */
        @JvmStatic
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float,
                   perturbation: Float): Filter {
            val f = create(source, count, regularity, intensity, scale)
            f.setArg(StringDecoder2.decode(""), perturbation)
            f.setArg(StringDecoder2.decode(""), count)
            return f
        }

        /**
         * Goes through the six-argument overload and then adds balance and radius variability, so
         * the result also holds every key the shorter overloads set.
         */
        @JvmStatic
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float,
                   perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val f = create(source, count, regularity, intensity, scale, perturbation)
            f.setArg(StringDecoder2.decode(""), balance)
            f.setArg(StringDecoder2.decode(""), radiusVariability)
            return f
        }

        /**
         * Generated once, when the companion is initialised, and shared by all instances through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = IteratedCellsGL::class.java.toString()
    }


}
