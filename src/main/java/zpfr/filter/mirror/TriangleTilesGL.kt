/*
 * Declares a tiling GPU geometry-transform filter that plugs into ImageGeomTransformGL through
 * overridden hooks and also opts in to supplying an inverse model transform. completeProgram reads
 * five float arguments, derives two of them, and adds five float values to the program. Like the
 * kaleidoscope filter, it reports one class-wide uid generated once in the companion. The two
 * create overloads build ready instances: the short one delegates to the long one, which sets the
 * source filter and a fixed-order series of numeric arguments.
 */
package zpfr.filter.mirror

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class TriangleTilesGL : ImageGeomTransformGL() {

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun copy(): Filter {
        val copy = TriangleTilesGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val phase = getFloat(StringDecoder2.decode(""), args, 0f)
        // This equals cot(phase) with phase in radians. Phase π/4 gives d ≈ 1, while the default
        // phase 0 gives a very large value.
        val d = tan(PI/2 - phase).toFloat()

        val offset = getFloat(StringDecoder2.decode(""), args, 0f)
        val zoom = getFloat(StringDecoder2.decode(""), args, 0f)

        // Both intensity and colorBleed fall back to the same inherited defaultIntensity when
        // their argument is absent.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val colorBleed = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Maps a linear zoom to an exponential factor. Zoom 0 gives 1, zoom 10 gives about 1.344,
        // and zoom −10 gives about 0.744, so each step scales by 3%.
        val scale = 1.03.pow(zoom.toDouble()).toFloat()

        // The five values are added in this order, offset, d, scale, intensity, colorBleed, all
        // with the same code 21.
        program.add(StringDecoder2.decode(""), 21, offset)
        program.add(StringDecoder2.decode(""), 21, d)
        program.add(StringDecoder2.decode(""), 21, scale)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, colorBleed)
    }

    companion object {
        val TAG = TriangleTilesGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Equivalent to the full overload with tx, ty and colorBleed all set to 0.
         */
        @JvmStatic public fun create(source : Filter?, intensity : Float, distortion : Float, scale: Float): Filter {
            return create(source, intensity, distortion, scale, 0f, 0f, 0f)
        }

        @JvmStatic public fun create(source : Filter?,
                                     intensity : Float,
                                     distortion : Float,
                                     scale: Float,
                                     tx : Float,
                                     ty : Float,
                                     colorBleed : Float): Filter {
            // Sets eighteen arguments, with source first. Only source, tx, ty, scale, intensity,
            // distortion and colorBleed come from the caller; the rest are fixed 0 or 1 values.
            val test = TriangleTilesGL()
            test.setArg(StringDecoder2.decode(""),source)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),1f)
            test.setArg(StringDecoder2.decode(""),tx)
            test.setArg(StringDecoder2.decode(""),ty)
            test.setArg(StringDecoder2.decode(""),0f)

            test.setArg(StringDecoder2.decode(""),scale)

            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),1f)
            test.setArg(StringDecoder2.decode(""),intensity)
            test.setArg(StringDecoder2.decode(""),distortion)
            test.setArg(StringDecoder2.decode(""),0f)
            test.setArg(StringDecoder2.decode(""),colorBleed)
            return test
        }
    }
}
