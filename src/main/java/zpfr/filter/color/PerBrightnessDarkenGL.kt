/*
 * Hands two brightness floats to a GL program that draws its source. completeProgram reads each
 * from args and adds it to the program as soon as it is read. create stores the source and one
 * range value, and getProgramUid gives every instance the same id.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class PerBrightnessDarkenGL : ImageGeomTransformGL() {

    override fun getName() = StringDecoder2.decode("")

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // The default passed here is 100, against 0 for the second value, so the two reads do not
        // start from the same baseline.
        val brightnessIn    = Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, brightnessIn)

        val brightnessOut   = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, brightnessOut)

    }

    override fun copy(): Filter {
        return PerBrightnessDarkenGL().also { copyChildren(it) }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * It is generated once for the class and shared by all instances through getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = PerBrightnessDarkenGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, range: Float): Filter {
            val b = PerBrightnessDarkenGL()
            b.setArg(StringDecoder2.decode(""), source)
            b.setArg(StringDecoder2.decode(""), range)
            return b
        }
    }

}
