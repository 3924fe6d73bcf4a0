/*
 * Base for image transforms that run a GL shader program. Subclasses supply the program source (by
 * default a raw resource named by getProgramFileName), a program uid and uniform setup through
 * completeProgram. Before evaluation, preEval works out the output bitmap size from a forced
 * aspect ratio, the input size and optional external borders, and attaches a time estimate. A
 * MultiPassHandler counts passes: by default only pass 0 is ready, and endPass moves it on, so one
 * pass runs. Companion helpers build 3x3 matrices for translate, scale and rotate, and for fitting
 * the input into the output's aspect ratio and borders.
 */
package zpfr.filter

import android.graphics.RectF
import android.renderscript.Matrix3f
import android.renderscript.Matrix4f

import zenderex.Bitmaps
import zenderex.Dimensions
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.TypedFunction1

import java.io.IOException
import java.util.HashMap

import kotlin.jvm.JvmStatic

import sbzr.Task

import unnamed.StringDecoder2.decode

import zpfr.filter.type.Bitmap
import zpfr.filter.type.Type

public abstract class ImageTransformGL : ImageTransform() {

    internal open var LOG = false

    open fun getProgramFileName(): String {
        return ""
    }

    /**
     * Resolves fileName to a raw resource id in the app package and reads it through GLUtilities.
     * An IOException becomes an unchecked RuntimeException carrying the transform name. An unknown
     * name gives id 0, which openRawResource rejects with Resources.NotFoundException, outside the
     * catch.
     */
    fun getProgramStringFromFile(evalContext: EvalContext, fileName: String): String {
        val ims = evalContext.context.getResources().openRawResource(
                evalContext.context.getResources().getIdentifier(fileName, decode(""), evalContext.context.getPackageName()))
        try {
            return GLUtilities.getCodeFromInputStream(ims, evalContext)
        } catch (e: IOException) {
            throw RuntimeException(decode("") + name)
        }

    }

    open fun getDefaultIntensity(): Float {
        return 50f
    }

    /**
     * The JvmName avoids a JVM signature clash between this property's getter and
     * getDefaultIntensity().
     */
    val defaultIntensity: Float
        @JvmName("defaultIntensityValue") get() = getDefaultIntensity()

    @Throws(EvalException::class)
    open fun getExternalBorders(args: HashMap<String, Value>): RectF? {
        return null
    }

    /**
     * Variant used by preEval, which only has pre-values. It must agree with getExternalBorders,
     * or the size computed up front will not match the borders actually drawn.
     */
    open fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF? {
        return null
    }

    @Throws(EvalException::class)
    open fun postProcess(task: Task?, outBitmap: android.graphics.Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext): android.graphics.Bitmap? {
        return outBitmap
    }

    /**
     * Hook before rendering; the default returns the bitmap unchanged.
     */
    open fun preProcess(task: Task?, outBitmap: android.graphics.Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext): android.graphics.Bitmap? {
        return outBitmap
    }

    @Throws(EvalException::class)
    abstract fun completeProgram(defaultProgram: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, w: Float, h: Float)

    @Throws(EvalException::class)
    abstract fun getProgramUid(args: HashMap<String, Value>): Long


