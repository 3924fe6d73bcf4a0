/*
 * Builds a GL border filter that draws a colored border around a source image, with per-side
 * widths and extra scalar controls. The companion factories store values under decoded keys.
 * completeProgram reads them back, scales four side widths, passes one more width unscaled,
 * inverts a percentage and adds fixed values. getExternalBorders and getExternalBordersPre repeat
 * the side-width computation for evaluated and pre-evaluated arguments, so they must stay in step
 * with completeProgram.
 */
package zpfr.filter.border

import android.graphics.RectF

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.colorToFloat4
import zpfr.filter.PreValue
import zpfr.filter.Value

class DotBorderGL : ImageGeomTransformGL() {
    companion object {
        val TAG: String = DotBorderGL::class.java.toString()
        /**
         * Generated once for the class and returned by getProgramUid for every instance, whatever
         * the arguments.
         */
        internal var uid =  GLUtilities.generateUid()

        /**
         * Uniform variant. The single thickness serves as the fallback for each side key that
         * completeProgram and the border getters read.
         */
        fun create(source: Filter, color: Int, thickness: Float): Filter {
            val filter = DotBorderGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""),color)
            filter.setArg(StringDecoder2.decode(""),0f)
            filter.setArg(StringDecoder2.decode(""),0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 50f)
            filter.setArg(StringDecoder2.decode(""), thickness)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 80f)

            return filter
        }

        /**
         * Per-side variant. Left, right, top and bottom are written after the shared settings, and
         * the trailing 0 and 80 match create.
         */
        fun createUneven(source: Filter, color: Int, left: Float, right: Float, top: Float, bottom: Float): Filter {
            val filter = DotBorderGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""),color)
            filter.setArg(StringDecoder2.decode(""),0f)
            filter.setArg(StringDecoder2.decode(""),0f)
            filter.setArg(StringDecoder2.decode(""), 1f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 50f)
            filter.setArg(StringDecoder2.decode(""), left)
            filter.setArg(StringDecoder2.decode(""), right)
            filter.setArg(StringDecoder2.decode(""), top)
            filter.setArg(StringDecoder2.decode(""), bottom)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 80f)

            return filter
        }
    }

    /**
     * No instance fields exist, so copyChildren on a fresh instance carries all of the state.
     */
    override fun copy(): Filter {
        val copied = DotBorderGL()
        copyChildren(copied)
        return copied
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * args is ignored, so every argument set maps to the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // border color
        val color = getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt())
        program.add(StringDecoder2.decode(""), 24, color.colorToFloat4())
        // each side falls back to the common width
        val sizeNorm = 20f / 8000f
        val width = getFloat(StringDecoder2.decode(""), args, 5f)
        var size = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        program.add(StringDecoder2.decode(""), 21, size)
        size = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        program.add(StringDecoder2.decode(""), 21, size)
        size = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        program.add(StringDecoder2.decode(""), 21, size)
        size = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        program.add(StringDecoder2.decode(""), 21, size)
        // One more value is read with the common width as fallback and passed unscaled. A width of
        // 40 goes through as 40, not 0.1.
        size = getFloat(StringDecoder2.decode(""), args, width)
        program.add(StringDecoder2.decode(""), 21, size)
        // percentage passed inverted
        val inverted = 100.toDouble() - getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, inverted)
        // A fixed pair of 1s and a fixed 0 follow, independent of args.
        program.add(StringDecoder2.decode(""), 22, floatArrayOf(1f, 1f))
        program.add(StringDecoder2.decode(""), 21, 0f)
    }

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        // Mirrors completeProgram's fallback and scaling. RectF takes left, top, right, bottom, so
        // the reads in order 1, 3, 2, 4 become left, top, right and bottom.
        val sizeNorm = 20f / 8000f
        val width = getFloat(StringDecoder2.decode(""), args, 5f)
        val size1 = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        val size2 = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        val size3 = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        val size4 = getFloat(StringDecoder2.decode(""), args, width) * sizeNorm
        return RectF(size1, size3, size2, size4)
    }

    /**
     * Same sizes as getExternalBorders, read through getFloatPreValue from pre-evaluated
     * arguments.
     */
    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF {
        val sizeNorm = 20f / 8000f
        val width = getFloatPreValue(StringDecoder2.decode(""), args, 5f)
        val size1 = getFloatPreValue(StringDecoder2.decode(""), args, width) * sizeNorm
        val size2 = getFloatPreValue(StringDecoder2.decode(""), args, width) * sizeNorm
        val size3 = getFloatPreValue(StringDecoder2.decode(""), args, width) * sizeNorm
        val size4 = getFloatPreValue(StringDecoder2.decode(""), args, width) * sizeNorm
        return RectF(size1, size3, size2, size4)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    /**
     * True when the parent links the pair, or when argScale equals one decoded key and argPosition
     * equals either of two others.
     */
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale,argPosition) || (StringDecoder2.decode("") == argScale && (StringDecoder2.decode("") == argPosition || StringDecoder2.decode("") == argPosition))
    }
}
