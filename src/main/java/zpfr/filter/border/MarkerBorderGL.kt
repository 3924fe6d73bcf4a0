/*
 * Builds a GL filter that draws a colored band around its source image and also passes the GL
 * program several tuning values. completeProgram converts the color, four side sizes and further
 * arguments into typed program values, scaling each side by 0.01. getExternalBorders and
 * getExternalBordersPre read the same side arguments but scale them by 0.0025 to build the RectF
 * they return. The companion factories set the arguments those methods read, including fixed
 * values such as 30, 0.5 and 50.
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
import zpfr.filter.PreValue
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class MarkerBorderGL : ImageGeomTransformGL() {
  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
    // The default color int is -16777216 (0xFF000000); colorToFloat4 turns it into four floats.
    val color: Int = Filter.Companion.getInt(StringDecoder2.decode(""), args, -16777216)
    program.add(StringDecoder2.decode(""),
        24,
        colorToFloat4(color))
    // Each side falls back to this thickness, which defaults to 5, and is scaled by 0.01 here. The
    // default therefore gives 0.05 per side, while the RectF methods turn the same input into
    // 0.0125.
    val absoluteThickness: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, 5f)
    val left: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.01f
    program.add(StringDecoder2.decode(""), 21, left)
    val right: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.01f
    program.add(StringDecoder2.decode(""), 21, right)
    val top: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.01f
    program.add(StringDecoder2.decode(""), 21, top)
    val bottom: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.01f
    program.add(StringDecoder2.decode(""), 21, bottom)
    // This value reads its own argument, but its fallback is the unscaled shared thickness, so
    // with nothing set it is 5.
    val whiteSolidity: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness)
    program.add(StringDecoder2.decode(""), 21, whiteSolidity)
    // The argument is subtracted from 100: the default of 100 becomes 0, and an argument of 30
    // becomes 70. The Double result goes to the program as is.
    val density: Double = 100.0 - Filter.Companion.getFloat(StringDecoder2.decode(""), args, 100f)
    program.add(StringDecoder2.decode(""), 21, density)
    // A fixed pair of two floats, 1 and 0.01, sent regardless of the arguments.
    program.add(StringDecoder2.decode(""), 22, floatArrayOf(1f, 0.01f))
    // A constant 0.2, never read from args.
    val points: Float = 0.2f
    program.add(StringDecoder2.decode(""), 21, points)
  }

  @Throws(EvalException::class)
  override fun getExternalBorders(args: HashMap<String, Value>): RectF? {
    // Uses 0.0025 rather than the 0.01 of completeProgram, so a thickness of 5 reports 0.0125 per
    // side here.
    val absoluteThickness: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, 5f)
    val left: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val right: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val top: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val bottom: Float = Filter.Companion.getFloat(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    // RectF takes left, top, right, bottom, so the arguments go in that order.
    return RectF(left, top, right, bottom)
  }

  override fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF? {
    // Same arithmetic as getExternalBorders, applied to PreValue arguments through
    // getFloatPreValue.
    val absoluteThickness: Float = Filter.Companion.getFloatPreValue(StringDecoder2.decode(""), args, 5f)
    val left: Float = Filter.Companion.getFloatPreValue(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val right: Float = Filter.Companion.getFloatPreValue(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val top: Float = Filter.Companion.getFloatPreValue(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    val bottom: Float = Filter.Companion.getFloatPreValue(StringDecoder2.decode(""), args, absoluteThickness) * 0.0025f
    return RectF(left, top, right, bottom)
  }

  override fun copy(): Filter {
    // No fields of its own, so copyChildren on a fresh instance completes the copy.
    val copy: MarkerBorderGL = MarkerBorderGL()
    copyChildren(copy)
    return copy
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    // Every instance returns the same class-wide uid, whatever args holds.
    return MarkerBorderGL.Companion.uid
  }

  override fun getName(): String
    {
      return StringDecoder2.decode("")
    }
  override fun getProgramFileName(): String
    {
      return StringDecoder2.decode("")
    }

  override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
    // True when the parent already links the pair, or when argScale matches one fixed name and
    // argPosition matches either of two others.
    return (super.isGeometricallyLinked(argScale, argPosition)
        || StringDecoder2.decode("") == argScale
        && (StringDecoder2.decode("") == argPosition
        || StringDecoder2.decode("") == argPosition))
  }

  override fun isIntensityBlendable(): Boolean
    {
      return true
    }

  companion object {
    val TAG: String = MarkerBorderGL::class.java.toString()
    internal var uid: Long = GLUtilities.generateUid()
    /**
     * Sets twelve args: the source, the color, the fixed values 0, 0, 1, 0, 0, 30 and 0.5, the
     * thickness, then 0 and 50.
     */
    fun create(source: Filter?, color: Int, thickness: Float): Filter? {
      val filter: MarkerBorderGL = MarkerBorderGL()
      filter.setArg(StringDecoder2.decode(""), source)
      filter.setArg(StringDecoder2.decode(""), color)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 1f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 30f)
      filter.setArg(StringDecoder2.decode(""), 0.5f)
      filter.setArg(StringDecoder2.decode(""), thickness)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 50f)
      return filter
    }

    /**
     * Sets the same leading nine args as create, then the four sizes in the order left, right,
     * top, bottom in place of the single thickness, then the same trailing 0 and 50, fifteen in
     * all.
     */
    fun createUneven(source: Filter?, color: Int, left: Float, right: Float, top: Float, bottom: Float): Filter? {
      val filter: MarkerBorderGL = MarkerBorderGL()
      filter.setArg(StringDecoder2.decode(""), source)
      filter.setArg(StringDecoder2.decode(""), color)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 1f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 30f)
      filter.setArg(StringDecoder2.decode(""), 0.5f)
      filter.setArg(StringDecoder2.decode(""), left)
      filter.setArg(StringDecoder2.decode(""), right)
      filter.setArg(StringDecoder2.decode(""), top)
      filter.setArg(StringDecoder2.decode(""), bottom)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 50f)
      return filter
    }
  }
}
