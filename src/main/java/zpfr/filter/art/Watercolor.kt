/*
 * Configures a watercolor GL filter from two float values. completeProgram reads an intensity and
 * a limit from the argument map. It adds the intensity unchanged and the limit squared and scaled
 * by 0.01. The companion create stores source, intensity and balance, and every instance shares
 * one uid generated when the companion initialises.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class Watercolor : ImageGeomTransformGL() {

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean = true


    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        var intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)
        var varianceLimite = getFloat(StringDecoder2.decode(""), args, 0f)
        // Squaring drops the sign and grows quickly: 10 becomes 100, then 1.0 after the 0.01 scale
        // below, and -10 gives the same 1.0.
        varianceLimite *= varianceLimite
        program.add(StringDecoder2.decode(""), 21, varianceLimite * 0.01f)
    }

    override fun copy(): Filter {
        val filter = Watercolor()
        copyChildren(filter)
        return filter
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    companion object {

        val TAG = Watercolor::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Only stores the three arguments; nothing is validated here, and the values are first
         * read when completeProgram runs.
         */
        public @JvmStatic fun create(source: Filter?, intensity: Float, balance: Float): Filter {
            var watercolor = Watercolor()
            watercolor.setArg(StringDecoder2.decode(""), source)
            watercolor.setArg(StringDecoder2.decode(""), intensity)
            watercolor.setArg(StringDecoder2.decode(""), balance)
            return watercolor
        }
    }
}
