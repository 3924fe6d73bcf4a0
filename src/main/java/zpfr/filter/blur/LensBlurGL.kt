/*
 * Applies a two-pass GL filter whose pass handler loads a separate raw-resource program and uid
 * for pass 0 and for later passes, and runs no pass at all when the intensity argument is 0.
 * Before drawing, completeProgram passes three float arguments straight through, then builds a 3x3
 * matrix that translates, rotates by an angle taken from the intensity argument and scales
 * unevenly. That matrix is inverted because doInverseModelTransform returns true. The companion
 * factory sets the source, radius and scale plus fixed values for the remaining arguments.
 */
package zpfr.filter.blur

import android.renderscript.Matrix3f
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.io.IOException
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class LensBlurGL : ImageGeomTransformGL() {

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler
        = object : ImageTransformGL.MultiPassHandler() {
            // Read only at pass 0 and reused afterwards, so passReady must see pass 0 before later
            // passes for this value to be current.
            var intensity = 0f

            @Throws(EvalException::class)
            override fun passReady(args: HashMap<String, Value>): Boolean {
                if (pass == 0) {
                    intensity = getFloat(StringDecoder2.decode(""), args, 0f)
                }
                // Intensity 0 means no pass runs; otherwise passes 0 and 1 run and pass 2 or
                // higher returns false.
                return if (intensity == 0f) false else pass <= 1
            }

            override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
                // Each branch resolves a raw resource by name in the app package; getIdentifier
                // returns 0 for an unknown name, and openRawResource then throws.
                val stream = if (pass == 0)
                    evalContext.context.resources.openRawResource(
                        evalContext.context.resources.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.getPackageName()))
                else evalContext.context.resources.openRawResource(
                    evalContext.context.resources.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.getPackageName()))

                try {
                    return GLUtilities.getCodeFromInputStream(stream, evalContext)
                } catch (e: IOException) {
                    // A read failure is rethrown unchecked with a message ending in this filter's
                    // name.
                    throw RuntimeException(StringDecoder2.decode("") + this@LensBlurGL.getName())
                }
            }

            override fun getProgramUid(args: HashMap<String, Value>): Long
            {
                // Pass 0 reports uid and any later pass uid2, matching the two different program
                // sources loaded above.
                return if (pass == 0) uid else uid2
            }
        }

    override fun getProgramUid(args: HashMap<String, Value>): Long
    {
        return uid
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("")
    }

    override fun doInverseModelTransform(): Boolean
    {
        return true
    }

    override fun copy(): Filter
    {
        val filter = LensBlurGL()
        copyChildren(filter)
        return filter
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21,
            getFloat(StringDecoder2.decode(""), args, 0f))
        // scaleX is 1.05 raised to the argument: 0 gives 1, 1 gives 1.05, -1 gives about 0.952; it
        // is always positive.
        val scaleX = Math.pow(1.05, getFloat(StringDecoder2.decode(""), args, 0f).toDouble()).toFloat()
        val shiftX = getFloat(StringDecoder2.decode(""), args, 0f)
        val shiftY = getFloat(StringDecoder2.decode(""), args, 0f)
        // Unlike its neighbours this defaults to 1f, so a missing value leaves the scale terms
        // below unscaled.
        val rotation = getFloat(StringDecoder2.decode(""), args, 1f)
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        val mat = Matrix3f()
        mat.translate(shiftX, shiftY)

        if (intensity != 0f) {
            // Matrix3f.rotate takes degrees, and 180*x/PI converts x radians to degrees, e.g. PI/2
            // gives 90; skipped at 0 where it would change nothing.
            mat.rotate(180 * intensity / Math.PI.toFloat())
        }

        // x scale is k and y scale k/scaleX, whose mean is exactly rotation; with rotation 1 and
        // scaleX 1.05, k is about 1.024 and k/scaleX about 0.976.
        val k = 2f * rotation * scaleX / (1f + scaleX)
        mat.scale(k, k / scaleX)
        // Always the inverse here, as doInverseModelTransform returns true; the nine-float array
        // is sent with type code 33.
        val array = (if (doInverseModelTransform()) inverse(mat) else mat).array
        program.add(StringDecoder2.decode(""), 33, array)
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        /**
         * Separate uid for the program loaded on passes after pass 0.
         */
        internal var uid2 = GLUtilities.generateUid()
        val TAG = LensBlurGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, radius: Float, scale: Float): Filter {
            val gl = LensBlurGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), radius)
            // Only source, radius and scale come from the caller; every other argument gets a
            // fixed value, 30f here and 0f elsewhere.
            gl.setArg(StringDecoder2.decode(""), 30f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), scale)
            gl.setArg(StringDecoder2.decode(""), 0f)
            return gl
        }
    }

}
