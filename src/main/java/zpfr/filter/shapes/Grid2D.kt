/*
 * Grid2D is a GL image filter that takes a source filter plus thickness, glow, scale, colour and
 * count settings. create stores these on a new instance through setArg. completeProgram later
 * reads four of them back from the args map, with a fallback for each, and adds them to the
 * program in a fixed order. Every instance reports the same program id.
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

class Grid2D : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once when the companion is initialised and shared by all Grid2D instances;
         * getProgramUid returns it whatever the args hold.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = Grid2D::class.java.toString()

        @JvmStatic fun create(source: Filter, thickness: Float, glow: Float, scale: Float, color: Int, count: Float): Filter {
            return Grid2D().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), thickness)
                setArg(StringDecoder2.decode(""), glow)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), scale)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), color)
                setArg(StringDecoder2.decode(""), count)
            }
        }
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.apply {
            add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
            // The fallback 0xFFFFFFFF.toInt() has all 32 bits set, so it is -1 as a signed Int
            // before colorToFloat4 converts it.
            add(StringDecoder2.decode(""), 24, getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt()).colorToFloat4())
            add(StringDecoder2.decode(""), 21, getInt(StringDecoder2.decode(""), args, 1))
            add(StringDecoder2.decode(""), 21, getInt(StringDecoder2.decode(""), args, 1))
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    /**
     * Builds a bare Grid2D and hands it to copyChildren; create is not called here.
     */
    override fun copy(): Filter = Grid2D().also { copyChildren(it) }

}
