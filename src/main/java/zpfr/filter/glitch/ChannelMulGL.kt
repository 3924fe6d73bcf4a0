/*
 * Sets up a GL per-pixel filter, built on ImagePerPixelTransformGL rather than a geometry
 * transform, that feeds eight float uniforms to its shader. create() records the source, a mode
 * value, 100f and six 10f arguments, then calls initLocusFields. completeProgram reads eight float
 * arguments back, each with its own fallback, and adds them in order. All instances report the
 * companion uid as their program id, and copy() returns a fresh instance with the children copied.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value
import java.util.HashMap

class ChannelMulGL : ImagePerPixelTransformGL() {

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    // 21 is the uniform type code for a single float
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Fallbacks are 10 for the first uniform, 100 for the next six and defaultIntensity for
        // the last, used only when the matching argument is unset.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 10f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))
    }

    override fun copy(): Filter {
        val f = ChannelMulGL()
        copyChildren(f)
        return f
    }

    companion object {
        val TAG: String = ChannelMulGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, mode: Float): Filter {
            val f = ChannelMulGL()
            f.setArg(StringDecoder2.decode(""), source)
            // mode is stored as given, as a Float, with no range or value check here.
            f.setArg(StringDecoder2.decode(""), mode)
            f.setArg(StringDecoder2.decode(""), 100f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.setArg(StringDecoder2.decode(""), 10f)
            f.initLocusFields()
            return f
        }
    }
}
