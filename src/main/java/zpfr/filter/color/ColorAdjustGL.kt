/*
 * Applies color adjustments, a blurred vignette and an overall blur to a bitmap by running GL
 * programs through GLFrameBufferWorker. eval reads its parameters from the args map and converts
 * them to shader values. Unless they are all neutral, it calls adjust, which runs an optional
 * blur-vignetting pass and then the color pass. A nonzero blur argument then goes through
 * resizeAndBlur and blurRadius. Every pass is built by a prepareProgram overload, receives the
 * optional mask through addMask, and has its result checked by checkResult, which turns GL
 * failures into exceptions.
 */
package zpfr.filter.color

import android.graphics.Bitmap
import android.renderscript.Matrix3f

import zenderex.Bitmaps
import zenderex.Chrono
import zenderex.Crash
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Generator
import zenderex.Log

import java.util.HashMap

import cyberen.FluidSelector

import kotlin.jvm.JvmStatic

import sbzr.Task
import sbzr.TaskCanceledException

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransformGL
import zpfr.filter.MaskBlend
import zpfr.filter.Value

/**
 * GL color adjustments (brightness, saturation, contrast, hue, vignetting).
 */
class ColorAdjustGL : ImageTransformGL() {

    /**
     * When true, eval times the blur stage with a Chrono and logs its laps; the other Log.d calls
     * in this class run regardless of this flag.
     */
    override var LOG: Boolean = false

