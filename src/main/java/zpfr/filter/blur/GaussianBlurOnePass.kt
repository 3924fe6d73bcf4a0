/*
 * A GL geometry-transform blur pass that adds one float argument, read from the evaluation args,
 * to its shader program. create pairs a source filter with an intensity, and all instances share
 * the companion uid.
 */
package zpfr.filter.blur

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GaussianBlurOnePass : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // Read with 0f as the default when the program is being completed.
        val dispersion = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, dispersion)
    }

    override fun copy(): Filter {
        val pass = GaussianBlurOnePass()
        // copyChildren fills the fresh instance; the uid needs no copying because it lives in the
        // companion.
        copyChildren(pass)
        return pass
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG = GaussianBlurOnePass::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float): Filter {
            val pass = GaussianBlurOnePass()
            pass.setArg(StringDecoder2.decode(""), source)
            pass.setArg(StringDecoder2.decode(""), intensity)
            return pass
        }
    }
}
