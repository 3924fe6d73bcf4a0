/*
 * Configures a GPU image transform whose create factory stores a source filter, a raw count and
 * seven Constant-wrapped args, then calls initLocusFields. At render time completeProgram reads
 * four floats and one packed Int colour from the args map. It converts the colour with
 * colorToFloat4 and uploads the values as four float uniforms and one vec4. The program id is
 * class-wide, and every instance answers true to both supplyInverseModelTransform and
 * isIntensityBlendable.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class IteratedRipplesGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getName():String
        = StringDecoder2.decode("")

    /**
     * Returns the companion uid regardless of args, so all instances share one program id.
     */
    override fun getProgramUid(args:HashMap<String, Value>):Long {
        return uid
    }

    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float
    ) {

        val finalTx = getFloat(StringDecoder2.decode(""), args, 0F)
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Fallbacks differ per value (0, defaultIntensity, 20 and, below, 100), so each missing
        // arg still yields a concrete number.
        val dampening = getFloat(StringDecoder2.decode(""), args, 20F)

        // uniform type codes: 21 = float, 24 = vec4 //
        program.add(StringDecoder2.decode(""), 21, finalTx)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, dampening)
        val time = getFloat(StringDecoder2.decode(""), args, 100F)
        program.add(StringDecoder2.decode(""), 21, time)
        // -16777216 is 0xFF000000 as a signed Int, and the Int is split into four floats before
        // being uploaded as a vec4.
        val tintColor = getInt(StringDecoder2.decode(""), args, -16777216).colorToFloat4()
        program.add(StringDecoder2.decode(""), 24, tintColor)

    }

    override fun supplyInverseModelTransform():Boolean {
        return true
    }

    override fun isIntensityBlendable():Boolean {
        return true
    }

    /**
     * The copy is a fresh instance filled only by copyChildren; create is not rerun.
     */
    override fun copy():Filter {
        val f = IteratedRipplesGL()
        copyChildren(f)
        return f
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = IteratedRipplesGL::class.java.toString()

        @JvmStatic fun create(
                source:Filter?,
                tx:Float,
                ty:Float,
                scale:Float,
                count:Float,
                intensity:Float,
                dampening:Float
        ):Filter {
            val a = IteratedRipplesGL()
            a.setArg(StringDecoder2.decode(""), source)
            // count is stored as a plain Float, while every value after it is wrapped in Constant.
            a.setArg(StringDecoder2.decode(""), count)
            a.setArg(StringDecoder2.decode(""), Constant(scale))
            a.setArg(StringDecoder2.decode(""), Constant(tx))
            a.setArg(StringDecoder2.decode(""), Constant(ty))

            a.setArg(StringDecoder2.decode(""), Constant(intensity))
            a.setArg(StringDecoder2.decode(""), Constant(dampening))
            // 100F and -16777216 are fixed here rather than taken as parameters, and they equal
            // the fallback numbers completeProgram uses for its time float and colour.
            a.setArg(StringDecoder2.decode(""), Constant(100F))
            a.setArg(StringDecoder2.decode(""), Constant(-16777216))

            a.initLocusFields()
            return a
        }
    }
}
