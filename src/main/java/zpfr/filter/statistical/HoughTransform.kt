/*
 * GL image transform built through the create factory, which stores the source filter and the
 * float 1f as arguments under decoded keys. Every instance reports the companion's uid as its
 * program uid, and completeProgram adds nothing to the program.
 */
package zpfr.filter.statistical

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class HoughTransform : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated when the companion is initialized and returned by getProgramUid whatever args
         * are passed.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = HoughTransform::class.java.toString()

        @JvmStatic
        fun create(source: Filter): Filter {
            val ht = HoughTransform()
            ht.setArg(StringDecoder2.decode(""), source)
            ht.setArg(StringDecoder2.decode(""), 1f)
            return ht
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

    }

    /**
     * Builds a fresh instance and hands it to copyChildren.
     */
    override fun copy(): Filter {
        val d = HoughTransform()
        copyChildren(d)
        return d
    }
}
