/*
 * Sets up a Gaussian blur that a multi-pass GL pipeline draws with two shader programs, each
 * loaded from a raw resource and cached under its own uid. The pass handler reads the intensity
 * once at pass 0 and keeps it for later passes. A zero intensity stops it before any pass;
 * otherwise passes 0 and 1 run. completeProgram adds the intensity argument to a program, and the
 * filter reports itself as intensity-blendable.
 */
package zpfr.filter.blur

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.io.IOException

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class GaussianBlurTwoPass : ImageGeomTransformGL() {

    companion object {
        /**
         * uid tags the first-pass program and is also what the filter's own getProgramUid returns;
         * uid2 tags the second pass.
         */
        internal var uid: Long = GLUtilities.generateUid()
        internal var uid2: Long = GLUtilities.generateUid()

        val TAG = GaussianBlurTwoPass::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val f = GaussianBlurTwoPass()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), intensity)
            return f
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler {
        return object : ImageTransformGL.MultiPassHandler() {
            /**
             * Kept across calls because passReady reads the argument only when pass is 0; later
             * passes reuse this stored value.
             */
            var intensity = 0.0f

            // runs two passes, none at all when the intensity is zero
            @Throws(EvalException::class)
            override fun passReady(args: HashMap<String, Value>): Boolean {
                if (pass == 0) {
                    intensity = getFloat(StringDecoder2.decode(""), args, 0.0f)
                }
                // Example: intensity 0.5 gives true at pass 0 and 1, then false at 2; intensity
                // 0.0 gives false already at pass 0.
                return if (intensity == 0.0f) {
                    false
                } else pass <= 1
            }

            override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
                // Picks the shader resource by pass: pass 0 gets one resource, and any later pass
                // gets the other, looked up by name in the app package.
                val res = if (pass == 0) evalContext.context.resources.openRawResource(
                        evalContext.context.resources.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.packageName)) else evalContext.context.resources.openRawResource(
                        evalContext.context.resources.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.packageName))
                try {
                    return GLUtilities.getCodeFromInputStream(res, evalContext)
                } catch (e: IOException) {
                    // A read failure is rethrown unchecked with the filter name in the message, so
                    // it never surfaces as an EvalException.
                    throw RuntimeException(StringDecoder2.decode("") + name)
                }

            }

            override fun getProgramUid(args: HashMap<String, Value>): Long {
                // Follows the same pass split as the resource choice, so each pass's program is
                // cached under a separate uid.
                return if (pass == 0) uid else uid2
            }
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, 0.0f)
        program.add(StringDecoder2.decode(""), 21, intensity)
    }

    override fun copy(): Filter {
        // getPassHandler builds a new handler object on each call, so the copy never shares a
        // stored intensity with this instance.
        val ret = GaussianBlurTwoPass()
        copyChildren(ret)
        return ret
    }
}
