/*
 * Sets up a shader program over a source filter through three chained create overloads and turns
 * the stored arguments into uniforms in completeProgram. The five-parameter create stores the
 * source, count, regularity, intensity and scale, zeroes the other settings and then calls
 * initLocusFields. The six-parameter overload adds a perturbation value and fixes an int setting
 * at 3, and the eight-parameter overload then overwrites balance and radius variability. At render
 * time completeProgram reads these values back with fallbacks, inverts one of them against 100,
 * and adds seven float uniforms and one int uniform. Every instance shares the companion's uid as
 * its program id.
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

class BlockCorrupt : ImageGeomTransformGL() {
    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter {
        val filter = BlockCorrupt()
        copyChildren(filter)
        return filter
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("%Uc[v[c{$!Uc[v[czqxuM|\\lG4x .l")
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // When the key is missing, intensity falls back to the base class's getDefaultIntensity.
        val intensityI = getFloat(StringDecoder2.decode("!Uc[v[cpoqs"), args, getDefaultIntensity())
        // Inverts the stored value against 100. A stored 100, which is also the fallback when the
        // key is missing, gives 0, and a stored 30 gives 70.
        val regularity = 100f - getFloat(StringDecoder2.decode("!Uc[v[cv}XoiRMatZ"), args, 100f)
        // The inverted value is only the fallback here: a value found in args under this key takes
        // its place.
        val regularityI = getFloat(StringDecoder2.decode(""), args, regularity)
        val sizeI = getFloat(StringDecoder2.decode("!Uc[v[cp{){X}"), args, getDefaultIntensity())
        // Both jitter values default to 0, so an instance built without them sends zeros to the
        // shader.
        val recJitter = getFloat(StringDecoder2.decode("!Uc[v[cxMZ4zkXl"), args, 0f)
        val sizeJitter = getFloat(StringDecoder2.decode("!Uc[v[cp{){lkNl"), args, 0f)
        // 21 is the program's float uniform type, 10 its int uniform type
        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, regularityI)
        program.add(StringDecoder2.decode(""), 21, intensityI)
        program.add(StringDecoder2.decode(""), 21, sizeI)
        program.add(StringDecoder2.decode(""), 21, recJitter)
        program.add(StringDecoder2.decode(""), 21, sizeJitter)
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode("!Uc[v[cRU-"), args, getDefaultIntensity()))
        // The int uniform falls back to 1, while the six-parameter create stores 3 for it.
        program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode("!Uc[v[c)Z<"), args, 1))
    }

    companion object {
        val TAG: String = BlockCorrupt::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Builds through the six-parameter overload, then replaces the two settings that overload
         * left at 0 with balance and radiusVariability.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val t = create(source, count, regularity, intensity, scale, perturbation)
            t.setArg(StringDecoder2.decode("!Uc[v[cxMZ4zkXl"), balance)
            t.setArg(StringDecoder2.decode("!Uc[v[cp{){lkNl"), radiusVariability)
            return t
        }

        /**
         * Chains to the five-parameter overload, then sets perturbation and fixes the int setting
         * at 3. Here source must be non-null, while the base overload also accepts null.
         */
        fun create(source: Filter, count: Int, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val t2 = create(source, count, regularity, intensity, scale)
            t2.setArg(StringDecoder2.decode("!Uc[v[cRU-"), perturbation)
            t2.setArg(StringDecoder2.decode("!Uc[v[c)Z<"), 3)
            return t2
        }

        /**
         * The base overload. It accepts a null source and gives every setting not passed in a
         * value of 0.
         */
        fun create(source: Filter?, count: Int, regularity: Float, intensity: Float, scale: Float): Filter {
            val t = BlockCorrupt()

            t.setArg(StringDecoder2.decode("!Uc[v[cpLqv"), source)
            t.setArg(StringDecoder2.decode("!Uc[v[cffoWRNf"), count)
            t.setArg(StringDecoder2.decode("!Uc[v[cv[~YLNf"), regularity)
            t.setArg(StringDecoder2.decode("!Uc[v[cpoqs"), intensity)
            t.setArg(StringDecoder2.decode("!Uc[v[cp{"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cv[Lkoc"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cp{"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cp{"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[c>MHI"), scale)
            t.setArg(StringDecoder2.decode("!Uc[v[c{)uk^v[Nl"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cxMZ4zkXl"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cp{){lkNl"), 0f)
            t.setArg(StringDecoder2.decode("!Uc[v[cRU-"), 0f)
            // Runs last, after every setArg call has stored its value.
            t.initLocusFields()
            return t
        }
    }
}
