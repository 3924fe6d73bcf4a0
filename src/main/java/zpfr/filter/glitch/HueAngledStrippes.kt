/*
 * Defines an ImageGeomTransformGL filter that stores its arguments when built and, when its
 * program is completed, reads two floats from the evaluated arguments and passes them to the GL
 * program. The program file, name and uid are fixed for the class, so every instance shares one
 * program id. create calls initLocusFields only after all of its setArg calls.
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

class HueAngledStrippes : ImageGeomTransformGL() {

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy_ = HueAngledStrippes()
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
     * Ignores args and returns the class-wide uid, which the companion generates once, so
     * different argument values never produce a separate program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // A missing argument reads as 0f. Both values go to the program with the same type code
        // 21, in this order.
        val phase = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, phase)
        val saturation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, saturation)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    companion object {
        
        val TAG = HueAngledStrippes::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float): Filter {
            val self = HueAngledStrippes()

            self.setArg(StringDecoder2.decode(""), source)
            self.setArg(StringDecoder2.decode(""), intensity)
            self.setArg(StringDecoder2.decode(""), 0f)
            self.setArg(StringDecoder2.decode(""), 0.5f)
            self.setArg(StringDecoder2.decode(""), 0.5f)
            self.setArg(StringDecoder2.decode(""), scale)
            self.setArg(StringDecoder2.decode(""), 0f)

            self.initLocusFields()

            return self
        }


    }
}
