/*
 * Configures a GPU Voronoi-style distortion. The create overloads store arguments, and
 * completeProgram reads them back and sends six scalar uniforms. It then picks a named point
 * distribution from a shared table and uploads its positions as an interleaved x,y float array,
 * plus displacements when the distribution has them. The number of points sent is capped so that
 * each array fits GLFrameBufferWorker.maxArraySize.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import java.util.Random
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class VoronoiGL : ImageGeomTransformGL() {

    companion object {

        /**
         * Shared by all instances, and completeProgram selects an entry with a stored string
         * argument. A key not found here gives no points.
         */
        val distributions = HashMap<String, Distribution>().apply {
            this[StringDecoder2.decode("")] = Spiral()
            this[StringDecoder2.decode("")] = InLine()
            this[StringDecoder2.decode("")] = Hex()
            this[StringDecoder2.decode("")] = Circle()
            this[StringDecoder2.decode("")] = Circle2()
        }
        internal var uid = GLUtilities.generateUid()
        val rnd = Random()
        val TAG = VoronoiGL::class.java.toString()

        /**
         * Builds the five-argument filter first, then layers the six-argument settings, and
         * finally adds balance and radius variability on top.
         */
        fun create(
            source: Filter,
            mode: String,
            regularity: Float,
            intensity: Float,
            scale: Float,
            perturbation: Float,
            radiusVariability: Float,
            balance: Float
        ): Filter = create(
            source,
            mode,
            regularity,
            intensity,
            scale,
            perturbation
        ).apply {
            setArg(StringDecoder2.decode(""), balance)
            setArg(StringDecoder2.decode(""), radiusVariability)
        }

        fun create(
            source: Filter,
            mode: String,
            regularity: Float,
            intensity: Float,
            scale: Float,
            perturbation: Float
        ): Filter = create(source, mode, regularity, intensity, scale).apply {
            // Alongside the perturbation, this also stores the plain integer 3.
            setArg(StringDecoder2.decode(""), perturbation)
            setArg(StringDecoder2.decode(""), 3)
        }

        fun create(
            source: Filter?,
            mode: String,
            regularity: Float,
            intensity: Float,
            scale: Float
        ): Filter = VoronoiGL().apply {
            // The mode string is passed to setArg twice, and seven slots start at 0.
            setArg(StringDecoder2.decode(""), source)
            setArg(StringDecoder2.decode(""), mode)
            setArg(StringDecoder2.decode(""), regularity)
            setArg(StringDecoder2.decode(""), intensity)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), scale)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), 0f)
            setArg(StringDecoder2.decode(""), mode)
            setArg(StringDecoder2.decode(""), 0f)
        }
    }

    override fun getName() = StringDecoder2.decode("")

    override fun getProgramFileName() = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        val falloff = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // The value is inverted against 100, so a stored 30 gives 70 and a missing value gives 0.
        val scale = 100f - Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        // The inverted value serves as the fallback, so when this argument is absent the intensity
        // equals 100 minus the earlier value.
        val itensity = Filter.getFloat(StringDecoder2.decode(""), args, scale)
        val voronoiShift = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        val voronoiRotation = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val mode3 = Filter.getFloat(StringDecoder2.decode(""), args, 0f)

        val modeS = Filter.getString(StringDecoder2.decode(""), args, StringDecoder2.decode(""))

        // The first of these uniforms is always 0, whatever the arguments are.
        program.add(StringDecoder2.decode(""), 21, 0f)
        program.add(StringDecoder2.decode(""), 21, itensity)
        program.add(StringDecoder2.decode(""), 21, falloff)
        program.add(StringDecoder2.decode(""), 21, voronoiShift)
        program.add(StringDecoder2.decode(""), 21, voronoiRotation)
        program.add(StringDecoder2.decode(""), 21, mode3)

        val points = distributions[modeS]

        // Each point takes two array slots (x and y)
        val maxPoints = GLFrameBufferWorker.maxArraySize / 2
        // With a maxArraySize of 64, at most 32 points fit. A distribution of 50 points is cut to
        // 32, and a missing distribution sends a count of 0.
        val availablePoints = Math.min(maxPoints, if (points != null) points.getCount() else 0)
        program.add(StringDecoder2.decode(""), 21, availablePoints)

        if (points != null) {
            // Slot i holds the x of point i/2 when i is even and the y when i is odd, so slot 5 is
            // the y of point 2. getPos is called separately for each coordinate, so it must return
            // the same point for both calls.
            program.add(StringDecoder2.decode(""), 220,
                FloatArray(availablePoints * 2) {
                    when (it % 2) {
                        0 -> points.getPos(it / 2, itensity).x
                        else -> points.getPos(it / 2, itensity).y
                    }
                })
            // Displacements use the same interleaved layout and the same capped count, and are
            // added only when hasDisplacements is true.
            if (points.hasDisplacements()) {
                program.add(StringDecoder2.decode(""), 220,
                    FloatArray(availablePoints * 2) {
                        when (it % 2) {
                            0 -> points.getDisplacement(it / 2, itensity).x
                            else -> points.getDisplacement(it / 2, itensity).y
                        }
                    })
            }
        }

    }

    override fun supplyInverseModelTransform() = true
    override fun isIntensityBlendable() = true

    /**
     * A fresh VoronoiGL is handed to copyChildren, called on this filter.
     */
    override fun copy(): Filter = VoronoiGL().also(::copyChildren)
}
