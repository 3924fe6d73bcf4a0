/*
 * Builds a GL image transform filter that sends four floats and one color to its shader program,
 * all read from the argument map with fallbacks. create stores the source filter, color,
 * regularity, thickness, angle and scale among fixed slots of 0 and 1. It then calls
 * initLocusFields after the last setArg. completeProgram turns the first float into its complement
 * against 100, and converts the stored color int with colorToFloat4 before adding it. One
 * class-wide uid identifies the program for every instance, whatever the args.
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

class StreakedStripes : ImageGeomTransformGL() {

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Creates a blank instance and relies on copyChildren to transfer child state into it.
     */
    override fun copy(): Filter {
        val filter: Filter = StreakedStripes()
        copyChildren(filter)
        return filter
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    /**
     * Entries are added in a fixed order: the float entries use type code 21, and the color entry
     * uses 24 with the colorToFloat4 result.
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // The stored value is flipped against 100: an arg of 30 sends 70, and an arg of 100 sends
        // 0. A missing key falls back to 100 and so also sends 0. Subtracting from the literal
        // 100.0 makes this a Double.
        program.add(
            StringDecoder2.decode(""),
            21,
            100.0 - Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        )
        // This entry falls back to 1 rather than 0 when its key is absent.
        program.add(
            StringDecoder2.decode(""),
            21,
            Filter.getFloat(StringDecoder2.decode(""), args, 1f)
        )
        program.add(
            StringDecoder2.decode(""),
            21,
            Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        )
        program.add(
            StringDecoder2.decode(""),
            21,
            Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        )
        // The color is read as an int, with its own int fallback, and converted by colorToFloat4
        // before it reaches the program.
        program.add(
            StringDecoder2.decode(""),
            24,
            colorToFloat4(
                Filter.getInt(StringDecoder2.decode(""), args, -16777216))
        )
    }

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    companion object {
        @JvmStatic
        fun create(
            source: Filter,
            scale: Float,
            angle: Float,
            thickness: Float,
            regularity: Float,
            color:Int
        ): Filter {
            val filter = StreakedStripes()

            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), color)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), regularity)
            filter.setArg(StringDecoder2.decode(""), thickness)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), angle)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 1f)

            // Called after all eighteen setArg calls, so it runs on the complete argument set.
            filter.initLocusFields()

            return filter
        }

        // Generated once per class rather than per instance, which is why getProgramUid can ignore
        // args.
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = StreakedStripes::class.java.toString()
    }
}
