/*
 * Defines a GL image-transform filter with three chained create overloads. The nine-parameter form
 * calls the six-parameter form, which calls the five-parameter form that builds the instance and
 * sets fifteen arguments; each outer layer then sets a few more. At render time completeProgram
 * reads the arguments back from the map and derives one fallback from another percentage. It then
 * adds nine floats under type code 21 and one colour vector under type code 24. The program id is
 * one class-wide uid, the same for all instances.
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

@Suppress("unused")
class SquareDisintegration : ImageGeomTransformGL() {

    companion object {
        val TAG = SquareDisintegration::class.java.toString()

        // region Uid//################################################################################
        internal var uid: Long = GLUtilities.generateUid()
        // endregion//############################################################################

        fun create( source: Filter,
                    count: Int,
                    regularity: Float,
                    intensity: Float,
                    dampening: Float,
                    scale: Float,
                    perturbation: Float,
                    radiusVariability: Float,
                    balance: Float
        ): Filter {

            // Builds the base filter first, so dampening, balance and radiusVariability are set
            // after every argument that the inner overloads set.
            val f = create(source, count, regularity, intensity, scale, perturbation)

            f.setArg(StringDecoder2.decode(""), dampening)
            f.setArg(StringDecoder2.decode(""), balance)
            f.setArg(StringDecoder2.decode(""), radiusVariability)

            return f
        }

        fun create( source: Filter,
                    count: Int,
                    regularity: Float,
                    intensity: Float,
                    scale: Float,
                    perturbation: Float): Filter {

            val f = create(source, count, regularity, intensity, scale)
            f.setArg(StringDecoder2.decode(""), perturbation)
            // Sets a fixed integer 3 rather than a float, unlike the other constants in these
            // overloads.
            f.setArg(StringDecoder2.decode(""), 3)

            return f
        }

        fun create( source: Filter?,
                    count: Int,
                    regularity: Float,
                    intensity: Float,
                    scale: Float): Filter {

            // Source may be null only in this overload; the two outer overloads require a non-null
            // filter.
            return SquareDisintegration()
                    .apply {
                        setArg(StringDecoder2.decode(""), source)
                        setArg(StringDecoder2.decode(""), count)
                        setArg(StringDecoder2.decode(""), regularity)
                        setArg(StringDecoder2.decode(""), intensity)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                        // 0xff000000 exceeds Int's range and is a Long literal in Kotlin, so
                        // toInt() wraps it to -16777216; completeProgram uses the same value as
                        // its fallback.
                        setArg(StringDecoder2.decode(""), 0xff000000.toInt())
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), scale)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)
                    }
        }
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    override fun getProgramFileName(): String = StringDecoder2.decode("")
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        val effectIntensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // the window duration falls back to the complement of another percentage argument
        val windowDurationDefault = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        // windowDuration uses its own argument when present and otherwise the fallback above: for
        // example, 30f there gives 70f here, and no value there gives 100f - 100f = 0f.
        val windowDuration = getFloat(StringDecoder2.decode(""), args, windowDurationDefault)
        val particleSize = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val offset = getFloat(StringDecoder2.decode(""), args, 0f)
        val panOffset = getFloat(StringDecoder2.decode(""), args, 0f)

        // The first float is always 0f, independent of args.
        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, windowDuration)
        program.add(StringDecoder2.decode(""), 21, effectIntensity)
        program.add(StringDecoder2.decode(""), 21, particleSize)
        program.add(StringDecoder2.decode(""), 21, offset)
        program.add(StringDecoder2.decode(""), 21, panOffset)

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        // The colour argument is read as an Int with the same -16777216 fallback and converted by
        // colorToFloat4 before it is added under type code 24.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())))

    }
    override fun supplyInverseModelTransform(): Boolean = true
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun copy(): Filter = SquareDisintegration().also { copyChildren(it) }
}
