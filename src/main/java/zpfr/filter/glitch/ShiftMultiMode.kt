/*
 * Defines another GL image-transform filter. The companion's create gives a new instance the
 * source filter, the caller's scale and six constant arguments. Later, completeProgram passes
 * three float arguments to the shader program under type code 21, plus one fixed add call with the
 * integers 10 and 12. The program id is one uid shared by all instances, and texture mirroring is
 * switched off for this filter.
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
class ShiftMultiMode : ImageGeomTransformGL() {

    companion object {
        val TAG = ShiftMultiMode::class.java.toString()

        // region Uid//################################################################################
        internal var uid: Long = GLUtilities.generateUid()
        // endregion//############################################################################

        //region Creation Functions//############################################################################
        @JvmStatic
        fun create(source: Filter?, scale: Float): Filter {
            // The five constants 100f, 0f, 100f, 0f and 0f are set before scale, and one more 0f
            // after it; all are applied to the instance before apply returns it.
            return ShiftMultiMode()
                    .apply {
                        setArg(StringDecoder2.decode(""), source)

                        setArg(StringDecoder2.decode(""), 100f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 100f)
                        setArg(StringDecoder2.decode(""), 0f)
                        setArg(StringDecoder2.decode(""), 0f)

                        setArg(StringDecoder2.decode(""), scale)
                        setArg(StringDecoder2.decode(""), 0f)
                    }
        }
        //endregion//############################################################################
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true
    override fun mirrorTexture(): Boolean = false

    override fun getProgramFileName(): String = StringDecoder2.decode("")
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Each float is read from args with a 0f fallback, so a missing argument still yields an
        // add call.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        // Unlike the lines above, this add call takes nothing from args, so it is identical on
        // every render.
        program.add(StringDecoder2.decode(""), 10, 12)


    }
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun copy(): Filter = ShiftMultiMode().also { copyChildren(it) }
}
