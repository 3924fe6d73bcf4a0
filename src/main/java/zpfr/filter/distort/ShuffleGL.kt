/*
 * Feeds a shuffle shader to the ImageGeomTransformGL base class from four arguments.
 * completeProgram reads shift, outer radius, intensity and direction with defaults, turns
 * direction into a line slope and the outer radius into its distance from 100, and adds four
 * floats to the program. The other hooks return fixed values, with one class-wide uid for every
 * argument set.
 */
package zpfr.filter.distort

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class ShuffleGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args: HashMap<String, Value>,
                                        outWidth: Float, outHeight: Float) {

        val shift = getFloat(StringDecoder2.decode(""), args, 0f)
        val outer_radius = getFloat(StringDecoder2.decode(""), args, 100f)
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val direction = getFloat(StringDecoder2.decode(""), args, 0f)



        // tan(pi/2 - direction) is the cotangent of direction in radians: direction pi/4 gives
        // slope 1, and the default 0 gives tan of a double just below pi/2, a very large finite
        // value near 1.6e16 rather than infinity.
        val slope = Math.tan((Math.PI / 2.0 - direction)).toFloat()


        program.add(StringDecoder2.decode(""), 21, slope)
        program.add(StringDecoder2.decode(""), 21, intensity)
        // Sends 100 minus the radius: the default radius 100 gives 0, a radius of 30 gives 70.
        program.add(StringDecoder2.decode(""), 21, 100f - outer_radius)
        program.add(StringDecoder2.decode(""), 21, shift)


    }


    override fun copy(): Filter {
        val mf = ShuffleGL()
        copyChildren(mf)
        return mf
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = ShuffleGL::class.java.toString()


        fun create(source: Filter,
                   tx: Float,
                   ty: Float,
                   scale: Float,
                   intensity: Float): Filter {
            val mf = ShuffleGL()
            mf.setArg(StringDecoder2.decode(""), source)
            mf.setArg(StringDecoder2.decode(""), Constant(scale))
            // Three settings in create are stored as raw 0f values rather than wrapped in
            // Constant.
            mf.setArg(StringDecoder2.decode(""), 0f)
            mf.setArg(StringDecoder2.decode(""), Constant(tx))
            mf.setArg(StringDecoder2.decode(""), Constant(ty))
            mf.setArg(StringDecoder2.decode(""), Constant(intensity))
            mf.setArg(StringDecoder2.decode(""), 0f)
            mf.setArg(StringDecoder2.decode(""), 0f)
            return mf
        }
    }
}
