/*
 * Configures a geometric GL lighting filter. create stores the source, intensity, light angle,
 * colour and scale along with six fixed values on a new instance. completeProgram reads the
 * arguments back and passes five floats under code 21 and one colour under code 24. One of those
 * floats is sent as its complement from 100 and another is scaled by 1.8. doInverseModelTransform
 * returns true, and every instance shares the companion uid as its program id.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class DirectionalLightGL : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = DirectionalLightGL::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter?,
            lightSourceAngle: Float,
            color: Int,
            intensity: Float,
            scale: Float) : Filter {

            val filter = DirectionalLightGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), intensity)
            // The values 100, 20 and the 0 entries are fixed; only intensity, colour, angle and
            // scale vary between calls.
            filter.setArg(StringDecoder2.decode(""), 100.0f)
            filter.setArg(StringDecoder2.decode(""), color)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), lightSourceAngle)
            filter.setArg(StringDecoder2.decode(""), 20.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            return filter
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))
        // Sent as 100 minus the value: a stored 30 arrives as 70, and a missing value, with
        // fallback 100, arrives as 0.
        program.add(StringDecoder2.decode(""), 21, 100 - getFloat(StringDecoder2.decode(""), args, 100f))

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Scaled by 1.8 before sending, so a stored 50 arrives as 90 and the fallback 0 stays 0.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f) * 1.8f)

        // Falls back to opaque white 0xffffffff when no colour is stored.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, 0xffffffff.toInt())))
    }

    override fun copy(): Filter {
        val f = DirectionalLightGL()
        copyChildren(f)
        return f
    }

    /**
     * Returns the same id whatever args holds, so argument values never select a different
     * program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun doInverseModelTransform(): Boolean {
        return true
    }
}
