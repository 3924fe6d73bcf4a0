/*
 * Defines a GL border filter over ImageGeomTransformGL, with code that matches the other border
 * filter apart from its class name. Output geometry is computed by getExternalBorders or
 * getExternalBordersPre, and completeProgram sets the shader program's values. Each side size
 * falls back to a base size, which itself defaults to 5. The companion factories return configured
 * instances, and all instances share one uid.
 */
package zpfr.filter.border

import android.graphics.Color
import android.graphics.RectF

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2.fm

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.PreValue
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class CristalBorderGL : ImageGeomTransformGL() {
    override fun getProgramFileName() = fm("")

    /**
     * The uid is taken from the companion, so every instance and every argument set reports the
     * same program identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    @Throws(EvalException::class)
    override fun getExternalBorders(args: HashMap<String, Value>): RectF {
        // This base size, default 5, stands in for any side argument that is missing.
        val borderPx = Filter.getFloat(fm(""), args, 5f)

        // Multiplying by 0.0025 turns the default 5 into 0.0125. The sides are read left, right,
        // top, bottom, but RectF's constructor order is (left, top, right, bottom).
        val left = Filter.getFloat(fm(""), args, borderPx) * 0.0025f
        val right = Filter.getFloat(fm(""), args, borderPx) * 0.0025f
        val top = Filter.getFloat(fm(""), args, borderPx) * 0.0025f
        val bottom = Filter.getFloat(fm(""), args, borderPx) * 0.0025f
        return RectF(left, top, right, bottom)
    }

    /**
     * Uses the same fallback chain and 0.0025 scale as getExternalBorders, but reads PreValue
     * arguments.
     */
    override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF? {
        val borderPx = Filter.getFloatPreValue(fm(""), args, 5f)

        val left = Filter.getFloatPreValue(fm(""), args, borderPx) * 0.0025f
        val right = Filter.getFloatPreValue(fm(""), args, borderPx) * 0.0025f
        val top = Filter.getFloatPreValue(fm(""), args, borderPx) * 0.0025f
        val bottom = Filter.getFloatPreValue(fm(""), args, borderPx) * 0.0025f
        return RectF(left, top, right, bottom)
    }

    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float) {
        // The color argument defaults to Color.BLACK and becomes four floats, added ahead of the
        // sizes.
        program.add(fm(""), 24, Filter.getInt(fm(""), args, Color.BLACK).colorToFloat4())
        val borderPx = Filter.getFloat(fm(""), args, 5f)
        val leftPixels = Filter.getFloat(fm(""), args, borderPx)
        // These sizes use a 1/100 factor instead of 0.0025, so a size of 5 reaches the program as
        // 0.05.
        program.add(fm(""), 21, 1f / 100f * leftPixels)
        val rightPixels = Filter.getFloat(fm(""), args, borderPx)
        program.add(fm(""), 21, 1f / 100f * rightPixels)
        val topPixels = Filter.getFloat(fm(""), args, borderPx)
        program.add(fm(""), 21, 1f / 100f * topPixels)
        val bottomPixels = Filter.getFloat(fm(""), args, borderPx)
        program.add(fm(""), 21, 1f / 100f * bottomPixels)
        // The last value takes the base size as its default and is added unscaled.
        program.add(fm(""), 21, Filter.getFloat(fm(""), args, borderPx))
    }

    /**
     * Returns true if the superclass does, or if argScale equals one key and argPosition equals
     * either of two keys.
     */
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale, argPosition) ||
                fm("") == argScale && (fm("") == argPosition || fm("") == argPosition)
    }

    override fun isIntensityBlendable() = true

    override fun getName() = fm("")

    override fun copy(): Filter {
        // Since there are no instance fields, creating a new object and calling copyChildren
        // completes the copy.
        val result = CristalBorderGL()
        copyChildren(result)
        return result
    }

    companion object {
        /**
         * It is assigned once at companion initialisation and shared by every instance, but as a
         * var it can be reassigned.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = CristalBorderGL::class.java.toString()

        /**
         * Sets ten arguments: the source, the color, six constants, the thickness, and a trailing
         * zero.
         */
        fun create(source: Filter, color: Int, thickness: Float): Filter {
            return CristalBorderGL().also {
                it.setArg(fm(""), source)
                it.setArg(fm(""), color)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 1f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 50f)
                it.setArg(fm(""), thickness)
                it.setArg(fm(""), 0f)
            }
        }

        /**
         * Matches create except that it sets thirteen arguments, with left, right, top and bottom
         * given separately instead of one thickness.
         */
        fun createUneven(source: Filter, color: Int, left: Float, right: Float,
                top: Float, bottom: Float): Filter {
            return CristalBorderGL().also {
                it.setArg(fm(""), source)
                it.setArg(fm(""), color)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 1f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 0f)
                it.setArg(fm(""), 50f)
                it.setArg(fm(""), left)
                it.setArg(fm(""), right)
                it.setArg(fm(""), top)
                it.setArg(fm(""), bottom)
                it.setArg(fm(""), 0f)
            }
        }
    }


}
