/*
 * Applies a color adjustment to an image with OpenGL in one or two passes, then an optional bitmap
 * blur. The pass handler reads a blur vignetting argument on pass 0. If it is zero, only pass 0
 * runs; otherwise pass 0 uses its own raw resource program and uid2, and pass 1 uses the other
 * program and uid. completeProgram turns the arguments into scaled program values, and postProcess
 * blurs the output bitmap when the blur power is positive.
 */
package zpfr.filter.color

import android.graphics.Bitmap
import zenderex.Bitmaps
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlin.math.min
import sbzr.Task
import unnamed.StringDecoder2.decode
import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class ColorAdjustGL2 : ImageGeomTransformGL() {
    override fun getName(): String
        = decode("")

    override fun getProgramFileName(): String
        = decode("")

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler
        = object : ImageTransformGL.MultiPassHandler() {
            // Set only on pass 0, then read by passReady, getProgramString and getProgramUid on
            // later passes, so its value carries over between passes.
            var blurVignetting = 0f
            override fun passReady(args: HashMap<String, Value>): Boolean {
                if (pass == 0) {
                    blurVignetting = getFloat(decode(""), args, 0f)
                    // Only the upper end is clamped, so 150 becomes 100 and then 1.0, and 40
                    // becomes 0.4; negative values pass through.
                    blurVignetting = min(blurVignetting, 100f)
                    blurVignetting /= 100f
                }
                // endPass increments pass, so a zero value allows only pass 0, and any other value
                // allows passes 0 and 1.
                return if (blurVignetting == 0f) pass == 0 else pass <= 1
            }

            override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
                // The resource is looked up by name through getIdentifier in the app's package;
                // pass 0 of a two-pass run loads a different resource from every other pass.
                val inputStream: InputStream = if (blurVignetting != 0f && pass == 0) {
                    evalContext.context.resources.openRawResource(evalContext.context.resources
                            .getIdentifier(decode(""), decode(""), evalContext.context.packageName))
                } else {
                    evalContext.context.resources.openRawResource(evalContext.context.resources
                            .getIdentifier(decode(""), decode(""), evalContext.context.packageName))
                }
                return try {
                    GLUtilities.getCodeFromInputStream(inputStream, evalContext)
                } catch (e: IOException) {
                    // The checked IOException becomes a RuntimeException whose message ends with
                    // this filter's name.
                    throw RuntimeException(decode("") + this@ColorAdjustGL2.name)
                }
            }

            override fun getProgramUid(args: HashMap<String, Value>): Long {
                // Pairs with the resource choice in getProgramString: pass 0 with blur vignetting
                // gets uid2, and every other case gets uid.
                return if (blurVignetting != 0f && pass != 1) uid2 else uid
            }

            override fun endPass(args: HashMap<String, Value>) {
                pass++
                if (pass == 2) {
                }
            }
        }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float) {
        // Percent becomes a fraction, so 25 gives 0.25.
        val tx = getFloat(decode(""), args, 0f) / 100f
        program.add(decode(""), 21, tx)
        var contr = getFloat(decode(""), args, 0f)
        // Negative values scale linearly (-50 gives 0.5, -100 gives 0), while non-negative values
        // grow with the square (0 gives 1, 50 gives 1 + 2500/1000 = 3.5).
        contr = if (contr < 0) (contr + 100f) / 100f else 1 + contr * contr / 1000
        program.add(decode(""), 21, contr)
        var sat = getFloat(decode(""), args, 0f)
        // Same mapping as contrast: -20 gives 0.8, and 20 gives 1.4.
        sat = if (sat < 0) (sat + 100f) / 100f else 1 + sat * sat / 1000
        program.add(decode(""), 21, sat)
        val hue = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, hue)
        val vignIntensity = getFloat(decode(""), args, 0f) / 100f
        program.add(decode(""), 21, vignIntensity)
        var vignBlurIntensity = getFloat(decode(""), args, 0f)
        // Uses the same clamp and scaling as passReady, so the program sees the value that decided
        // the pass count.
        vignBlurIntensity = min(vignBlurIntensity, 100f)
        vignBlurIntensity /= 100f
        program.add(decode(""), 21, vignBlurIntensity)
        getFloat("", args, 0f)
        getFloat("", args, 0f)
        val blurPower = min(getFloat(decode(""), args, 0f), 100f)
    }

    override fun postProcess(task: Task?, source: Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext): Bitmap? {
        if (source != null) {
            val blurPower = min(getFloat(decode(""), args, 0f), 100f)
            // (width + height) / 4 is integer division before the float multiply; for a 1000x602
            // bitmap it gives 400, and a power of 50 yields a radius of 400 * 2500 * 0.0001 = 100.
            // A power of 0 or less returns the source unchanged.
            return if (blurPower > 0) Bitmaps.rsAndResizeBlur(source, (source.width + source.height) / 4 * blurPower * blurPower * 0.0001f) else source
        }
        return null
    }

    /**
     * Always uid here; the pass handler's own getProgramUid decides per pass.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    /**
     * Builds a fresh instance and passes it to copyChildren.
     */
    override fun copy(): Filter {
        val copy: Filter = ColorAdjustGL2()
        copyChildren(copy)
        return copy
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        val TAG: String = ColorAdjustGL2::class.java.toString()
        /**
         * Generated once per class load and shared by all instances; uid2 identifies the blur
         * vignetting first-pass program.
         */
        internal var uid = GLUtilities.generateUid()
        internal var uid2 = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, brightness: Float, contrast: Float,
                   saturation: Float, hue: Float, vignetting: Float, blurVignetting: Float, blur: Float): Filter {
            val adj = ColorAdjustGL2()
            adj.setArg(decode(""), source)
            adj.setArg(decode(""), Constant(1.0f))
            adj.setArg(decode(""), Constant(tx))
            adj.setArg(decode(""), Constant(ty))
            adj.setArg(decode(""), Constant(brightness))
            adj.setArg(decode(""), Constant(contrast))
            adj.setArg(decode(""), Constant(saturation))
            adj.setArg(decode(""), Constant(hue))
            adj.setArg(decode(""), Constant(vignetting))
            adj.setArg(decode(""), Constant(blurVignetting))
            adj.setArg(decode(""), Constant(blur))
            return adj
        }
    }
}
