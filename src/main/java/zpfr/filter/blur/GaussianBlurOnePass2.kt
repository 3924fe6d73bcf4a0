/*
 * A GL blur filter that overrides eval to build and run its own shader program. It sets the
 * resolution, a model transform, the source texture with its fit transform, the aspect ratio and
 * one float argument, then renders in tiles and post-processes the bitmap. Failures from the run
 * are logged and rethrown, and anything other than cancellation or EvalException becomes a plain
 * EvalException.
 */
package zpfr.filter.blur

import android.graphics.Bitmap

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

import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class GaussianBlurOnePass2 : ImageTransformGL() {

    /**
     * Default tile edge passed to runProgram3; it is halved to 256 while values are still
     * changing.
     */
    val tileSize: Int
        get() = 512

    @Throws(EvalException::class)
    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap {
        var canvas: Bitmap?
        if (LOG) Log.d(TAG, StringDecoder2.decode(""))
        val chrono = if (LOG) Chrono(StringDecoder2.decode("")) else null
        if (LOG) chrono!!.setPrefix(StringDecoder2.decode(""))

        GLFrameBufferWorker.start(evalContext.context)

        // The shader text is supplied through a generator that reads the file named by
        // getProgramFileName whenever its eval is called.
        val dataSource = object : Generator<String> {
            override fun eval(): String? {
                return getProgramStringFromFile(evalContext, getProgramFileName())
            }
        }

        val program = GLFrameBufferWorker.DefaultProgram(dataSource)
        program.setUid(uid)

        // Without a source, both sizes become -1, so w / h gives an aspect ratio of 1 (-1f / -1f)
        // and no texture is added below.
        val iw = if (source != null) source.width else -1
        val ih = if (source != null) source.height else -1

        val w = iw.toFloat()
        val h = ih.toFloat()

        val standartImageAspectRatio = w / h

        val resolution = floatArrayOf(w, h)
        program.add(StringDecoder2.decode(""), 22, resolution)

        val translateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val translateY = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 1.0f)
        val rotateAngle = getFloat(StringDecoder2.decode(""), args, 0f)

        // Built from four args whose defaults are translation 0, scale 1 and rotation 0.
        val transform = ImageTransformGL.getTransform(translateX, translateY, scale, rotateAngle).array
        program.add(StringDecoder2.decode(""), 33, transform)

        if (source != null) {
            val translateXtexture02 = getFloat(StringDecoder2.decode(""), args, 0f)
            val translateYtexture02 = getFloat(StringDecoder2.decode(""), args, 0f)
            val scaletexture02 = getFloat(StringDecoder2.decode(""), args, 1f)
            val rotateAngletexture02 = getFloat(StringDecoder2.decode(""), args, 0f)

            // Both aspect-ratio parameters get the source's own ratio, e.g. 1200 / 800 = 1.5,
            // combined with four texture args defaulting to 0, 0, 1 and 0.
            val tm3x3 = ImageTransformGL.getFitTransform(standartImageAspectRatio, standartImageAspectRatio,
                    translateXtexture02,
                    translateYtexture02,
                    scaletexture02,
                    rotateAngletexture02)

            program.addTexture(0, source, tm3x3.array)
        }

        program.add(StringDecoder2.decode(""), 21, standartImageAspectRatio)

        val dispersion = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, dispersion)

        if (LOG) chrono!!.start(StringDecoder2.decode(""))
        // smaller tiles while a value was changed within the last two seconds
        val actualTileSize = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) tileSize else tileSize / 2
        // Keyed by this instance's hashCode and sized iw x ih; the result is checked for a
        // throwable before its bitmap is used.
        val result = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(hashCode()), program as GLFrameBufferWorker.Program, iw, ih, actualTileSize, GLFrameBufferWorker.RunMode.BITMAP)
        if (LOG) chrono!!.start()

        if (LOG) chrono!!.logAll(TAG)

        if (result.throwable != null) {
            // Cancellation is rethrown as is and is not passed to Crash.logException.
            if (result.throwable is TaskCanceledException) {
                throw result.throwable
            } else {
                Crash.logException(result.throwable)
                // Other failures are logged first, and non-EvalException ones are replaced, so
                // callers only ever see EvalException or cancellation.
                if (result.throwable !is EvalException) {
                    throw EvalException()
                } else {
                    throw result.throwable
                }
            }
        }

        // postProcess receives the rendered bitmap; a null return is reported as EvalException, so
        // eval never returns null.
        canvas = postProcess(task, result.bitmap, args, evalContext)
        if (canvas == null) throw EvalException()
        return canvas
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        throw NotImplementedError(StringDecoder2.decode("") + StringDecoder2.decode(""))
    }

    override fun copy(): Filter {
        val pass = GaussianBlurOnePass2()
        copyChildren(pass)
        return pass
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * This pass reports itself blendable but, unlike the other three blur passes, not
     * intensity-blendable.
     */
    override fun isBlendable(): Boolean
        = true

    override fun isIntensityBlendable(): Boolean
        = false

    companion object {

        internal var uid = GLUtilities.generateUid()

        val TAG = GaussianBlurOnePass::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float): Filter {
            val pass = GaussianBlurOnePass2()
            pass.setArg(StringDecoder2.decode(""), source)
            pass.setArg(StringDecoder2.decode(""), intensity)
            return pass
        }
    }
}
