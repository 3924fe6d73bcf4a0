/*
 * Builds a GL image-transform filter and feeds its shader program. The companion's create fills a
 * new instance with the caller's source filter and intensity plus fixed numeric defaults. At
 * render time completeProgram copies five float arguments from the argument map into the program,
 * each under type code 21 with a 0f fallback. Every instance reports the same class-wide uid as
 * its program id, so one program is shared whatever the arguments.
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

@Suppress("unused")
class ScanlinesGL : ImageGeomTransformGL() {

    companion object {
        /**
         * Holds the Java class's toString form, for example "class
         * zpfr.filter.glitch.ScanlinesGL".
         */
        val TAG = ScanlinesGL::class.java.toString()

        // region Uid//################################################################################
        internal var uid: Long = GLUtilities.generateUid()
        // endregion//############################################################################

        @Suppress("unused")
        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            // Only the first and third arguments come from the caller; the other eight are
            // constants, set in this fixed order on the fresh instance that apply returns.
            return ScanlinesGL().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), 400f)
                setArg(StringDecoder2.decode(""), intensity)
                setArg(StringDecoder2.decode(""), 50f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 1f)
                setArg(StringDecoder2.decode(""), 0f)
            }
        }
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // Each value is read with a 0f fallback, so a missing argument still produces its add call
        // with 0f.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

    }

    /**
     * Ignores args and returns the single uid generated when the companion is initialised.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun doInverseModelTransform(): Boolean = true

    override fun copy(): Filter = ScanlinesGL().also { copyChildren(it) }

}
