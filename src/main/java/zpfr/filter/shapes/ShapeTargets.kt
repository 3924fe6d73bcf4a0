/*
 * ShapeTargets is a GL image filter that takes a source filter and shape settings and maps its
 * arguments onto eight program entries. create assigns thirteen arguments on a new instance,
 * passing thickness, glow, scale, colour and count through and fixing the remainder.
 * completeProgram reads them back from the args map, falling back to defaults, and adds them in a
 * fixed order; one fallback is computed from another argument. doInverseModelTransform returns
 * true, and the program id is one value shared across instances.
 */
package zpfr.filter.shapes

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class ShapeTargets : ImageGeomTransformGL() {

    companion object {
        /**
         * Set once when the companion initialises; every ShapeTargets instance reports it from
         * getProgramUid regardless of args.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = ShapeTargets::class.java.toString()

        @JvmStatic fun create(source: Filter, thickness: Float, glow: Float, scale: Float, color: Int, count: Float): Filter {
            return ShapeTargets().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), thickness)
                setArg(StringDecoder2.decode(""), glow)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), scale)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), color)
                setArg(StringDecoder2.decode(""), count)
                setArg(StringDecoder2.decode(""), 0)
                setArg(StringDecoder2.decode(""), 100f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 35f)
            }
        }
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun doInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.apply {
            add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
            // When the colour argument is absent, the fallback is all bits set, -1 as a signed
            // Int.
            add(StringDecoder2.decode(""), 24, getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt()).colorToFloat4())
            add(StringDecoder2.decode(""), 21, getInt(StringDecoder2.decode(""), args, 1))
            add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 0))
            add(StringDecoder2.decode(""), 21, getInt(StringDecoder2.decode(""), args, 1))
            // falls back to the complement (out of 100) of another argument
            val complement = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
            add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, complement))
            add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
            add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 80f))
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    /**
     * Produces a fresh ShapeTargets and passes it to copyChildren; create is not involved.
     */
    override fun copy(): Filter = ShapeTargets().also { copyChildren(it) }

}
