/*
 * Builds the uniforms for a GL per-pixel effect that moves the red, green and blue channels by
 * separate offset-and-scale transforms. One of the two create overloads stores the source and each
 * parameter with setArg. At render time completeProgram reads those args back with defaults. It
 * turns each channel's offset and scale, plus one shared angle, into a transform through
 * ImageTransformGL.getTransform, and adds three transforms and one threshold float to the program.
 * The mode arg decides which transform each channel name receives.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class RGBWaveOffsetGL internal constructor() : ImagePerPixelTransformGL() {

  override fun getName(): String = StringDecoder2.decode("")

  override fun getProgramFileName(): String = StringDecoder2.decode("")

  override fun copy(): Filter {
    val copy = RGBWaveOffsetGL()
    copyChildren(copy)
    return copy
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, zpfr.filter.Value>, outWidth: Float, outHeight: Float) {
    // Any mode other than 1 or 2, including the default 0, falls to the else branch, where each
    // channel gets its own transform.
    val mode = getInt(StringDecoder2.decode(""), args, 0)

    val r_angle = getFloat(StringDecoder2.decode(""), args, 0f)

    val r_x = getFloat("", args, 0f)
    val r_y = getFloat("", args, 0f)
    // Scales default to 1 while offsets and the angle default to 0, so a missing arg leaves that
    // channel with zero offset and unit scale.
    val r_scale = getFloat(StringDecoder2.decode(""), args, 1f)

    val g_x = getFloat("", args, 0f)
    val g_y = getFloat("", args, 0f)
    val g_scale = getFloat(StringDecoder2.decode(""), args, 1f)

    val b_x = getFloat("", args, 0f)
    val b_y = getFloat("", args, 0f)
    val b_scale = getFloat(StringDecoder2.decode(""), args, 1f)

    // All three transforms take r_angle; only offset and scale differ between the channels.
    val r = ImageTransformGL.getTransform(r_x, r_y, r_scale, r_angle)
    val g = ImageTransformGL.getTransform(g_x, g_y, g_scale, r_angle)
    val b = ImageTransformGL.getTransform(b_x, b_y, b_scale, r_angle)

    val blue_name = StringDecoder2.decode("")
    val green_name = StringDecoder2.decode("")
    val red_name = StringDecoder2.decode("")

    when(mode){
      1 -> {
        // Mode 1 shadows the outer g with a transform built from r_angle alone, with zero offset
        // and unit scale.
        val g = ImageTransformGL.getTransform(0f, 0f, 1f, r_angle)
        val angle_r = r_angle.toDouble()
        val dir_x = Math.cos(angle_r).toFloat()
        // (cos a, -sin a) has length 1, which the reflection 2(d·r)d − r below needs in order to
        // keep the mirrored offset the same length as red's.
        val dir_y = -Math.sin(angle_r).toFloat()

        // mirror the red offset across the axis running along the angle
        val projection = r_x * dir_x + r_y * dir_y
        // Example: angle 0 gives dir (1, 0), so red offset (3, 4) has projection 3 and blue
        // becomes (2·3−3, 0−4) = (3, −4). Angle π/2 gives dir about (0, −1), which maps (1, 0) to
        // (−1, 0).
        val interpolation = 2f
        val b_x_ = dir_x * projection * interpolation - r_x
        val b_y_ = interpolation * (dir_y * projection) - r_y

        // The mirrored blue transform uses red's scale, not b_scale.
        val b_over_r = ImageTransformGL.getTransform(b_x_, b_y_, r_scale, r_angle)
        program.add(red_name, 33, r.array)
        program.add(green_name, 33, g.array)
        program.add(blue_name, 33, b_over_r.array)
      }
      2 -> {
        // Mode 2 sends red's transform to all three channel names, so the channels move together
        // and the green and blue args go unread here.
        program.add(red_name, 33, r.array)
        program.add(green_name, 33, r.array)
        program.add(blue_name, 33, r.array)
      }
      else -> {
        program.add(red_name, 33, r.array)
        program.add(green_name, 33, g.array)
        program.add(blue_name, 33, b.array)
      }
    }

    // The threshold defaults to 0 and is added after the channel transforms in every mode.
    val threshold = getFloat(StringDecoder2.decode(""), args, 0f)
    program.add(StringDecoder2.decode(""), 21, threshold)
  }

  /**
   * Returns the companion uid whatever the args, so every instance and every mode reports the same
   * program id.
   */
  override fun getProgramUid(args: HashMap<String, zpfr.filter.Value>): Long = uid

  override fun isIntensityBlendable(): Boolean = true

  companion object {

    /**
     * Generated once when the companion object is initialised and shared by all instances.
     */
    internal var uid = GLUtilities.generateUid()
    val TAG = RGBWaveOffsetGL::class.java.toString()

    /**
     * Creates a RGBWaveOffsetGL Filter from the given parameters.
     *
     * @param source to apply the filter to
     * @return source with the given filter
     */
    @JvmStatic fun create(source: Filter,
                          angle: Float,
                          x1: Float, y1: Float, scale1: Float,
                          x2: Float, y2: Float, scale2: Float,
                          x3: Float, y3: Float, scale3: Float): Filter {

      val filter = RGBWaveOffsetGL()
      // Unlike the overload below, this one stores an Int 0 before the angle, and otherwise sets
      // the args in the same order.
      filter.setArg(StringDecoder2.decode(""), source)
      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0)

      filter.setArg(StringDecoder2.decode(""), angle)
      filter.setArg("", x1)
      filter.setArg("", y1)
      filter.setArg(StringDecoder2.decode(""), scale1)
      filter.setArg("", x2)
      filter.setArg("", y2)
      filter.setArg(StringDecoder2.decode(""), scale2)
      filter.setArg("", x3)
      filter.setArg("", y3)
      filter.setArg(StringDecoder2.decode(""), scale3)

      return filter
    }

    /**
     * Creates a RGBWaveOffsetGL Filter from the given parameters.
     *
     * @param source to apply the filter to
     * @param mode   the mode to use
     * @return source with the given filter
     */
    @JvmStatic fun create(source: Filter,
                          mode: Int,
                          angle: Float,
                          x1: Float, y1: Float, scale1: Float,
                          x2: Float, y2: Float, scale2: Float,
                          x3: Float, y3: Float, scale3: Float): Filter {

      val filter = RGBWaveOffsetGL()
      // Sets the same args in the same order as the overload above, with the caller's mode where
      // that one stores a fixed Int 0.
      filter.setArg(StringDecoder2.decode(""), source)
      filter.setArg(StringDecoder2.decode(""), 0f)

      filter.setArg(StringDecoder2.decode(""), mode)
      filter.setArg(StringDecoder2.decode(""), angle)
      filter.setArg("", x1)
      filter.setArg("", y1)
      filter.setArg(StringDecoder2.decode(""), scale1)
      filter.setArg("", x2)
      filter.setArg("", y2)
      filter.setArg(StringDecoder2.decode(""), scale2)
      filter.setArg("", x3)
      filter.setArg("", y3)
      filter.setArg(StringDecoder2.decode(""), scale3)

      return filter
    }
  }
}
