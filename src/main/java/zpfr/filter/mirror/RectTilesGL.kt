/*
 * Defines a GL geometric-transform filter for tiles. Its completeProgram matches HexTilesGL's: it
 * reads an angle, a mirroring value, a scale and two intensity values, derives a cotangent and an
 * exponential zoom, and adds five floats to the GL program. One factory fills eighteen arguments
 * in a fixed order. A second factory starts from that result and then makes later setArg calls,
 * including one that stores a Constant filter. Every instance reports the companion's program uid.
 */
package zpfr.filter.mirror

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.PI
import kotlin.math.pow

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class RectTilesGL : ImageGeomTransformGL() {
    /**
     * Creates a new RectTilesGL and lets copyChildren move this filter's state into it.
     */
    override fun copy(): Filter {
        val result = RectTilesGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    /**
     * Returns true, as HexTilesGL does; KaleidoscopeGL keeps the base behaviour instead.
     */
    override fun supplyInverseModelTransform(): Boolean = true

    /**
     * Always the companion's uid; args play no part.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // The tan(π/2 − θ) below is cot θ: θ = π/4 gives 1, and the default 0 gives a very large
        // finite value.
        val tiledAngle = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // cotangent of the angle
        val tangentAngle = Math.tan(0.5 * PI -tiledAngle.toDouble()).toFloat()
        val mirroring = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val scaleCap = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Both intensity-like reads default to getDefaultIntensity(), not to 0.
        val alt = getFloat(StringDecoder2.decode(""),
                args, getDefaultIntensity())
        val antiAlt = getFloat(StringDecoder2.decode(""),
                args, getDefaultIntensity())
        // zoom = 1.03^scaleCap: 5 gives about 1.159 and −5 about 0.863, while 0 leaves zoom at 1.
        val zoom = 1.03
                .pow(scaleCap.toDouble())
                .toFloat()
        // Added in this fixed order, each with 21 as the second argument.
        program.add(StringDecoder2.decode(""), 21, mirroring)
        program.add(StringDecoder2.decode(""), 21, tangentAngle)
        program.add(StringDecoder2.decode(""), 21, zoom)
        program.add(StringDecoder2.decode(""), 21, alt)
        program.add(StringDecoder2.decode(""), 21, antiAlt)
    }

    companion object {
        /**
         * Generated once for the class and shared by all instances.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = RectTilesGL::class.java.toString()

        /**
         * Produces the same value sequence as HexTilesGL's seven-argument create with tx, ty and
         * colorBleed at 0. Only source, scale, intensity and distortion vary.
         */
        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float): Filter {
            val t = RectTilesGL()
            t.setArg(StringDecoder2.decode(""), source)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), scale)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), intensity)
            t.setArg(StringDecoder2.decode(""), distortion)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            return t
        }

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float,
                   intensity: Float, distortion: Float, colorBleed: Float,
                   rotationAngle: Float, perspectiveAngle: Float)
                : Filter {
            // Begins with the four-argument defaults, then applies the extra parameters through
            // later setArg calls on the same filter.
            val parallelogram = create(source, intensity, distortion, scale)
            // perspectiveAngle is stored twice under one key: first wrapped in a Constant filter,
            // then as a plain float in the final setArg call.
            val angleConstant: Filter = Constant(perspectiveAngle)
            // Decoded once so that both setArg calls for the perspective angle use the same key
            // value.
            val key = StringDecoder2.decode("")
            parallelogram.setArg(key, angleConstant)
            parallelogram.setArg(StringDecoder2.decode(""), tx)
            parallelogram.setArg(StringDecoder2.decode(""), ty)
            parallelogram.setArg(StringDecoder2.decode(""), rotationAngle)
            parallelogram.setArg(StringDecoder2.decode(""), colorBleed)
            parallelogram.setArg(key, perspectiveAngle)

            return parallelogram
        }
    }


}
