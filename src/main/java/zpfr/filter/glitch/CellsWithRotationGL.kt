/*
 * Provides a GL geometry-transform filter whose shader gets seven float uniforms derived from
 * stored arguments. Three create() overloads chain together: the seven-parameter one calls the
 * five-parameter one, which calls the four-parameter base. Each overload adds its own arguments
 * after the base has stored the source, regularity, intensity, scale and a run of zero floats.
 * completeProgram reads those arguments back with fallbacks, inverts one of them against 100, and
 * adds the uniforms in a fixed order. The program id is the companion uid shared by all instances.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import java.util.HashMap

class CellsWithRotationGL : ImageGeomTransformGL() {

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    // 21 is the uniform type code for a single float
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        val def = defaultIntensity
        val intensity = getFloat(StringDecoder2.decode(""), args, def)
        // This is computed before scale because it serves as scale's fallback. An unset argument
        // gives 100 - 100 = 0, and a stored 30 gives 70, so with no scale argument the scale
        // uniform becomes 70.
        val regularity = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        val scale = getFloat(StringDecoder2.decode(""), args, regularity)
        val balance = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val distance = getFloat(StringDecoder2.decode(""), args, 0f)
        val straightness = getFloat(StringDecoder2.decode(""), args, 0f)

        // The first uniform is the constant 0 and is not read from args; the rest follow in this
        // order.
        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, scale)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, balance)
        program.add(StringDecoder2.decode(""), 21, distance)
        program.add(StringDecoder2.decode(""), 21, straightness)
        // The last uniform falls back to defaultIntensity, as intensity and balance do.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))
    }

    override fun copy(): Filter {
        val f = CellsWithRotationGL()
        copyChildren(f)
        return f
    }

    companion object {
        val TAG: String = CellsWithRotationGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        fun create(source: Filter, regularity: Float, intensity: Float,
                   scale: Float, perturbation: Float, radiusVariability: Float, balance: Float):Filter {
            val f = create(source, regularity, intensity, scale, perturbation)
            f.setArg(StringDecoder2.decode(""), balance)
            f.setArg(StringDecoder2.decode(""), radiusVariability)
            return f
        }

        fun create(source: Filter, regularity: Float, intensity: Float,
                   scale: Float, perturbation: Float): Filter {
            val f = create(source, regularity, intensity, scale)
            f.setArg(StringDecoder2.decode(""), perturbation)
            // This argument is an Int, unlike the Float arguments around it.
            f.setArg(StringDecoder2.decode(""), 3)
            return f
        }

        /**
         * Only this overload accepts a null source; the other two require a non-null Filter before
         * delegating here.
         */
        fun create(source: Filter?, regularity: Float, intensity: Float,
                   scale: Float): Filter {
            val f = CellsWithRotationGL()
            f.setArg(StringDecoder2.decode(""), source)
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
            return f
        }
    }
}
