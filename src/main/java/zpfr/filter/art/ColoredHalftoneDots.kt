/*
 * Builds a GL image filter whose shader uniforms come from its argument map. create stores a
 * source filter and a fixed set of args, and completeProgram later reads four values back, with
 * defaults, and adds them to the program. Every instance shares one program uid held in the
 * companion, and copy yields a fresh instance filled through copyChildren.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ColoredHalftoneDots internal constructor() : ImageGeomTransformGL() {

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val offset = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 100.0f)

        val intensityUniform = getDefaultIntensity()
        // Falls back to getDefaultIntensity() when the arg map holds no value for this key.
        val intensity = getFloat(StringDecoder2.decode(""), args, intensityUniform)

        val numSamples = getInt(StringDecoder2.decode(""), args, 10)

        program.add(StringDecoder2.decode(""), 21, offset)
        program.add(StringDecoder2.decode(""), 21, intensity)
        // The scale is inverted against 100 before it is sent: the default scale 100 sends 0, and
        // a scale of 30 sends 70.
        program.add(StringDecoder2.decode(""), 21, 100.0f - scale)
        // The sample count is read with getInt and added with code 10, while the three floats
        // above go with code 21.
        program.add(StringDecoder2.decode(""), 10, numSamples)
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val filter = ColoredHalftoneDots()
        copyChildren(filter)
        return filter
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Ignores args and returns the companion uid, so every instance maps to the same program
        // id.
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float): Filter {
            val filter = ColoredHalftoneDots()
            filter.setArg(StringDecoder2.decode(""), source)

            // scale, tx, ty and one zero are wrapped in Constant, while intensity and the other
            // zeros are passed as raw Float or Int values.
            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), 0f)

            filter.setArg(StringDecoder2.decode(""), Constant(tx))
            filter.setArg(StringDecoder2.decode(""), Constant(ty))
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), Constant(0.0f))
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0)

            // Called only after every setArg above, as the last step before the filter is
            // returned.
            filter.initLocusFields()
            return filter
        }

        val TAG = ColoredHalftoneDots::class.java.toString()
    }
}
