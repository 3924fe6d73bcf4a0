/*
 * Sets up a per-pixel GL colour filter that can be blended by intensity, using one shader program
 * shared by every instance. `create` stores a source, three constant arguments, four numbers and a
 * mode string as arguments. `completeProgram` later reads the four numbers back from the argument
 * map, scales each by 0.02 and passes them to the program as floats, followed by a 0/1 integer
 * flag taken from the mode.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2.decode
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class ChannelDesaturateGL : ImagePerPixelTransformGL() {

    override fun getName(): String
        = decode("")
    override fun isIntensityBlendable(): Boolean
        = true
    override fun getProgramFileName(): String
        = decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // 21 is the value type code used for floats, 10 the one used for integers
        val r = getFloat(decode(""), args, 0f) * 0.02f
        program.add(decode(""), 21, r)

        val g = getFloat(decode(""), args, 0f) * 0.02f
        program.add(decode(""), 21, g)

        val b = getFloat(decode(""), args, 0f) * 0.02f
        program.add(decode(""), 21, b)

        val k = getFloat(decode(""), args, 0f) * 0.02f
        program.add(decode(""), 21, k)

        // UNBOUND is the fallback here, so the flag is 0 in that case; any other mode string,
        // NORMALIZED included, sets the flag to 1.
        val mode = getString(decode(""), args, UNBOUND)
        val constrain: Boolean = (mode != UNBOUND)
        program.add(decode(""), 10, if (constrain) 1 else 0)
    }

    /**
     * Returns the same companion-level uid whatever the arguments, so all instances and argument
     * sets map to one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Builds a fresh instance and lets `copyChildren` carry over the child state, while the
     * companion fields stay shared between original and copy.
     */
    override fun copy(): Filter {
        val f = ChannelDesaturateGL()
        super.copyChildren(f)
        return f
    }

    companion object {
        val TAG = ChannelDesaturateGL::class.java.toString()
        @JvmStatic val UNBOUND = decode("")
        @JvmStatic val NORMALIZED = decode("")
        internal var uid = GLUtilities.generateUid()
        internal var uid2 = GLUtilities.generateUid()
        /**
         * Sets the source first, then three fixed Constant arguments (1, 0, 0), then the four
         * numbers and the mode, which `completeProgram` reads back.
         */
        @JvmStatic fun create(source: Filter?,
                              intensity: Float,
                              red: Float,
                              green: Float,
                              blue: Float,
                              mode: String)
                : Filter {
            val f = ChannelDesaturateGL()
            f.setArg(decode(""), source)
            f.setArg(decode(""), Constant(1f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), intensity)
            f.setArg(decode(""), red)
            f.setArg(decode(""), green)
            f.setArg(decode(""), blue)
            f.setArg(decode(""), mode)
            return f
        }
    }
}
