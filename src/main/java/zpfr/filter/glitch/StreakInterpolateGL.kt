/*
 * Builds a GL image transform filter whose shader program receives three float values from its
 * argument map, with fallbacks of 0, 100 and 0. The create factory sets the source filter, the
 * count and scale parameters, and fixed slots of 0 and 100 on a new instance. It then calls
 * initLocusFields once all arguments are in place. At render time completeProgram reads the values
 * back by key. getProgramUid returns one class-wide uid regardless of args.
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

class StreakInterpolateGL :
        ImageGeomTransformGL() {

    override fun getName(): String = StringDecoder2.decode("")

    override fun copy(): Filter {
        val filter: Filter = StreakInterpolateGL()
        copyChildren(filter)
        return filter
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun supplyInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    override fun doInverseModelTransform() = true

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // Entries are read by key with a per-entry fallback, so missing keys yield 0, 100 and 0 in
        // that order.
        program.add(
                StringDecoder2.decode(""),
                21,
                Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        )

        // Unlike its neighbours, this entry falls back to 100 rather than 0 when its key is
        // absent.
        program.add(
                StringDecoder2.decode(""),
                21,
                Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        )

        program.add(
                StringDecoder2.decode(""),
                21,
                Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        )
    }

    companion object {

        @JvmStatic
        fun create(
                source: Filter,
                scale: Float,
                count: Float
                ): Filter {
            val filter = StreakInterpolateGL()

            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 100f)
            filter.setArg(StringDecoder2.decode(""), 0f)

            // Runs only after every setArg call, so it sees the complete argument set.
            filter.initLocusFields()

            return filter
        }

        /**
         * Created once when the companion loads, so all instances share one program id.
         */
        internal var uid: Long = GLUtilities.generateUid()


        val TAG: String = StreakInterpolateGL::class.java.toString()
    }
}
