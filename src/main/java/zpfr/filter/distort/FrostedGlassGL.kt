/*
 * Defines a GL geometric-transform filter named FrostedGlassGL. It has three chained create
 * overloads: each longer one calls the next shorter one and then sets extra arguments on the same
 * returned Filter. The three-argument overload sets the source, regularity, intensity, scale and
 * five fixed 0f values. completeProgram reads five floats from args, inverting one of them, and
 * adds them to the program in a fixed order. The uid is made once per class.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import java.util.HashMap

class FrostedGlassGL : ImageGeomTransformGL() {
    companion object {

        internal var uid: Long = GLUtilities.generateUid()

        val TAG = FrostedGlassGL::class.java.toString()


        /**
         * Delegates to the perturbation overload and then sets one more argument. The result
         * therefore also carries every argument set by both shorter overloads.
         */
        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float): Filter {

            val v = create(source, regularity, intensity, scale, perturbation)

            v.setArg(StringDecoder2.decode(""), radiusVariability)

            return v
        }

        fun create(source: Filter, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {

            val v = create(source, regularity, intensity, scale)
            v.setArg(StringDecoder2.decode(""), perturbation)
            // A fixed literal 3, an Int rather than a Float, is stored next to perturbation.
            v.setArg(StringDecoder2.decode(""), 3)
            return v
        }

        /**
         * Base overload. Source is nullable here, but both longer overloads only pass a non-null
         * Filter.
         */
        fun create(source: Filter?, regularity: Float, intensity: Float, scale: Float): Filter {

            val v = FrostedGlassGL()
            v.setArg(StringDecoder2.decode(""), source)
            v.setArg(StringDecoder2.decode(""), regularity)
            // This 0f and the three after intensity, plus the one after scale, are fixed values
            // not taken from the caller.
            v.setArg(StringDecoder2.decode(""), 0f)

            v.setArg(StringDecoder2.decode(""), intensity)

            v.setArg(StringDecoder2.decode(""), 0f)
            v.setArg(StringDecoder2.decode(""), 0f)
            v.setArg(StringDecoder2.decode(""), 0f)

            v.setArg(StringDecoder2.decode(""), scale)

            v.setArg(StringDecoder2.decode(""), 0f)
            return v
        }
    }


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    public override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return FrostedGlassGL.Companion.uid
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // Falls back to getDefaultIntensity(), as point_intensity and radius also do.
        val fuzzy_edge = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        // Inverted against 100: a stored 100 (also the fallback) gives 0, and a stored 25 gives
        // 75.
        val regularity = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        // falls back to the inverted value read just before
        val perturbation = getFloat(StringDecoder2.decode(""), args, regularity)
        val point_intensity = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())


        // Offset is the only value here that falls back to 0.
        val offset = getFloat(StringDecoder2.decode(""), args, 0f)

        // Uniforms go in as fuzzy_edge, perturbation, point_intensity and offset, then radius once
        // it has been read.
        program.add(StringDecoder2.decode(""), 21, fuzzy_edge)

        program.add(StringDecoder2.decode(""), 21, perturbation)

        program.add(StringDecoder2.decode(""), 21, point_intensity)

        program.add(StringDecoder2.decode(""), 21, offset)

        // Read only after the first four uniforms are added, and sent last.
        val radius = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        program.add(StringDecoder2.decode(""), 21, radius)

    }

    override fun copy(): Filter {
        // New instance filled through copyChildren; no arguments are set here directly.
        val clone = FrostedGlassGL()
        copyChildren(clone)
        return clone
    }


    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
