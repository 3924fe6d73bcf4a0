/*
 * Configures a GPU image transform that takes a source filter, seven Float args and one colour
 * Int. create stores them with setArg in a fixed order and returns without calling
 * initLocusFields. completeProgram reads four floats with fallback 0 and the colour Int with
 * fallback -65536, then converts the colour with colorToFloat4. It uploads them as four float
 * uniforms and a vec4.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class LinearGhostingColoredGL : ImageGeomTransformGL() {

    /**
     * Every instance gets the same program id from the companion, whatever its args hold.
     */
    override fun getProgramUid(args:HashMap<String, Value>):Long {
        return LinearGhostingColoredGL.uid
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * This overrides doInverseModelTransform, not supplyInverseModelTransform, and always answers
     * true.
     */
    override fun doInverseModelTransform():Boolean {
        return true
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float
    ) {
        // uniform type codes: 21 = float, 24 = vec4 //
        val t = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, t)
        val t2 = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, t2)
        val t3 = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, t3)
        val t4 = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, t4)
        // -65536 is 0xFFFF0000 as a signed Int and is used when the colour arg is missing.
        val tobj = Filter.getInt(StringDecoder2.decode(""), args, -65536)
        program.add(StringDecoder2.decode(""), 24, tobj.colorToFloat4())
    }

    /**
     * Builds a fresh instance and relies on copyChildren to fill it; create is not replayed.
     */
    override fun copy():Filter {
        val f = LinearGhostingColoredGL()
        copyChildren(f)
        return f
    }

    override fun isIntensityBlendable():Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = LinearGhostingColoredGL::class.java.toString()

        /**
         * The parameter order differs from the setArg order: tx, ty and scale are stored first
         * although they are declared last, so callers must pass them by their position in this
         * signature. Values are stored raw, not wrapped in Constant.
         */
        @JvmStatic fun create(
                source:Filter?,
                count:Float,
                intensity:Float,
                dampening:Float,
                color:Int,
                tolerance:Float,
                tx:Float,
                ty:Float,
                scale:Float
        ):Filter {
            val a = LinearGhostingColoredGL()
            a.setArg(StringDecoder2.decode(""), source)
            a.setArg(StringDecoder2.decode(""), tx)
            a.setArg(StringDecoder2.decode(""), ty)
            a.setArg(StringDecoder2.decode(""), scale)

            a.setArg(StringDecoder2.decode(""), count)
            a.setArg(StringDecoder2.decode(""), intensity)
            a.setArg(StringDecoder2.decode(""), dampening)

            // color stays an Int, the only non-Float scalar stored by this factory.
            a.setArg(StringDecoder2.decode(""), color)
            a.setArg(StringDecoder2.decode(""), tolerance)
            return a
        }
    }
}
