/*
 * Defines a per-pixel GL filter that hands its shader two floats, three colors and three inverted
 * transform matrices, all read from the args map. create takes three colors and, for each, an x, y
 * and scale, and stores them with the source, intensity and saturation through setArg.
 * completeProgram reads them back in the same three groups. The filter is intensity-blendable, and
 * all instances share one program uid.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class TriColorizeGL : ImagePerPixelTransformGL() {
  override fun getName() = StringDecoder2.decode("")

  override fun getProgramFileName() = StringDecoder2.decode("")

  override fun isIntensityBlendable() = true

  @Throws(EvalException::class)
  override fun completeProgram(
    program: GLFrameBufferWorker.DefaultProgram,
    args: HashMap<String, Value>,
    outWidth: Float,
    outHeight: Float
  ) {
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100.0f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 50.0f))

    // Each of the three colors defaults to 0xFF888888 when absent and goes through colorToFloat4
    // before upload under code 24.
    program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args,  0xFF_888888.toInt())))
    program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args,  0xFF_888888.toInt())))
    program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args,  0xFF_888888.toInt())))

    // Each matrix is built by getTransform from an x, y and scale that default to 0, 0 and 1, with
    // 0 as the fourth argument, and is then inverted. Its array is uploaded under code 33, once
    // per color group.
    program.add(StringDecoder2.decode(""), 33,
      getTransform(getFloat("", args, 0.0f), getFloat("", args, 0.0f), getFloat(StringDecoder2.decode(""), args, 1.0f), 0.0f)
        .inverse().array)
    program.add(StringDecoder2.decode(""), 33,
      getTransform(getFloat("", args, 0.0f), getFloat("", args, 0.0f), getFloat(StringDecoder2.decode(""), args, 1.0f), 0.0f)
        .inverse().array)
    program.add(StringDecoder2.decode(""), 33,
      getTransform(getFloat("", args, 0.0f), getFloat("", args, 0.0f), getFloat(StringDecoder2.decode(""), args, 1.0f), 0.0f)
        .inverse().array)
  }

  override fun copy(): Filter {
    val copy = TriColorizeGL()
    copyChildren(copy)
    return copy
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  companion object {
    val TAG = zpfr.filter.color.RGBFilterDesaturationGL::class.java.toString()

    internal var uid: Long = GLUtilities.generateUid()

    @JvmStatic
    fun create(
      source: Filter?,
      color1: Int,
      color2: Int,
      color3: Int,
      intensity: Float,
      saturation: Float,
      x1: Float,
      y1: Float,
      scale1: Float,
      x2: Float,
      y2: Float,
      scale2: Float,
      x3: Float,
      y3: Float,
      scale3: Float
    ): Filter {
      // Fifteen arguments are set, matching the fifteen parameters one to one: the source,
      // intensity and saturation first, then the colors, then x, y and scale for each group.
      val f = zpfr.filter.color.TriColorizeGL()
      f.setArg(StringDecoder2.decode(""), source)
      f.setArg(StringDecoder2.decode(""), intensity)
      f.setArg(StringDecoder2.decode(""), saturation)
      f.setArg(StringDecoder2.decode(""), color1)
      f.setArg(StringDecoder2.decode(""), color2)
      f.setArg(StringDecoder2.decode(""), color3)
      f.setArg("", x1)
      f.setArg("", y1)
      f.setArg(StringDecoder2.decode(""), scale1)
      f.setArg("", x2)
      f.setArg("", y2)
      f.setArg(StringDecoder2.decode(""), scale2)
      f.setArg("", x3)
      f.setArg("", y3)
      f.setArg(StringDecoder2.decode(""), scale3)
      return f
    }
  }
}
