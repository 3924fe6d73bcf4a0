/*
 * A GL whirl distortion. At render time it reads three values from the arguments and adds them to
 * the program in order. The second and third fall back to defaultIntensity rather than 0. It is
 * intensity-blendable and returns true from supplyInverseModelTransform. Two create overloads
 * differ only in the last argument, and every instance shares one class-wide program id.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class WhirlGL : ImageGeomTransformGL() {

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val centerX = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // defaultIntensity is used here when the argument is missing, not 0.
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        program.add(StringDecoder2.decode(""), 21, centerX)
        program.add(StringDecoder2.decode(""), 21, intensity)

        // balance is read after the first two adds, so it is always added third. It falls back to
        // the same defaultIntensity as intensity.
        val balance = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, balance)
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun copy(): Filter? {
        val it = WhirlGL()
        copyChildren(it)
        return it
    }

    override fun supplyInverseModelTransform(): Boolean = true

    companion object {
        val TAG = WhirlGL::class.java.toString()
        /**
         * Generated once per class load and returned by getProgramUid whatever args hold.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float): Filter {
            val it = WhirlGL()

            it.setArg(StringDecoder2.decode(""), source)
            it.setArg(StringDecoder2.decode(""), Constant(scale))
            it.setArg(StringDecoder2.decode(""), Constant(tx))
            it.setArg(StringDecoder2.decode(""), Constant(ty))
            // This is the one numeric argument passed as a bare Float instead of wrapped in
            // Constant.
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), Constant(intensity))
            it.setArg(StringDecoder2.decode(""), Constant(0f))

            return it
        }

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, balance: Float): Filter {
            val it = WhirlGL()

            it.setArg(StringDecoder2.decode(""), source)
            it.setArg(StringDecoder2.decode(""), Constant(scale))
            it.setArg(StringDecoder2.decode(""), Constant(tx))
            it.setArg(StringDecoder2.decode(""), Constant(ty))
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), Constant(intensity))
            it.setArg(StringDecoder2.decode(""), Constant(balance))

            return it
        }
    }
}
