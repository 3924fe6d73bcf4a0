/*
 * Declares a GPU geometry-transform filter by overriding ImageGeomTransformGL hooks: a program
 * file name, a program uid and completeProgram, which turns the filter's arguments into values
 * added to the program. The uid lives in the companion object and is generated once, so every
 * instance and every argument set report the same one. The companion's create builds a ready
 * instance from a source filter plus a fixed series of numeric arguments, with scale the only
 * number the caller picks.
 */
package zpfr.filter.mirror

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

class TriangleKaleidoscopeGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val k = getFloat(StringDecoder2.decode(""), args, 6f)
        val phase = getFloat(StringDecoder2.decode(""), args, 0f)
        // phase is used directly as radians, so d equals cot(phase). For example, phase = π/4
        // gives d ≈ 1, and the default phase 0 gives tan(π/2), which is finite in floating point
        // but very large.
        val d = tan(PI / 2 - phase).toFloat()
        val angleStart = getFloat(StringDecoder2.decode(""), args, 100f)
        val rotation = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 10, 0)
        program.add(StringDecoder2.decode(""), 21, d)
    }

    override fun getName(): String = StringDecoder2.decode("")

    override fun copy(): Filter {
        val copy = TriangleKaleidoscopeGL()
        copyChildren(copy)
        return copy
    }

    /**
     * The args are ignored, so every argument set maps to the single class-wide program uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        /**
         * Generated when the companion object is first initialised and shared by all instances;
         * being an internal var, it can still be reassigned within the module.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * source may be null and is set first. Fifteen arguments follow in a fixed order, and all
         * of them are constants except scale.
         */
        fun create(source : Filter?, scale : Float):Filter{
            val ret = TriangleKaleidoscopeGL()
            ret.setArg(StringDecoder2.decode(""),source)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),1f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),scale)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),0f)
            ret.setArg(StringDecoder2.decode(""),1f)
            ret.setArg(StringDecoder2.decode(""),1f)
            return ret
        }

        val TAG = TriangleKaleidoscopeGL::class.java.toString()
    }
}
