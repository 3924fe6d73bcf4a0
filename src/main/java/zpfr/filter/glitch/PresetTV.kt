/*
 * Sets up a GPU filter whose completeProgram adds three float args to a shader program, each read
 * with 0 passed as the last argument. create stores the source, intensity, brightness, balance,
 * two offsets and a fixed 0.3, then calls initLocusFields. doInverseModelTransform returns true
 * for this class, and one program uid is shared by all instances.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class PresetTV : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // These three reads run in a fixed order, and every one passes 0 as its last argument.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    }

    /**
     * Always returns true, whatever the args hold.
     */
    override fun doInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun create(source : Filter?, intensity : Float, balance : Float, brightness : Float, tx : Float, ty : Float): Filter {
                var f = PresetTV()
                f.setArg(StringDecoder2.decode(""), source)
                f.setArg(StringDecoder2.decode(""), intensity)
                // brightness is stored before balance, although the signature lists balance first.
                // Callers must still pass values in signature order.
                f.setArg(StringDecoder2.decode(""), brightness)
                f.setArg(StringDecoder2.decode(""), balance)
                f.setArg(StringDecoder2.decode(""), tx)
                f.setArg(StringDecoder2.decode(""), ty)
                // This value is fixed; create takes no parameter for it.
                f.setArg(StringDecoder2.decode(""), 0.3f)
                f.initLocusFields()
                return f
        }

        /**
         * This value is created once for the class, so every PresetTV reports the same program
         * uid.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = PresetTV::class.java.toString()
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long { return uid}

    override fun copy(): Filter {
        var f = PresetTV()
        copyChildren(f)
        return f
    }
}
