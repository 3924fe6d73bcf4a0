/*
 * Runs a shader program over a source filter's image and feeds it two float settings as uniforms.
 * The static create stores the source, intensity, balance and three fixed values as arguments with
 * setArg. At render time completeProgram reads two float arguments back from the args map,
 * defaulting each to 0, and adds each one to the program under its own uniform name. All instances
 * share one program uid held in the companion, so every instance reports the same program id.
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

class BWSatSeparateGL : ImageGeomTransformGL() {
    override fun getName(): String {
        return StringDecoder2.decode("QWXZ6'[c h.,-uctmaazQl")
    }

    /**
     * Builds a fresh instance and passes it to the base class's copyChildren, so the copy runs the
     * same program as this one.
     */
    override fun copy(): Filter {
        val filter = BWSatSeparateGL()
        copyChildren(filter)
        return filter
    }

    /**
     * Ignores args and returns the companion's uid, so the program id is the same for every
     * argument set.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("QWXZ6'[\$ h.,-uctmaazQl.mkl")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // 21 is the program's float uniform type
        val mySize0 = getFloat(StringDecoder2.decode("QWXZ6'[Ax&{YNuLV"), args, 0f)
        program.add(StringDecoder2.decode("QWXZ6'[Ax&{ZW"), 21, mySize0)
        // As with the value above, this falls back to 0 when the key is missing, which is also the
        // value create stores for it.
        val mySize1 = getFloat(StringDecoder2.decode("QWXZ6'[Ax&t][Tqc"), args, 0f)
        program.add(StringDecoder2.decode("QWXZ6'[Ax&zMZWcl"), 21, mySize1)
    }

    companion object {
        val TAG: String = BWSatSeparateGL::class.java.toString()
        /**
         * Set once when the companion is first loaded. Because it is an internal var, code in the
         * same module can replace it.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, balance: Float): Filter {
            val filter = BWSatSeparateGL()
            filter.setArg(StringDecoder2.decode("QWXZ6'[x&u MN"), source)
            filter.setArg(StringDecoder2.decode("QWXZ6'[Ax&w.i]Uw"), intensity)
            filter.setArg(StringDecoder2.decode("QWXZ6'[Ax&zMZWcl"), balance)
            filter.setArg(StringDecoder2.decode("QWXZ6'[Ax&t][Tqc"), 0f)
            filter.setArg(StringDecoder2.decode("QWXZ6'[Ax&{YNuLV"), 0f)
            filter.setArg(StringDecoder2.decode("QWXZ6'[Ax&u ]"), 1f)
            return filter
        }
    }
}
