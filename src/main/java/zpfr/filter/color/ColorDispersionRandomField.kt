/*
 * Builds and configures a geometric GL filter. The static create factory stores the source filter
 * and six numeric arguments on a new instance through setArg. completeProgram later reads two
 * float arguments back from the args map and hands each to the program with code 21. All instances
 * share the single companion uid as their program id, and copy makes a fresh instance whose
 * children are filled in by copyChildren.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ColorDispersionRandomField : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once when the companion is initialised; getProgramUid returns it whatever args
         * it gets, so every instance maps to the same program id.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = ColorDispersionRandomField::class.java.toString()

        @JvmStatic
        fun create(source: Filter,
                   intensity: Float, scale: Float) : Filter {

            val filter: Filter = ColorDispersionRandomField()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            // The values 1000, 1000 and the two 0 values are fixed; only intensity and scale come
            // from the caller.
            filter.setArg(StringDecoder2.decode(""), 1000.0f)
            filter.setArg(StringDecoder2.decode(""), 1000.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            return filter
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // 0f is the fallback passed to getFloat, and the value is sent straight on, so the program
        // gets zero rather than an error when nothing is stored.
        val samplingScale = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, samplingScale)

        val triangleSide = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, triangleSide)
    }

    override fun copy(): Filter {
        val f = ColorDispersionRandomField()
        copyChildren(f)
        return f
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }
}
