/*
 * Defines a GPU image filter on top of ImageGeomTransformGL that supplies a program id, a program
 * file name and three float values for that program. The create factory stores the source filter
 * and six numbers as arguments. completeProgram later reads three floats back from the args map
 * and adds each to the program. The uid is generated once, when the companion object initializes,
 * and is reported for every instance.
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

class LinearGhostingGL : ImageGeomTransformGL() {

    /**
     * Ignores args, so instances with different arguments report the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Each of the three reads uses 0f when its value is absent and is added with tag 21 under
        // its own decoded name.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun copy(): Filter {
        // The new instance starts with no arguments; copyChildren is given it to fill in from this
        // one.
        val newFilter: Filter = LinearGhostingGL()
        this.copyChildren(newFilter)
        return newFilter
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = LinearGhostingGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, count: Float, intensity: Float, dampening: Float, tx: Float, ty: Float, scale: Float): Filter {
            val filter = LinearGhostingGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), tx)
            filter.setArg(StringDecoder2.decode(""), ty)
            filter.setArg(StringDecoder2.decode(""), scale)
            filter.setArg(StringDecoder2.decode(""), count)
            filter.setArg(StringDecoder2.decode(""), intensity)
            filter.setArg(StringDecoder2.decode(""), dampening)
            return filter
        }
    }

}
