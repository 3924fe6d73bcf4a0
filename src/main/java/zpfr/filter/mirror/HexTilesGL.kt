/*
 * Defines a GL geometric-transform filter. completeProgram reads an angle and four more tiling
 * parameters from the argument map, turns the angle into its cotangent and the scale into an
 * exponential zoom, and adds five float values to the GL program. The factories fill the filter's
 * arguments with setArg calls in a fixed order. copy rebuilds an instance through copyChildren,
 * and every instance reports the companion's program uid.
 */
package zpfr.filter.mirror

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.PI
import kotlin.math.pow

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class HexTilesGL : ImageGeomTransformGL() {

    /**
     * Creates a fresh HexTilesGL and lets copyChildren carry this filter's state into it, so the
     * copy keeps the concrete type.
     */
    override fun copy(): Filter {
        val result = HexTilesGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    /**
     * Ignores args and returns the companion's uid, so all instances report one id whatever their
     * arguments are.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // The tan(π/2 − θ) below equals cot θ: θ = π/4 gives 1, and the default θ = 0 gives
        // tan(π/2), which in double is a very large finite number rather than infinity.
        val tiledAngle = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // cotangent of the angle
        val tangentAngle = Math.tan(0.5 * PI -tiledAngle.toDouble()).toFloat()
        val mirroring = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val scaleCap = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // alt and antiAlt both pass getDefaultIntensity() as their getFloat default, where the
        // other reads pass 0.
        val alt = getFloat(StringDecoder2.decode(""),
                args, getDefaultIntensity())
        val antiAlt = getFloat(StringDecoder2.decode(""),
                args, getDefaultIntensity())
        // zoom = 1.03^scaleCap, so each unit scales by 3%: 0 gives 1, 10 gives about 1.344 and −10
        // about 0.744.
        val zoom = 1.03
                .pow(scaleCap.toDouble())
                .toFloat()
        // The five values are added in this order, each with 21 as the second argument to add.
        program.add(StringDecoder2.decode(""), 21, mirroring)
        program.add(StringDecoder2.decode(""), 21, tangentAngle)
        program.add(StringDecoder2.decode(""), 21, zoom)
        program.add(StringDecoder2.decode(""), 21, alt)
        program.add(StringDecoder2.decode(""), 21, antiAlt)
    }

    companion object {
        /**
         * Generated once for the class and shared by every instance through getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = HexTilesGL::class.java.toString()

        /**
         * Delegates to the full factory with tx, ty and colorBleed set to 0.
         */
        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float): Filter {
            return create(source, intensity, distortion, scale, 0f, 0f, 0f)
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float,
                tx: Float, ty: Float, colorBleed: Float): Filter {

            // Sets eighteen arguments: the source first, then seventeen floats. Apart from tx, ty,
            // scale, intensity, distortion and colorBleed, every value is a fixed 0 or 1.
            val t = HexTilesGL()
            t.setArg(StringDecoder2.decode(""), source)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), tx)
            t.setArg(StringDecoder2.decode(""), ty)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), scale)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), intensity)
            t.setArg(StringDecoder2.decode(""), distortion)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), colorBleed)
            return t
        }
    }
}
