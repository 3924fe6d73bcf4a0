/*
 * Configures a GPU image transform whose shader file and display name come from decoded strings
 * and whose rendering path is supplied by ImageGeomTransformGL. The companion factories build an
 * instance by storing a source filter and a fixed series of numeric args, then calling
 * initLocusFields. At render time completeProgram reads some of those args back from the args map,
 * derives two values from them, and uploads six float uniforms. Every instance reports the same
 * class-wide uid as its program id, whatever its args hold.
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

/**
 * Stack of geometric tiles based on scaling image by successively higher power.
 */
class IteratedRectTilesGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getName():String
        = StringDecoder2.decode("")

    /**
     * Ignores args: the id is generated once, when the companion is initialised, so all instances
     * share one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
         // cotangent of the angle argument //
        val perspectiveCot = Math.tan(Math.PI / 2.0 - getFloat(StringDecoder2.decode(""), args, 0F)).toFloat()
        val finalTime = getFloat(StringDecoder2.decode(""), args, 0F)
        val scaleExponentAmt = getFloat(StringDecoder2.decode(""), args, 0F)
        // Both of these fall back to defaultIntensity, inherited from the base class, rather than
        // 0.
        val timeIntensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val distortionAmt = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Exponential scale of 1.03 raised to the exponent arg: exponent 10 gives about 1.344 and
        // -10 about 0.744, and the fallback of 0 yields exactly 1.
        val finalTimeScale = Math.pow(1.03, scaleExponentAmt.toDouble()).toFloat()

         // setting uniforms : shader parameters (type code 21 = float) //
        program.add(StringDecoder2.decode(""), 21, finalTime)
        program.add(StringDecoder2.decode(""), 21, perspectiveCot)
        program.add(StringDecoder2.decode(""), 21, finalTimeScale)
        program.add(StringDecoder2.decode(""), 21, timeIntensity)
        program.add(StringDecoder2.decode(""), 21, distortionAmt)
        // The sixth uniform's value is read inline and becomes 0 when its key is absent.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0F))
    }

    override fun supplyInverseModelTransform():Boolean {
        return true
    }

    /**
     * Builds a fresh instance and passes it to copyChildren; create is not replayed, so the copy
     * holds only what copyChildren gives it.
     */
    override fun copy():Filter {
        val f = IteratedRectTilesGL()
        copyChildren(f)
        return f
    }

    companion object {
        /**
         * Mutable and internal, so code in the same module can change the id that every instance
         * reports.
         */
        internal var uid:Long = GLUtilities.generateUid()
        /**
         * Class.toString prefixes the name, giving "class zpfr.filter.glitch.IteratedRectTilesGL".
         */
        val TAG = IteratedRectTilesGL::class.java.toString()

        /**
         * Stores the source first, then eighteen numeric args. Only count, scale, intensity and
         * distortion come from parameters, and count is widened to Float, so 5 becomes 5.0F. The
         * rest are fixed at 0 or 1, and initLocusFields runs only after every arg is set.
         */
        @JvmStatic fun create(source:Filter?, count:Int, intensity:Float, distortion:Float, scale:Float):Filter {
            val a = IteratedRectTilesGL()
            a.setArg(StringDecoder2.decode(""), source)             // source //
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), count.toFloat())
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 1F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), scale)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 1F)
            a.setArg(StringDecoder2.decode(""), intensity)
            a.setArg(StringDecoder2.decode(""), distortion)
            a.setArg(StringDecoder2.decode(""), 0F)
            a.setArg(StringDecoder2.decode(""), 0F)

            a.initLocusFields()
            return a
        }

        @JvmStatic fun create(
                source:Filter,
                count:Int,
                tx:Float,
                ty:Float,
                scale:Float,
                intensity:Float,
                distortion:Float,
                colorBleed:Float,
                rotationAngle:Float,
                perspectiveAngle:Float
        ):Filter {
            // Starts from the shorter factory, which has already run initLocusFields, then sets
            // more args, so initLocusFields is called a second time after them.
            val filter = create(source, count, intensity, distortion, scale)
            val pc = Constant(perspectiveAngle)

            val arg = StringDecoder2.decode("")

            // The single decoded key in arg receives two writes: first a Constant wrapping
            // perspectiveAngle, then the raw float as the last setArg before initLocusFields.
            filter.setArg(arg, pc)
            filter.setArg(StringDecoder2.decode(""), tx)
            filter.setArg(StringDecoder2.decode(""), ty)
            filter.setArg(StringDecoder2.decode(""), rotationAngle)
            filter.setArg(StringDecoder2.decode(""), colorBleed)
            filter.setArg(arg, perspectiveAngle)

            filter.initLocusFields()

            return filter
        }
    }
}
