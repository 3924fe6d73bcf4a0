/*
 * Defines a GL geometric-transform filter named GlobeGL. create stores every caller value and four
 * fixed values, all wrapped in Constant. completeProgram reads five floats from args and adds them
 * to the shader program. The add order is not the read order: ty is read second but added third.
 * The program id is a uid generated once for the class, so it is the same for every instance and
 * argument map.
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

class GlobeGL : ImageGeomTransformGL() {

    companion object {

        /**
         * Generated once per class. getProgramUid ignores args and returns it, so all GlobeGL
         * filters share one program id.
         */
        internal var uid: Long = GLUtilities.generateUid()

        val TAG = GlobeGL::class.java.toString()

        @JvmStatic fun create(source: Filter?, tx: Float, ty: Float, scale: Float, intensity: Float): Filter {

            val globe = GlobeGL()

            globe.setArg(StringDecoder2.decode(""), source)
            // Unlike FlowerGL, every argument here, including the fixed ones, is wrapped in
            // Constant.
            globe.setArg(StringDecoder2.decode(""), Constant(scale));
            globe.setArg(StringDecoder2.decode(""), Constant(tx))
            globe.setArg(StringDecoder2.decode(""), Constant(ty))

            globe.setArg(StringDecoder2.decode(""), Constant(intensity))
            // Three fixed 0f values and a fixed 2f follow. None of them comes from the caller.
            globe.setArg(StringDecoder2.decode(""), Constant(0f))
            globe.setArg(StringDecoder2.decode(""), Constant(0f))
            globe.setArg(StringDecoder2.decode(""), Constant(0f))
            globe.setArg(StringDecoder2.decode(""), Constant(2f))

            return globe
        }
    }


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    public override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return GlobeGL.Companion.uid
    }

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {

        // tx and ty fall back to 0; the other three values fall back to getDefaultIntensity().
        val tx = getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = getFloat(StringDecoder2.decode(""), args, 0f)
        val intensity = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        val a = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())

        // Added as tx, intensity, ty, a. This order differs from the read order above, so the
        // values cannot be reordered by reading order alone.
        program.add(StringDecoder2.decode(""), 21, tx)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, ty)
        program.add(StringDecoder2.decode(""), 21, a)

        // Read after the first four uniforms are added, then sent fifth.
        val b = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())

        program.add(StringDecoder2.decode(""), 21, b)
    }

    override fun copy(): Filter {
        // A new GlobeGL passed through copyChildren; no arguments are set directly.
        val clone = GlobeGL()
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
