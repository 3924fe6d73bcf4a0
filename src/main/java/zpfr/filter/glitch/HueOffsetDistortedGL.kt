/*
 * Defines an ImageGeomTransformGL filter that reports itself as intensity blendable. When its
 * program is completed, it reads three float arguments from the evaluated map and hands each one
 * to the GL program in turn. The factory stores seven arguments, among them a fixed -100f and the
 * caller's tx and ty, before calling initLocusFields. A single uid, made when the companion
 * initializes, serves every instance.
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

class HueOffsetDistortedGL : ImageGeomTransformGL() {

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy_ = HueOffsetDistortedGL()
        copyChildren(copy_)
        return copy_
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * Returns the same id for all instances, whatever the args hold.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Three values are read, each defaulting to 0f, and passed in this order with type code
        // 21.
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)
        val hue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hue)
        val contrast = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, contrast)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    companion object {
        
        val TAG = HueOffsetDistortedGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, tx: Float, ty: Float): Filter {
            val self = HueOffsetDistortedGL()

            self.setArg(StringDecoder2.decode(""), source)
            self.setArg(StringDecoder2.decode(""), intensity)
            self.setArg(StringDecoder2.decode(""), -100f)
            self.setArg(StringDecoder2.decode(""), tx)
            self.setArg(StringDecoder2.decode(""), ty)
            self.setArg(StringDecoder2.decode(""), 1f)
            self.setArg(StringDecoder2.decode(""), 0f)

            self.initLocusFields()

            return self
        }


    }
}
