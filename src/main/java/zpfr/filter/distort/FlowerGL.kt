/*
 * Defines a GL geometric-transform filter named FlowerGL. Its create factory stores the source,
 * placement, scale and shaping values as arguments. completeProgram then reads four floats back
 * from the args map it receives and adds them to the shader program. getFloat's third parameter is
 * the fallback used when a key is missing. The program id is a single uid made once for the class,
 * so every instance and every argument set maps to the same program.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import java.util.HashMap

class FlowerGL : ImageGeomTransformGL() {

    companion object {

        /**
         * Generated once when the companion initialises. getProgramUid returns it without looking
         * at args, so it is shared by all FlowerGL instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG = FlowerGL::class.java.toString()

        @JvmStatic fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float, dampening: Float): Filter {

            val f = FlowerGL()
            // Count and the two fixed values below are stored as plain Float. Scale, tx, ty,
            // intensity and dampening are wrapped in Constant.
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), count)
            f.setArg(StringDecoder2.decode(""), Constant(scale))
            // Fixed values that do not come from the caller: 0f here and 100f as the last
            // argument.
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), Constant(tx))
            f.setArg(StringDecoder2.decode(""), Constant(ty))
            f.setArg(StringDecoder2.decode(""), Constant(intensity))
            f.setArg(StringDecoder2.decode(""), Constant(dampening))
            f.setArg(StringDecoder2.decode(""), 100f)
            return f
        }
    }


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    public override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return FlowerGL.Companion.uid
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        val transformX = getFloat(StringDecoder2.decode(""), args, 0f)
        // Falls back to 100, which the inversion below turns into 0.
        val count = getFloat(StringDecoder2.decode(""), args, 100f)
        val petal = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        // Falls back to a fixed 20 rather than to getDefaultIntensity().
        val sharpness = getFloat(StringDecoder2.decode(""), args, 20f)

        program.add(StringDecoder2.decode(""), 21, transformX)

        program.add(StringDecoder2.decode(""), 21, petal)

        // Sent inverted against 100: a value of 100 becomes 0 and a value of 30 becomes 70.
        program.add(StringDecoder2.decode(""), 21, 100f - count)

        program.add(StringDecoder2.decode(""), 21, sharpness)
    }

    override fun copy(): Filter {
        // Builds a new instance and hands it to copyChildren before returning it.
        val clone = FlowerGL()
        copyChildren(clone)
        return clone
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }


    override fun isIntensityBlendable(): Boolean {
        return true
    }
}
