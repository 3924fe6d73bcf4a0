/*
 * Blurs a bitmap in two GL passes that eval runs itself. The first program renders the source into
 * an in-memory texture. The second samples that texture and renders a bitmap, which postProcess
 * then finishes. Both programs get the same size, geometry transform, aspect ratio and intensity
 * values and are run in tiles by GLFrameBufferWorker.runProgram3. Each result is checked for a
 * throwable before going on: cancellation passes through unchanged, and any other failure is
 * logged and surfaced as an EvalException.
 */
package zpfr.filter.blur

import android.graphics.Bitmap

import zenderex.Chrono
import zenderex.Crash
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Generator
import zenderex.Log

import cyberen.FluidSelector

import sbzr.Task
import sbzr.TaskCanceledException

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class GaussianBlurTwoPass2 : ImageTransformGL() {

    companion object {
        /**
         * uidV tags the first-pass program and is what getProgramUid returns; uidH tags the second
         * pass.
         */
        internal var uidH : Long = GLUtilities.generateUid()
        internal var uidV : Long = GLUtilities.generateUid()

        val TAG = GaussianBlurOnePass::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val f = GaussianBlurTwoPass2()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), intensity)
            return f
        }
    }

    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun isBlendable(): Boolean
        = true

    override fun isIntensityBlendable(): Boolean
        = false

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uidV
    }

    /**
     * Tile edge handed to runProgram3; eval halves it while values are changing, so 512 becomes
     * 256.
     */
    open val tileSize: Int
        get() = 512

    @Throws(EvalException::class)
    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap {

        if (LOG) Log.d(TAG, StringDecoder2.decode(""))
        val chrono: Chrono? = if (LOG) Chrono(StringDecoder2.decode("")) else null
        if (LOG) chrono!!.setPrefix(StringDecoder2.decode(""))

        // Called once, before either program is built or run.
        GLFrameBufferWorker.start(evalContext.context)

        // first pass renders into a texture
        val p = GLFrameBufferWorker.DefaultProgram(
                object : Generator<String> {
                    override fun eval(): String {
                        return getProgramStringFromFile(evalContext, StringDecoder2.decode(""))
                    }
                })

        p.uid = uidV

        val width = source?.width ?: -1
        val height = source?.height ?: -1
        val inWidth = width.toFloat()
        val inHeight = height.toFloat()
        // Width over height: for example, 1920 by 1080 gives about 1.78. Both passes use it for
        // the fit transform and also receive it as a separate value.
        val ratio = inWidth / inHeight

        p.add(StringDecoder2.decode(""), 22, floatArrayOf(inWidth, inHeight))

        // get geom
        val tsX = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val tsY = getFloat(StringDecoder2.decode(""), args, 0.0f)
        val tsSc = getFloat(StringDecoder2.decode(""), args, 1.0f)
        val tsRa = getFloat(StringDecoder2.decode(""), args, 0.0f)
        // This transform's array is added to the second program as well, so both passes share one
        // geometry.
        val transformer = ImageTransformGL.getTransform(tsX, tsY, tsSc, tsRa)

        p.add(StringDecoder2.decode(""), 33, transformer.array)

        // Only the first pass samples the source bitmap; with a null source, no texture is added
        // here.
        if (source != null) {
            val texFitOfsX = getFloat(StringDecoder2.decode(""), args, 0.0f)
            val texFitOfsY = getFloat(StringDecoder2.decode(""), args, 0.0f)
            val texFitScale = getFloat(StringDecoder2.decode(""), args, 1.0f)
            val texFitRotation = getFloat(StringDecoder2.decode(""), args, 0.0f)
            val texFitTransformer = getFitTransform(ratio, ratio, texFitOfsX, texFitOfsY, texFitScale, texFitRotation)
            p.addTexture(0, source, texFitTransformer.array)
        }

        p.add(StringDecoder2.decode(""), 21, ratio)

        val intensity = getFloat(StringDecoder2.decode(""), args, 0.0f)
        p.add(StringDecoder2.decode(""), 21, intensity)

        if (LOG) chrono!!.start(StringDecoder2.decode(""))

        // smaller tiles while a value is still being changed
        val tileSize = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) this.tileSize else this.tileSize / 2

        val mode = GLFrameBufferWorker.RunMode.TEXTURE
        // TEXTURE mode leaves the result on the GPU, so the second pass can read it by texId. Both
        // runs are keyed by this instance's hash code.
        val tmp = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), p, width, height, tileSize, mode)

        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)

        // Cancellation is rethrown as is, without logging. Other failures are logged, then
        // rethrown if already an EvalException, or else replaced by a new one.
        if (tmp.throwable != null) {
            if (tmp.throwable is TaskCanceledException) {
                throw tmp.throwable as TaskCanceledException
            }

            Crash.logException(tmp.throwable)

            if (tmp.throwable !is EvalException) {
                throw EvalException()
            } else {
                throw tmp.throwable as EvalException
            }
        }

        val texId = tmp.texId
        val fboId = tmp.fboId

        // second pass reads the first pass's texture and renders to a bitmap
        val h = GLFrameBufferWorker.DefaultProgram(
                object : Generator<String> {
                    override fun eval(): String {
                        return getProgramStringFromFile(evalContext, StringDecoder2.decode(""))
                    }
                })

        h.uid = uidH

        h.add(StringDecoder2.decode(""), 22, floatArrayOf(inWidth, inHeight))
        h.add(StringDecoder2.decode(""), 33, transformer.array)
        val texFitTransformer = getFitTransform(ratio, ratio, getFloat(StringDecoder2.decode(""), args, 0.0f), getFloat(StringDecoder2.decode(""), args, 0.0f), getFloat(StringDecoder2.decode(""), args, 1.0f), getFloat(StringDecoder2.decode(""), args, 0.0f))
        // Texture 0 of the second pass is the first pass's output, passed by id with the input
        // width and height, so the source bitmap is not uploaded again.
        h.addInMemTexture(0, texId, texFitTransformer.array, width, height)

        h.add(StringDecoder2.decode(""), 21, ratio)
        h.add(StringDecoder2.decode(""), 21, intensity)

        if (LOG) chrono!!.start(StringDecoder2.decode(""))

        // Uses the same key and tile size as the first run; BITMAP mode makes ret carry the
        // rendered image.
        val ret = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), h, width, height, tileSize, GLFrameBufferWorker.RunMode.BITMAP)

        if (mode == GLFrameBufferWorker.RunMode.FBO) {
            GLFrameBufferWorker.readUnlock(fboId)
        }

        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)

        // Handled the same way as a failure of the first pass.
        if (ret.throwable != null) {
            if (ret.throwable is TaskCanceledException) {
                throw ret.throwable as TaskCanceledException
            }

            Crash.logException(ret.throwable)

            if (ret.throwable !is EvalException) {
                throw EvalException()
            } else {
                throw ret.throwable as EvalException
            }
        }

        // A null from postProcess becomes an EvalException, so eval never returns null.
        val bmp = postProcess(task, ret.bitmap, args, evalContext) ?: throw EvalException()

        return bmp
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        throw NotImplementedError(StringDecoder2.decode("") + StringDecoder2.decode(""))
    }

    override fun copy(): Filter {
        // The copy receives only what copyChildren transfers onto the new instance.
        val ret = GaussianBlurTwoPass2()
        copyChildren(ret)
        return ret
    }
}
