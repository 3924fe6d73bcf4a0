/*
 * Sets up a GL filter built on ImageGeomTransformGL rather than the per-pixel base. create stores
 * a set of arguments: the source, intensity, scale, several zero floats, 98, Color.WHITE and the
 * integer 1. completeProgram reads seven values back, each with its own default, and adds them to
 * the GL program. The floats, one color and one integer each go in under their own numeric code.
 * The uid is fixed for the class.
 */
package zpfr.filter.color

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class FairyLightsGL : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = FairyLightsGL::class.java.toString()

        @JvmStatic
        fun create(source:Filter?, intensity:Float, scale:Float) : Filter {
            val gl = FairyLightsGL()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)

            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)

            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)

            gl.setArg(StringDecoder2.decode(""), 98f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)

            gl.setArg(StringDecoder2.decode(""), Color.WHITE)
            gl.setArg(StringDecoder2.decode(""), 1)

            return gl
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")
    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val copy = FairyLightsGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Intensity defaults to the inherited defaultIntensity, while every other float here has a
        // literal default; the value is copied to a local before the lookup.
        val defaultIntensity = this.defaultIntensity
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)

        val xOffset = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, xOffset)

        // These defaults apply only when a key is absent from args: 30 for this offset and 10 for
        // the distortion below. The other offset and the blur default to 0.
        val yOffset = getFloat(StringDecoder2.decode(""), args, 30f)
        program.add(StringDecoder2.decode(""), 21, yOffset)

        val distortion = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, distortion)

        val xBlur = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, xBlur)

        // The color defaults to Color.WHITE when absent and is converted by colorToFloat4 before
        // being added.
        val colorAsFloat4 = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE))
        program.add(StringDecoder2.decode(""), 24, colorAsFloat4)

        // Read with getInt and a default of 1, then added with code 10, the same code
        // EmphasizeByPaletteGL uses for its palette count.
        val floatIntDummyToLossyCoerceReturnTypeAsIntForSomeFuckingReason =
                getInt(StringDecoder2.decode(""), args, 1)
        program.add(StringDecoder2.decode(""), 10, floatIntDummyToLossyCoerceReturnTypeAsIntForSomeFuckingReason)
    }

    /**
     * Ignores args and always returns the class-wide uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
