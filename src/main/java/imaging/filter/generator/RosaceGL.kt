/*
 * Configures the GL program for the RosaceGL generator, which needs no source bitmap. The create
 * factory seeds two colors, a scale and fixed values through setArg. At render time
 * completeProgram reads its args with defaults and derives some uniforms instead of passing them
 * through: it shifts a one-based count to zero-based, moves one value to its midpoint with 100,
 * and turns an angle into a tangent. Every instance shares the companion uid.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.math.PI
import kotlin.math.tan
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class RosaceGL: ImageGeomTransformGL() {
    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG = RosaceGL::class.java.toString()

        /**
         * Sets twelve args: the colors, 0, 0, scale, 0, 1, 10, then four zeros.
         */
        fun create(color1: Int, color2: Int, scale: Float): Filter {
            val gl = RosaceGL()
            gl.setArg(StringDecoder2.decode(""), color1)
            gl.setArg(StringDecoder2.decode(""), color2)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 10f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)

            return gl
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val inColor1 = getInt(StringDecoder2.decode(""), args, 0xff000000.toInt())
        val inColor2 = getInt(StringDecoder2.decode(""), args, -0x1)
        // The stored count is one-based and subtracting 1 makes it zero-based. The default 1
        // becomes 0 and 6 becomes 5, while a stored 0 gives -1.
        val inSegment = getInt(StringDecoder2.decode(""), args, 1) - 1
        val inInnerSmallest = getFloat(StringDecoder2.decode(""), args, 0f)
        // Takes the midpoint of the stored value and 100. The default 0 gives 50, 100 gives 100
        // and -100 gives 0.
        val inInnerBiggest = (getFloat(StringDecoder2.decode(""), args, 0f)+100)/2
        val inSpread = getFloat(StringDecoder2.decode(""), args, 0f)
        // The stored value is read as radians. PI/4 gives tan(PI/4) = 1, while the default 0 gives
        // the tangent of a double just under PI/2. That is a very large finite number, about
        // 1.6e16, not infinity.
        val inSpiralling = tan(PI/2-getFloat(StringDecoder2.decode(""), args, 0f)).toFloat()
        program.add(StringDecoder2.decode(""), 10, inSegment)
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(inColor2))
        program.add(StringDecoder2.decode(""), 21, inInnerSmallest)
        program.add(StringDecoder2.decode(""), 21, inInnerBiggest)
        program.add(StringDecoder2.decode(""), 21, inSpread)
        program.add(StringDecoder2.decode(""), 21, inSpiralling)
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Returning false declares that no input image is needed.
     */
    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    /**
     * Builds a fresh RosaceGL and passes it to copyChildren; this method copies no state itself.
     */
    override fun copy(): Filter {
        val copy = RosaceGL()
        this.copyChildren(copy)
        return copy
    }
}
