/*
 * A GL geometric-transform filter that folds an image about an axis over a number of iterations.
 * completeProgram reads four values from the argument map, converts two of them, and adds them to
 * the shader program in a fixed order. create builds a ready instance from a source filter and two
 * angles. copy returns a fresh instance with the same children. All instances share one program
 * id, held in the companion object.
 */
package core.filter.fractal

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class IteratedAxialSymmetryGL : ImageGeomTransformGL() {

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // The angle read here becomes tan(π/2 − a), which is cot(a). For a = π/4 the result is 1.
        // For the default a = 0 it is tan(π/2) in double, about 1.6e16, which stays finite and is
        // then narrowed to Float.
        val axis = kotlin.math.tan(kotlin.math.PI / 2 - Filter.getFloat(StringDecoder2.decode(""), args, 0f)).toFloat()
        val angle = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // 0xff000000 is a Long literal, so toInt wraps it to −16777216. That Int is the packed
        // default colour handed to colorToFloat4.
        val color = colorToFloat4(Filter.getInt(StringDecoder2.decode(""), args, 0xff000000.toInt()))
        val iterations = Filter.getInt(StringDecoder2.decode(""), args, 1)

        program.add(StringDecoder2.decode(""), 21, axis)
        program.add(StringDecoder2.decode(""), 21, angle)
        // The colour goes in as the four-element result of colorToFloat4, under a different code
        // from the scalar floats above.
        program.add(StringDecoder2.decode(""), 24, color)
        program.add(StringDecoder2.decode(""), 10, iterations)
    }

    override fun copy(): Filter? {
        val it = IteratedAxialSymmetryGL()
        copyChildren(it)
        return it
    }

    companion object {
        val TAG = IteratedAxialSymmetryGL::class.java.toString()
        /**
         * The id is generated once, when the class loads. getProgramUid returns it whatever args
         * hold, so every instance reports the same id.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Only axisAngle and viewAngle come from the caller, apart from source. Every other
         * argument is fixed. Literals keep their written types: f-suffixed values are Float, while
         * 1 and the colour are Int.
         */
        fun create(source: Filter, axisAngle: Float, viewAngle: Float): Filter {
            val it = IteratedAxialSymmetryGL()

            it.setArg(StringDecoder2.decode(""), source)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 1)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), viewAngle)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), axisAngle)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), 0f)
            // This is the same packed black used as the default in completeProgram.
            it.setArg(StringDecoder2.decode(""), 0xff000000.toInt())

            return it
        }
    }
}
