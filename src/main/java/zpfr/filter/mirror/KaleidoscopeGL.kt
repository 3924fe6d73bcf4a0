/*
 * Defines a GL geometric-transform filter for mirrored segments. completeProgram reads a count, an
 * angle, a cap and one further factor from the argument map, replaces the angle with its
 * cotangent, and adds four float values to the GL program. Two factories fill the arguments
 * through setArg in a fixed order, and copy rebuilds an instance through copyChildren. All
 * instances share the companion's program uid. Unlike the tile filters in this package, it does
 * not override supplyInverseModelTransform.
 */
package zpfr.filter.mirror

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.PI

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class KaleidoscopeGL : ImageGeomTransformGL() {
    /**
     * Builds a new KaleidoscopeGL and hands it to copyChildren, so the copy is of the same class
     * as the original.
     */
    override fun copy(): Filter {
        val result = KaleidoscopeGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String = StringDecoder2.decode("")

    /**
     * Returns the class-wide uid no matter what args holds.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName(): String = StringDecoder2.decode("")

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // getFloat defaults for the four reads are a count of 6, an angle of 0, a cap of 100 and a
        // factor of 0.
        val mirrorsCount = getFloat(StringDecoder2.decode(""), args, 6f)
        val mirroringAngle = getFloat(StringDecoder2.decode(""), args, 0f)
        val mirroringCap = getFloat(StringDecoder2.decode(""), args, 100f)
        val rabbitsHouseEffect = getFloat(StringDecoder2.decode(""), args, 0f)
        // cotangent of the angle
        val tAngle = Math.tan(0.5 * PI - mirroringAngle.toDouble()).toFloat()
        // With the default angle 0, tAngle is tan(π/2), which becomes a very large finite float.
        // The four values go to the program in this order, each with 21 as the second argument.
        program.add(StringDecoder2.decode(""), 21, mirrorsCount)
        program.add(StringDecoder2.decode(""), 21, tAngle)
        program.add(StringDecoder2.decode(""), 21, mirroringCap)
        program.add(StringDecoder2.decode(""), 21, rabbitsHouseEffect)
    }


    companion object {

        /**
         * Generated once per class and returned by getProgramUid for every instance.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = KaleidoscopeGL::class.java.toString()

        /**
         * Sets eighteen arguments. Only source and count come from the caller, and the other
         * sixteen are fixed values of 0, 1 or 100.
         */
        @JvmStatic
        fun create(source: Filter?, count: Float): Filter {
            val t = KaleidoscopeGL()
            t.setArg(StringDecoder2.decode(""), source)
            t.setArg(StringDecoder2.decode(""), count)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), 100f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            return t
        }

        /**
         * Uses the same call positions as the first overload. Passing 0 for viewX, viewY, tx, ty
         * and phase and 1 for scale yields the same value sequence as that overload. The extra
         * parameters fill positions where the first overload has fixed 0s and a 1.
         */
        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, viewX: Float, viewY: Float,
                   count: Float, phase: Float, scale: Float): Filter {
            val t = KaleidoscopeGL()
            t.setArg(StringDecoder2.decode(""), source)
            t.setArg(StringDecoder2.decode(""), count)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), viewX)
            t.setArg(StringDecoder2.decode(""), viewY)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            t.setArg(StringDecoder2.decode(""), tx)
            t.setArg(StringDecoder2.decode(""), ty)
            t.setArg(StringDecoder2.decode(""), phase)
            t.setArg(StringDecoder2.decode(""), scale)
            t.setArg(StringDecoder2.decode(""), 100f)
            t.setArg(StringDecoder2.decode(""), 0f)
            t.setArg(StringDecoder2.decode(""), 1f)
            return t
        }
    }

}
