/*
 * Sets up a GL image filter built on ImageGeomTransformGL. create fills in a source filter and
 * geometry arguments, and completeProgram turns argument floats into three program values. Every
 * instance reports the same program id.
 */
package zpfr.filter.shapes

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class StripesGL : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated once for the class and returned by getProgramUid whatever the args, so all
         * instances and their copies share this one program id.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = StripesGL::class.java.toString()

        /**
         * Sets twelve arguments in a fixed order: the source filter, tx, ty, six fixed floats with
         * modelScale between them, then two Constant(0f) values. Only source, modelScale, tx and
         * ty vary per call.
         */
        fun create(source: Filter, modelScale: Float, tx: Float, ty: Float): Filter {
            val f = StripesGL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), tx)
            f.setArg(StringDecoder2.decode(""), ty)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 1f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), modelScale)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            return f
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // A missing stripe width falls back to 0f; a missing intensity falls back to
        // defaultIntensity.
        val stripWidth = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val backIntensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // All three values use the same type code 21; the third one is read from args inline
        // rather than through a local.
        program.add(StringDecoder2.decode(""), 21, stripWidth)
        program.add(StringDecoder2.decode(""), 21, backIntensity)
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity))
    }

    override fun copy(): Filter {
        val s = StripesGL()
        copyChildren(s)
        return s
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