    /**
     * Delegates to the pass handler, so a multi-pass subclass can return a different program for
     * each pass.
     */
    open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext, passHandler: MultiPassHandler): String {
        return passHandler.getProgramString(args, evalContext)
    }

    open fun getPassHandler(): MultiPassHandler {
        return MultiPassHandler()
    }

    /**
     * Inner so that it can reach the enclosing transform's program file name and uid. The pass
     * counter starts at 0 and is never reset here, so a new handler is needed for each run.
     */
    open inner class MultiPassHandler {

        var pass = 0

        @Throws(EvalException::class)
        open fun passReady(args: HashMap<String, Value>): Boolean {
            // In the default single-pass case this is true only before the first endPass.
            return pass == 0
        }

        open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
            return getProgramStringFromFile(evalContext, getProgramFileName())
        }

        /**
         * Callers must call this after each pass, or passReady keeps reporting the same pass.
         */
        open fun endPass(args: HashMap<String, Value>) {
            pass++
        }

        @Throws(EvalException::class)
        open fun getProgramUid(args: HashMap<String, Value>): Long {
            return this@ImageTransformGL.getProgramUid(args)
        }

    }

    companion object {

        /**
         * Runs once, when the class is initialised, so these GLUtilities includes are registered
         * before any program of a subclass is loaded.
         */
        init {
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))

            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude1)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude2)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude3)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude4)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude5)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude6)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLSource7)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLSource8)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLSource9)
            GLUtilities.addInclude(decode(""), imaging.filter.ImageTransformGLInclude10)

            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))
            GLUtilities.addInclude(decode(""), decode(""))

        }

        /**
         * Extension alias; the JvmName keeps its JVM signature from clashing with the static
         * inverse(Matrix3f) below.
         */
        @JvmName("inverseOf")
        fun Matrix3f.inverse(): Matrix3f = inverse(this)

        @JvmStatic
        fun inverse(m: Matrix3f): Matrix3f {
            val m2 = Matrix4f()
            for (x in 0..2)
                for (y in 0..2)
                    m2.set(y, x, m.get(y, x))
            m2.inverse()
            val r = Matrix3f()
            for (x in 0..2)
                for (y in 0..2)
                    r.set(y, x, m2.get(y, x))
            return r
        }

        @JvmStatic
        fun getTransformTranslateLast(tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            val m1 = Matrix3f()

            return applyTransformTranslateLast(m1, tx, ty, scale, angle)


        }


        @JvmStatic
        fun getTransform(tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            val m1 = Matrix3f()
            return applyTransform(m1, tx, ty, scale, angle)
        }

        @JvmStatic
        fun applyTransform(m1: Matrix3f, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            m1.translate(tx, ty)

            m1.scale(scale, scale)

            // Angle 0 skips the rotation. Otherwise, for example, PI/2 radians becomes 90 degrees.
            if (angle != 0f) {
                // angle is in radians, rotate expects degrees
                m1.rotate(angle * 180 / Math.PI.toFloat())
            }

            return m1
        }

        @JvmStatic
        fun applyTransformTranslateLast(m1: Matrix3f, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            m1.scale(scale, scale)

            if (angle != 0f) {
                m1.rotate(angle * 180 / Math.PI.toFloat())
            }

            m1.translate(tx, ty)


            return m1
        }


        @JvmStatic
        fun applyFit(m0: Matrix3f, inRatio: Float, outRatio: Float): Matrix3f {
            m0.scale(0.5f / inRatio, 0.5f)
            m0.translate(inRatio, 1f)

            run {
                val scale = Math.min(1f, inRatio / outRatio)

                m0.scale(scale, scale)
            }

            return m0
        }


        @JvmStatic
        fun getFitTransform(inRatio: Float, outRatio: Float, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            var m0 = Matrix3f()
            m0 = applyFit(m0, inRatio, outRatio)
            return applyTransform(m0, tx, ty, scale, angle)
        }

        @JvmStatic
        fun getFitAndBorderTransform(inRatio: Float, outInternalRatio: Float, externalBorders: RectF?, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            var m0 = Matrix3f()
            m0 = applyFit(m0, inRatio, outInternalRatio)
            if (externalBorders != null) {
                var off = 1 / (1 - (externalBorders.top + externalBorders.bottom))
                off = Math.min(off, (outInternalRatio + (externalBorders.left + externalBorders.right) * off) / outInternalRatio)
                m0 = applyTransform(m0, -externalBorders.left + externalBorders.right, -externalBorders.bottom + externalBorders.top, off, 0f)
            }
            return applyTransform(m0, tx, ty, scale, angle)

        }
    }

    /**
     * With no previous task the input is taken as a bitmap of unknown size. The result type is
     * always replaced by a Bitmap of the computed size.
     */
    override fun preEval(args: HashMap<String, PreValue>, evalContext: EvalContext): PreValue {
        val prevTask = args.get(decode(""))

        var type: Type = Bitmap.INSTANCE
        if (prevTask != null) {
            type = getResultType(prevTask.type)
        }

        val model = computationTimeModel
        val hardWidth = Filter.getFloatPreValue(decode(""), args, -1f).toInt()
        val hardHeight = Filter.getFloatPreValue(decode(""), args, -1f).toInt()

        var inputWidth = -1
        var inputHeight = -1

        // The input size is known only when both width and height are set. Otherwise both stay -1,
        // and getOutputDimensions uses its fallback.
        if (type is Bitmap && type.width != null && type.height != null) {
            inputWidth = type.width!!
            inputHeight = type.height!!
        }


        val aspectRatio = getAspectRatio(Filter.getFloatPreValue(decode(""), args, -1f), inputWidth.toFloat(), inputHeight.toFloat(), getExternalBordersPre(args))
        var dim = getOutputDimensions(hardWidth, hardHeight, inputWidth, inputHeight, evalContext.maxBitmapSize, aspectRatio)
        type = Bitmap(dim.width, dim.height)

        // The time estimate is capped at maxBitmapSize pixels, even if the computed dimensions
        // were larger.
        val time = model.getComputationTimeEstimate(Math.min(dim.width * dim.height, evalContext.maxBitmapSize))


        return PreValue(null, null, type, time)
    }

    override fun getOutputSize(w: Int, h: Int, maxPixelCount: Int, args: HashMap<String, PreValue>): Dimensions {
        // Without the aspect argument the input's w/h is used.
        return getOutputDimensions(w, h, maxPixelCount, Filter.getFloatPreValue(decode(""), args, w * 1f / h))
    }

    open fun getOutputDimensions(w: Int, h: Int, maxPixelCount: Int, aspectRatio: Float): Dimensions {

        // A maxPixelCount of 0 keeps the input pixel count as the budget.
        return Bitmaps.getDimensionsWithMaxLength(aspectRatio, if (maxPixelCount == 0) w * h else maxPixelCount, GLFrameBufferWorker.maxTextureSize)

    }

    /**
     * Positive hard sizes win. With a known input, for example 4000x3000 with no forced ratio and
     * maxPixelCount 0, the ratio is 1.333 and the budget is 12,000,000 pixels, also bounded by
     * maxTextureSize. Otherwise the ratio is 1 when none is forced, and the budget is 1048576
     * pixels when none is positive.
     */
    open fun getOutputDimensions(hardWidth: Int, hardHeight: Int, w: Int, h: Int, maxPixelCount: Int, aspectRatio: Float): Dimensions {
        if (hardWidth > 0 && hardHeight > 0)
            return Bitmaps.getDimensions(hardWidth, hardHeight, -1, -1, maxPixelCount)
        else if (w > 0 && h > 0)
            return Bitmaps.getDimensionsWithMaxLength(if (aspectRatio < 0) w * 1f / h else aspectRatio, if (maxPixelCount == 0) w * h else maxPixelCount, GLFrameBufferWorker.maxTextureSize)
        else
            return Bitmaps.getDimensions(if (aspectRatio < 0) 1f else aspectRatio, if (maxPixelCount <= 0) 1048576 else maxPixelCount)
    }

    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        // True only for three fixed scale arguments, each paired with two position arguments.
        return (decode("") == argScale && (decode("") == argPosition || decode("") == argPosition)
                || decode("") == argScale && (decode("") == argPosition || decode("") == argPosition)
                || decode("") == argScale && (decode("") == argPosition || decode("") == argPosition))
    }

    /**
     * Example: 100x80 content with top+bottom 0.2 grows height to 100, and left+right 0.1 add
     * 0.1*100 to width, giving 110/100 = 1.1. A zero height returns -1, which the dimension code
     * treats as no ratio.
     */
    fun getAspectRatio(forcedAspectRatio: Float, width: Float, height: Float, externalBorders: RectF?): Float {
        if (forcedAspectRatio > 0) {
            return forcedAspectRatio
        } else {
            var height = height
            var width = width
            if (externalBorders != null) {
                // grow the size so that the external borders fit around the content
                height /= 1 - (externalBorders.top + externalBorders.bottom)
                width += (externalBorders.left + externalBorders.right) * height
            }

            return if (height == 0f) -1f else width / height
        }


    }

    /**
     * Inverse of getAspectRatio: with the borders above, 110x100 gives (110-10)/(100*0.8) = 1.25,
     * the content's 100/80.
     */
    fun getInternalAspectRatio(width: Float, height: Float, externalBorders: RectF?): Float {

        var ret = width / height
        if (externalBorders != null) {

            ret = ((width - (externalBorders.left + externalBorders.right) * height)) / (height * (1 - (externalBorders.top + externalBorders.bottom)))

        }
        return ret
    }

    /**
     * GL transforms report themselves as blendable unless a subclass overrides this.
     */
    override fun isBlendable(): Boolean {
        return true
    }
}
