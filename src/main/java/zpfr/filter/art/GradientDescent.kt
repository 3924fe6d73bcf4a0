/*
 * Builds a GL image filter that sends two float uniforms into the program in completeProgram, each
 * read from its args with a default of 0. create sets the source and two numeric args, and every
 * instance shares the companion uid as its program id.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GradientDescent internal constructor() : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val decay = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, decay)

        // Both values are read with getFloat and added with code 21, the same code the other
        // filters here use for float values.
        val samples = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, samples)
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val filter = GradientDescent()
        copyChildren(filter)
        return filter
    }

    /**
     * Returns the same uid for any args, so the id never depends on what the map holds.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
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
        fun create(source: Filter, intensity: Float): Filter {
            val filter = GradientDescent()
            filter.setArg(StringDecoder2.decode(""), source)
            // intensity is passed as a raw Float and is not wrapped in Constant.
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            return filter
        }

        val TAG = GradientDescent::class.java.toString()
    }
}
