/*
 * A GL geometric-transform filter for iterated scaling. At render time it reads a single intensity
 * value, defaulting to 1, and adds it to the program. It declares itself intensity-blendable and
 * returns false from mirrorTexture. create fills in a source, translation, scale and count around
 * fixed defaults. Every instance shares the class-wide program id.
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

class IteratedScaling : ImageGeomTransformGL() {

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // If the argument is absent, intensity falls back to 1f.
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, 1f)

        program.add(StringDecoder2.decode(""), 21, intensity)
    }

    override fun isIntensityBlendable(): Boolean = true

    /**
     * This overrides the base class to return false instead.
     */
    override fun mirrorTexture(): Boolean = false

    override fun copy(): Filter? {
        val it = IteratedScaling()
        copyChildren(it)
        return it
    }

    companion object {
        val TAG = IteratedScaling::class.java.toString()
        /**
         * One id is shared by every instance, since getProgramUid ignores args.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Float): Filter {
            val it = IteratedScaling()

            it.setArg(StringDecoder2.decode(""), source)
            it.setArg(StringDecoder2.decode(""), tx)
            it.setArg(StringDecoder2.decode(""), ty)
            it.setArg(StringDecoder2.decode(""), scale)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), 1f)
            it.setArg(StringDecoder2.decode(""), .0f)
            it.setArg(StringDecoder2.decode(""), count)

            return it
        }
    }
}