    // Builds a program with the output size, an identity transform and the current bitmap as texture 0.
    fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long, current: Bitmap?,
                       inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): GLFrameBufferWorker.DefaultProgram {
        // The shader text is not read here; the Generator loads the file named by prog through
        // getProgramStringFromFile whenever its eval is called.
        val program = GLFrameBufferWorker.DefaultProgram(object : Generator<String> {
            override fun eval() = getProgramStringFromFile(evalContext, prog)
        })
        program.setUid(uid)
        val size = floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        program.add(StringDecoder2.decode(""), 22, size)
        // Offset 0,0, scale 1 and rotation 0 give an identity transform.
        program.add(StringDecoder2.decode(""), 33, ImageTransformGL.getTransform(0.0f, 0.0f, 1.0f, 0.0f).array)
        // In every call from this class the input and output sizes are equal, so both aspects
        // match, e.g. 1600x900 gives 1.777 for each.
        val inAspect = inWidth.toFloat() / inHeight
        val outAspect = size[0] / size[1]
        // With a null bitmap no texture is bound to slot 0, but the size, transform and aspect
        // values are still added.
        if (current != null) {
            program.addTexture(0, current, ImageTransformGL.getFitTransform(inAspect, outAspect, 0.0f, 0.0f, 1.0f, 0.0f).array)
        }
        program.add(StringDecoder2.decode(""), 21, outAspect)
        return program
    }

    // Same as above, followed by an intensity uniform.
    fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long, current: Bitmap?, intensity: Float,
                       inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): GLFrameBufferWorker.DefaultProgram {
        val program = GLFrameBufferWorker.DefaultProgram(object : Generator<String> {
            override fun eval() = getProgramStringFromFile(evalContext, prog)
        })
        program.setUid(uid)
        val size = floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        program.add(StringDecoder2.decode(""), 22, size)
        program.add(StringDecoder2.decode(""), 33, ImageTransformGL.getTransform(0.0f, 0.0f, 1.0f, 0.0f).array)
        val inAspect = inWidth.toFloat() / inHeight
        val outAspect = size[0] / size[1]
        if (current != null) {
            program.addTexture(0, current, ImageTransformGL.getFitTransform(inAspect, outAspect, 0.0f, 0.0f, 1.0f, 0.0f).array)
        }
        program.add(StringDecoder2.decode(""), 21, outAspect)
        // The intensity is added last; blurRadius passes its scaled radius through this parameter.
        program.add(StringDecoder2.decode(""), 21, intensity)
        return program
    }

    // Uses an in-memory texture as input; the texture is deleted after use.
    fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long, textureId: Int, intensity: Float,
                       inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): GLFrameBufferWorker.DefaultProgram {
        val program = GLFrameBufferWorker.DefaultProgram(object : Generator<String> {
            override fun eval() = getProgramStringFromFile(evalContext, prog)
        })
        program.setUid(uid)
        val size = floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        program.add(StringDecoder2.decode(""), 22, size)
        program.add(StringDecoder2.decode(""), 33, ImageTransformGL.getTransform(0.0f, 0.0f, 1.0f, 0.0f).array)
        // No null check is needed here because the input is a texture id, not a bitmap.
        val outAspect = size[0] / size[1]
        // blurRadius's second pass uses this overload with the texId from a TEXTURE-mode run, so
        // the intermediate result is never turned into a bitmap.
        program.addInMemTextureWithDeleteAfterUse(0, textureId,
                ImageTransformGL.getFitTransform(inWidth.toFloat() / inHeight, outAspect, 0.0f, 0.0f, 1.0f, 0.0f).array,
                outWidth, outHeight)
        program.add(StringDecoder2.decode(""), 21, outAspect)
        program.add(StringDecoder2.decode(""), 21, intensity)
        return program
    }

    /**
     * Throws EvalException when source is null, when a GL pass fails or when the result is null; a
     * canceled task surfaces as TaskCanceledException through checkResult. The task, sx, sy and
     * sha1sig parameters are not read.
     */
    @Throws(EvalException::class)
    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap? {
        var src = source
        if (src == null) throw EvalException()

        // Establish amount of work to do in sub-task.
        val PREFERRED_TASK_DURATION_MS: Long = 2000
        // Example: a change 500 ms ago gives 256-pixel tiles, while a change 3000 ms ago gives the
        // full 512.
        val timeSinceLastPropertyChange = System.currentTimeMillis() - FluidSelector.timeOfLastValueChange
        // This local shadows the tileSize property, which is always 512.
        val tileSize = tileSize
        // Use smaller tiles while values are still being changed.
        val newSubTaskRequired = if (timeSinceLastPropertyChange <= PREFERRED_TASK_DURATION_MS) tileSize / 2 else tileSize

        // Get width and height of the current input bitmap.
        val inWidth = src.width
        val inHeight = src.height
        // inAspect is used only to fit the mask onto the source.
        val inAspect = inWidth.toFloat() / inHeight

        // Slider values are divided by 100, so 50 becomes 0.5.
        val brightness = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f) / 100f
        var saturation_t = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Negative values scale linearly down to 0 and positive values grow quadratically: -50
        // gives 0.5, 0 gives 1.0 and 100 gives 1 + 10000/1000 = 11.
        saturation_t = if (saturation_t < 0.0f) (saturation_t + 100.0f) / 100.0f else 1.0f + (saturation_t * saturation_t / 1000.0f)
        var contrast_t = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Contrast uses the same mapping as saturation, so 1.0 is neutral.
        contrast_t = if (contrast_t < 0.0f) (contrast_t + 100.0f) / 100.0f else 1.0f + (contrast_t * contrast_t / 1000.0f)
        val hue = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        val vignetting = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f) / 100.0f
        // The value is capped at 100 before dividing, so 250 gives 1.0; negative values are not
        // clamped.
        val blur_vignetting = Math.min(Filter.getFloat(StringDecoder2.decode(""), args, 0.0f), 100.0f) / 100.0f
        val tx = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        val ty = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        val scale = Filter.getFloat(StringDecoder2.decode(""), args, 1.0f)
        val rotate = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)

        var source2Mask: Bitmap? = null
        var maskTransform: Matrix3f? = null
        // These mask geometry values are assigned and read only inside the mask branch below.
        val m_tx: Float
        val m_ty: Float
        val m_scale: Float
        val m_rotate: Float
        var m_invert = false
        var blendType = 0
        val transform = ImageTransformGL.getTransform(tx, ty, scale, rotate) // source frame transform

        // Without a mask, maskTransform stays null, blendType stays 0 and m_invert stays false, so
        // addMask adds nothing.
        source2Mask = Filter.getBitmap(StringDecoder2.decode(""), args, null)
        if (source2Mask != null) {
            m_tx = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
            m_ty = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
            m_scale = Filter.getFloat(StringDecoder2.decode(""), args, 1.0f)
            m_rotate = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
            m_invert = Filter.getBoolean(StringDecoder2.decode(""), args, false)
            val maskAspect = source2Mask.width.toFloat() / source2Mask.height.toFloat()
            // Fits the mask's aspect onto the source's aspect, then applies the mask's own offset,
            // scale and rotation.
            maskTransform = ImageTransformGL.getFitTransform(maskAspect, inAspect, m_tx, m_ty, m_scale, m_rotate)
            val blendTypeValue = args[StringDecoder2.decode("")]
            if (blendTypeValue != null) {
                val v = blendTypeValue.value
                // A String is converted by MaskBlend.blendTypeToInt, an Int is used as is and any
                // other type gives 0; a missing key also keeps 0.
                blendType = if (v is String) MaskBlend.blendTypeToInt(v as String) else if (v is Int) v as Int else 0
            }
        }

        // Only the six color values take part in this test; the geometry values and the mask do
        // not.
        val noop = brightness == 0.0f && saturation_t == 1.0f && contrast_t == 1.0f && hue == 0.0f && vignetting == 0.0f && blur_vignetting == 0.0f


        if (!noop) {
            GLFrameBufferWorker.start(evalContext.context)
            // The output size equals the input size, and the tile size chosen above is passed as
            // the last argument.
            src = adjust(evalContext, src, transform, brightness, saturation_t, contrast_t, hue, vignetting, blur_vignetting,
                    source2Mask, blendType, m_invert, maskTransform, inWidth, inHeight, inWidth, inHeight, newSubTaskRequired
            )
        }

        val blur = Filter.getFloat(StringDecoder2.decode(""), args, 0.0f)
        // Without blur, the result is the adjusted bitmap, or the unchanged source when noop is
        // true.
        if (blur == 0.0f) {
            if (src == null) {
                throw EvalException()
            }
            return src
        }

        if (LOG) Log.d(TAG, StringDecoder2.decode(""))

        val lapTimes = if (LOG) Chrono(StringDecoder2.decode("")) else null
        if (LOG) {
            lapTimes!!.setPrefix(StringDecoder2.decode(""))
        }

        // Ensure GLFrameBufferWorker is alive.
        if (noop) {
            // On the noop path the worker has not been started yet, so it must be started before
            // the blur passes.
            GLFrameBufferWorker.start(evalContext.context)
        }

        // If blur is between 0 & 10, have power factor go from 5 to 12.5. Between 10 and 20, continue from 12.5 at the same rate.
        var power = blur
        // Example: blur 4 gives 8, blur 10 gives 12.5 and blur 20 gives 20; values above 20 are
        // not remapped.
        if (power > 0 && power <= 10)
            power = 5 + power * 0.75f
        else if (power > 10 && power <= 20)
            power = 12.5f + (power - 10) * 0.75f
        // (inWidth + inHeight) / 4 is integer division. Example: a 1000x1000 image with blur 10
        // gives 500 * 156.25 * 0.0001 = 7.8, which takes the single-pass route. Blur 30 gives 500
        // * 900 * 0.0001 = 45, which takes the resize route.
        power = 0.0001f * ((inWidth + inHeight) / 4 * power * power)
        Log.d(TAG, StringDecoder2.decode("") + blur + StringDecoder2.decode("") + inWidth + StringDecoder2.decode("") + power)
        // The !! cannot fail here because the source was checked for null and adjust returns a
        // non-null Bitmap.
        src = resizeAndBlur(evalContext, src!!, power, source2Mask, blendType, m_invert, maskTransform, inWidth, inHeight, inWidth, inHeight, newSubTaskRequired)

        if (LOG) {
            if (lapTimes != null) lapTimes!!.stop()
            if (lapTimes != null) lapTimes!!.logAll(TAG)
        }

        if (src == null) throw EvalException()
        return src
    }

    // Runs an optional blur-vignetting pass, then the color adjustment pass.
    fun adjust(evalContext: EvalContext, source: Bitmap, modelTransform: Matrix3f, // source frame transform
               brightness: Float, saturation: Float, contrast: Float, hue: Float, vignetting: Float, blurVignetting: Float,
               source2Mask: Bitmap?, blendType: Int, invert: Boolean, maskTransform: Matrix3f?, // mask frame transform
               inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
        // Both passes render at outWidth x outHeight with the given tile size, and each result
        // goes through checkResult before it is used.
        var src = source

        val KEY_TRANSFORM = StringDecoder2.decode("")
        val KEY_INVERSE_TRANSFORM = StringDecoder2.decode("")
        val VALUE_BRIGHTNESS = StringDecoder2.decode("")
        val VALUE_SATURATION = StringDecoder2.decode("")
        val VALUE_CONTRAST = StringDecoder2.decode("")
        val VALUE_HUE = StringDecoder2.decode("")
        val VALUE_VIGNETTING = StringDecoder2.decode("")
        val VALUE_BLUR = StringDecoder2.decode("")


        // pass1: vignetting
        if (blurVignetting != 0.0f) {

            Log.d(TAG, StringDecoder2.decode("") + src)

            // The vignette-blurred bitmap replaces src, so the color pass reads this pass's output
            // rather than the original.
            val program1 = prepareProgram(evalContext, StringDecoder2.decode(""), uidaV, src, inWidth, inHeight, outWidth, outHeight)
            program1.add(KEY_TRANSFORM, 33, modelTransform.array)
            // Both the model transform and its inverse are supplied to the program.
            program1.add(KEY_INVERSE_TRANSFORM, 33, inverse(modelTransform).array)
            program1.add(VALUE_BLUR, 21, blurVignetting)

            // The mask is added to both passes.
            addMask(program1, source2Mask, maskTransform, invert, blendType)

            // The instance's hashCode string is passed as the key, and BITMAP mode makes the
            // result available as result1.bitmap.
            val result1 = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(hashCode()),
                program1, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)
            checkResult(result1)
            src = result1.bitmap
        }

        // pass2: color adjustments
        Log.d(TAG, StringDecoder2.decode("") + src)

        val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uidaH, src, inWidth, inHeight, outWidth, outHeight)
        program2.add(KEY_TRANSFORM, 33, modelTransform.array)
        program2.add(KEY_INVERSE_TRANSFORM, 33, inverse(modelTransform).array)
        program2.add(VALUE_BRIGHTNESS, 21, brightness)
        program2.add(VALUE_SATURATION, 21, saturation)
        program2.add(VALUE_CONTRAST, 21, contrast)
        program2.add(VALUE_HUE, 21, hue)
        program2.add(VALUE_VIGNETTING, 21, vignetting)
        // The color pass also receives the blur-vignetting value, even when it is 0 and the first
        // pass was skipped.
        program2.add(VALUE_BLUR, 21, blurVignetting)

        addMask(program2, source2Mask, maskTransform, invert, blendType)

        val result2 = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(hashCode()),
            program2, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)
        checkResult(result2)
        return result2.bitmap
    }

    /**
     * Precondition: maskTransform must be non-null whenever mask is non-null, or the !! throws.
     * eval sets both together.
     */
    private fun addMask(program: GLFrameBufferWorker.DefaultProgram, mask: Bitmap?,
                        maskTransform: Matrix3f?, invert: Boolean, blendType: Int) {
        val KEY_INVERT_MASK = StringDecoder2.decode("")
        val KEY_BLEND_TYPE = StringDecoder2.decode("")

        if (mask != null) {
            program.addTexture(8, mask, maskTransform!!.array)
            // Passes 1 when invert is false and 0 when it is true.
            program.add(KEY_INVERT_MASK, 10, if (!invert) 1 else 0)
            program.add(KEY_BLEND_TYPE, 10, blendType)
        }
    }

    // Small radii are blurred in one pass; larger ones are blurred, downscaled, blurred again, upscaled and finished with a last pass.
    fun resizeAndBlur(evalContext: EvalContext, source: Bitmap, radius: Float, source2Mask: Bitmap?, blendType: Int, invert: Boolean, maskTransform: Matrix3f?, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {

        var src = source
        // Radii below 40 get one horizontal and vertical blur at full size.
        if (radius < 40F) {
            Log.d(TAG, StringDecoder2.decode("") + radius + StringDecoder2.decode(""))
            src = blurRadius(evalContext, src, radius, inWidth, inHeight, outWidth, outHeight, tileSize)
        } else {
            Log.d(TAG, StringDecoder2.decode("") + radius + StringDecoder2.decode(""))
            var progress = radius - 6
            // Example with radius 100: progress 94 gives ceil(3.76) = 4 passes. initialRadius is
            // min(25, 4) = 4, leaving progress 90.
            val numPasses = Math.max(2.0, Math.ceil((progress / 25).toDouble())).toInt()
            val initialRadius = Math.min(25, numPasses).toFloat()

            // initial blur
            val initial = blurRadius(evalContext, src, initialRadius, inWidth, inHeight, inWidth, inHeight, tileSize)
            progress -= initialRadius

            // middle blurs
            val w = Math.round(initial.getWidth().toFloat() / numPasses)
            val h = Math.round(initial.getHeight() / numPasses.toFloat())
            // Math.round on a Float returns an Int: 90 / 4 = 22.5 rounds to 23, and the blur at
            // this step is capped at 25.
            val perPassInc = Math.round(progress / numPasses).toFloat()
            var middle = Bitmaps.scale(initial, w, h)
            // The middle blur is skipped when the increment rounds below 1.
            if (perPassInc >= 1) {
                middle = blurRadius(evalContext, middle, Math.min(25f, perPassInc), w, h, w, h, tileSize)
            }

            // final blurs
            middle = Bitmaps.scale(middle, outWidth, outHeight)
            // For radius 100 this gives round(100 - 4 - 23 * 4) = 4. For radius 45 it gives 2
            // passes, initial 2, increment round(18.5) = 19 and remaining round(45 - 2 - 38) = 5.
            val remaining = Math.round(radius - initialRadius - perPassInc * numPasses).toFloat()
            src = if (remaining >= 1) {
                blurRadius(evalContext, middle, Math.min(25f, remaining), outWidth, outHeight, outWidth, outHeight, tileSize)
            } else {
                middle
            }
        }
        return src
    }

    // Two passes: the first renders to a texture, the second reads it and renders to a bitmap.
    private fun blurRadius(evalContext: EvalContext, src: Bitmap, radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, subTaskRequired: Int): Bitmap {
        // Normalizes the radius to a 400-pixel height: radius 8 at a height of 800 gives 4. In the
        // middle step inHeight is the downscaled h, so the same radius yields a larger value.
        val scaledRadius = 400 * radius / inHeight
        val program1 = prepareProgram(evalContext, StringDecoder2.decode(""), uidV,
                src, scaledRadius, inWidth, inHeight, outWidth, outHeight)
        val result1 = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(hashCode()),
                program1, outWidth, outHeight, subTaskRequired, GLFrameBufferWorker.RunMode.TEXTURE)
        checkResult(result1)

        val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uidH,
                result1.texId, scaledRadius, inWidth, inHeight, outWidth, outHeight)
        val result2 = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(hashCode()),
                program2, outWidth, outHeight, subTaskRequired, GLFrameBufferWorker.RunMode.BITMAP)
        checkResult(result2)
        return result2.bitmap
    }

    /**
     * Fixed at 512; eval halves it while values are still changing.
     */
    val tileSize: Int get() = 512

    // Rethrows a failure reported by a GL run.
    private fun checkResult(result: GLFrameBufferWorker.Result) {
        // Cancellation is rethrown without logging. Any other failure is logged through
        // Crash.logException and rethrown as an EvalException, reusing the original when it
        // already is one.
        if (result.throwable != null) {
            if (result.throwable is TaskCanceledException) {
                throw result.throwable as TaskCanceledException
            }
            Crash.logException(result.throwable)
            if (result.throwable !is EvalException) {
                throw EvalException()
            } else {
                throw result.throwable as EvalException
            }
        }
    }

    ///////////
    //// ImageTransformGL Interface

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun isBlendable(): Boolean {
        return false
    }

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Always returns uidV, whatever the arguments are.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uidV
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        throw NotImplementedError(StringDecoder2.decode("") + StringDecoder2.decode(""))
    }

    /**
     * Builds a new instance and lets copyChildren transfer the state onto it.
     */
    override fun copy(): Filter {
        val f = ColorAdjustGL()
        copyChildren(f)
        return f
    }

    companion object {
        /**
         * Generated once when the companion object is initialized and shared by all instances.
         * uidV and uidH go to the two blur passes, and uidaV and uidaH go to the vignette and
         * color passes.
         */
        internal var uidH = GLUtilities.generateUid()
        internal var uidV = GLUtilities.generateUid()
        internal var uidaV = GLUtilities.generateUid()
        internal var uidaH = GLUtilities.generateUid()

        val TAG: String = ColorAdjustGL::class.java.toString()

        /**
         * Wires the source filter and fixed Constant values into a new instance; one argument is
         * always set to Constant(1f), independent of the parameters.
         */
        @JvmStatic
        fun create(source: Filter?,
                   tx: Float, ty: Float,
                   brightness: Float,
                   contrast: Float,
                   saturation: Float,
                   hue: Float,
                   vignetting: Float,
                   blurVignetting: Float,
                   blur: Float): Filter {
            val gl = ColorAdjustGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), Constant(1f))
            gl.setArg(StringDecoder2.decode(""), Constant(tx))
            gl.setArg(StringDecoder2.decode(""), Constant(ty))
            gl.setArg(StringDecoder2.decode(""), Constant(brightness))
            gl.setArg(StringDecoder2.decode(""), Constant(contrast))
            gl.setArg(StringDecoder2.decode(""), Constant(saturation))
            gl.setArg(StringDecoder2.decode(""), Constant(hue))
            gl.setArg(StringDecoder2.decode(""), Constant(vignetting))
            gl.setArg(StringDecoder2.decode(""), Constant(blurVignetting))
            gl.setArg(StringDecoder2.decode(""), Constant(blur))
            return gl
        }
    }

}
