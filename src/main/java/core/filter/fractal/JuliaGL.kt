/*
 * A GL geometric-transform filter that renders a Julia-style pattern. completeProgram reads a
 * point, an iteration count, a parameter and an angle from the arguments. It sends the point as a
 * two-float array, the count clamped, and the angle as a cotangent, together with a constant 3.
 * isGeometricallyLinked adds one scale/position pairing on top of the base rule. Two create
 * overloads build instances, the shorter one forwarding zeros for the model offset.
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

class JuliaGL : ImageGeomTransformGL() {

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val x = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val y = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // The default is 2, and the value is clamped to 0..10000. For example, −5 becomes 0 and
        // 20000 becomes 10000.
        val funcIterations = Filter.getInt(StringDecoder2.decode(""), args, 2).coerceIn(0, 10000)
        val funcParameter = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateAngle = kotlin.math.PI / 2 - Filter.getFloat(StringDecoder2.decode(""), args, 0f)

        // x and y travel together as one float array, in that order.
        program.add(StringDecoder2.decode(""), 22, floatArrayOf(x, y))
        // The value 3 is sent on every call, independent of args.
        program.add(StringDecoder2.decode(""), 10, 3)
        program.add(StringDecoder2.decode(""), 10, funcIterations)
        program.add(StringDecoder2.decode(""), 21, funcParameter)
        program.add(StringDecoder2.decode(""), 21, kotlin.math.tan(rotateAngle).toFloat())
    }

    override fun copy(): Filter? {
        val it = JuliaGL()
        copyChildren(it)
        return it
    }

    /**
     * && binds tighter than ||, and the inner parentheses group the two position names. The result
     * is therefore: base result, or (scale matches the one name and position matches either name).
     */
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale, argPosition) ||
                (StringDecoder2.decode("") == argScale) && (StringDecoder2.decode("") == argPosition || StringDecoder2.decode("") == argPosition)
    }

    companion object {
        val TAG = JuliaGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * This forwards to the six-argument overload with modelX = 0f and modelY = 0f.
         */
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float): Filter {
            return create(source, count, iterations, modelScale, 0f, 0f)
        }

        /**
         * iterations is stored as an Int. modelX, modelY and modelScale are placed among fixed
         * Float defaults.
         */
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float, modelX: Float, modelY: Float): Filter {
            val it = JuliaGL()

            it.setArg(StringDecoder2.decode(""), source)
            it.setArg(StringDecoder2.decode(""), iterations)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), modelX)
            it.setArg(StringDecoder2.decode(""), modelY)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), modelScale)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 2f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 0f)
            it.setArg(StringDecoder2.decode(""), 1f)

            return it
        }
    }
}
