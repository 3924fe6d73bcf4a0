/*
 * Implements a 3×3 channel mixer as a per-pixel GL filter that can be blended by intensity.
 * `create` stores a source, three constant arguments, nine mixing weights and a mode as arguments.
 * `completeProgram` reads the nine weights back, scales each by 0.02 and sends them to one shared
 * shader program as floats, after a 0/1 integer flag derived from the mode. Every instance reports
 * the same program uid, so the program never varies with the arguments.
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

class ChannelMixGL : ImagePerPixelTransformGL() {

    override fun getName(): String
        = decode("")
    override fun isIntensityBlendable(): Boolean
        = true
    override fun getProgramFileName(): String
        = decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Every weight is read with 100f as the value passed to `getFloat`. After the 0.02 scaling
        // below, 100 becomes 2.0 and 50 becomes 1.0.
        val red_to_red = getFloat(decode(""), args, 100f)
        val green_to_red = getFloat(decode(""), args, 100f)
        val blue_to_red = getFloat(decode(""), args, 100f)

        val red_to_green = getFloat(decode(""), args, 100f)
        val green_to_green = getFloat(decode(""), args, 100f)
        val blue_to_green = getFloat(decode(""), args, 100f)

        val red_to_blue = getFloat(decode(""), args, 100f)
        val green_to_blue = getFloat(decode(""), args, 100f)
        val blue_to_blue = getFloat(decode(""), args, 100f)

        // 10 is the value type code used for integers, 21 the one used for floats
        val mode = getString(decode(""), args, NORMALIZED)
        // The flag is 1 for every mode except UNBOUND. Unlike the desaturate filter, NORMALIZED is
        // the value passed to `getString` here.
        val constrain: Boolean = (mode != UNBOUND)
        // The integer flag is added before the nine float weights, which is the reverse of the
        // order the desaturate filter uses.
        program.add(decode(""), 10, if (constrain) 1 else 0)

        // The weights are sent grouped by target channel: the three `*_to_red` weights first, then
        // the `*_to_green` weights, then the `*_to_blue` weights, each scaled so that 100 becomes
        // 2.0.
        program.add(decode(""), 21, red_to_red * 0.02f)
        program.add(decode(""), 21, green_to_red * 0.02f)
        program.add(decode(""), 21, blue_to_red * 0.02f)
        program.add(decode(""), 21, red_to_green * 0.02f)
        program.add(decode(""), 21, green_to_green * 0.02f)
        program.add(decode(""), 21, blue_to_green * 0.02f)
        program.add(decode(""), 21, red_to_blue * 0.02f)
        program.add(decode(""), 21, green_to_blue * 0.02f)
        program.add(decode(""), 21, blue_to_blue * 0.02f)
    }

    /**
     * Returns the companion uid regardless of the arguments, so every instance shares one program
     * id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Only the child state is copied across via `copyChildren`. The companion uid and the mode
     * strings are already shared, so they need no copying.
     */
    override fun copy(): Filter {
        val f = ChannelMixGL()
        super.copyChildren(f)
        return f
    }

    companion object {
        val TAG = ChannelMixGL::class.java.toString()
        @JvmStatic val UNBOUND = decode("")
        @JvmStatic val NORMALIZED = decode("")
        internal var uid = GLUtilities.generateUid()
        internal var uid2 = GLUtilities.generateUid()
        /**
         * Mirrors `completeProgram`: the source, three Constant arguments (1, 0, 0), the nine
         * weights in the same grouped order, and then the mode.
         */
        @JvmStatic fun create(source: Filter?,
                              red_to_red: Float,
                              green_to_red: Float,
                              blue_to_red: Float,
                              red_to_green: Float,
                              green_to_green: Float,
                              blue_to_green: Float,
                              red_to_blue: Float,
                              green_to_blue: Float,
                              blue_to_blue: Float,
                              mode: String)
                : Filter {
            val f = ChannelMixGL()
            f.setArg(decode(""), source)
            f.setArg(decode(""), Constant(1f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), red_to_red)
            f.setArg(decode(""), green_to_red)
            f.setArg(decode(""), blue_to_red)
            f.setArg(decode(""), red_to_green)
            f.setArg(decode(""), green_to_green)
            f.setArg(decode(""), blue_to_green)
            f.setArg(decode(""), red_to_blue)
            f.setArg(decode(""), green_to_blue)
            f.setArg(decode(""), blue_to_blue)
            f.setArg(decode(""), mode)
            return f
        }
    }
}
