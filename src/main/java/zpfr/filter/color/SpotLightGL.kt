/*
 * Defines a geometry-transform GL filter that sends three float arguments and one color from the
 * args map to its shader program. create stores the source, intensity, count, color, scale and
 * several fixed values through setArg. The class is intensity-blendable, requests the inverse
 * model transform and uses one program uid for all instances.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class SpotLightGL : ImageGeomTransformGL() {
  override fun getName() = StringDecoder2.decode("")

  override fun getProgramFileName() = StringDecoder2.decode("")

  override fun isIntensityBlendable() = true

  override fun doInverseModelTransform() = true

  @Throws(EvalException::class)
  override fun completeProgram(
    program: GLFrameBufferWorker.DefaultProgram,
    args: HashMap<String, Value>,
    outWidth: Float,
    outHeight: Float
  ) {

    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100.0f))
    // The argument is inverted against 100 before upload: 30 becomes 70, and a missing argument's
    // default of 100 becomes 0.
    program.add(StringDecoder2.decode(""), 21, 100-getFloat(StringDecoder2.decode(""), args, 100.0f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 6f))

    // The ARGB int, defaulting to 0xFFFFFFFF, is turned into four floats by colorToFloat4 and sent
    // under code 24 rather than 21.
    program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args,  0xFF_ffffff.toInt())))
  }

  override fun copy(): Filter {
    val copy = SpotLightGL()
    copyChildren(copy)
    return copy
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  companion object {
    val TAG = SpotLightGL::class.java.toString()

    internal var uid: Long = GLUtilities.generateUid()

    @JvmStatic
    fun create(
      source: Filter?,
      count: Float,
      color: Int,
      intensity: Float,
      scale: Float
    ): Filter {
      val f = SpotLightGL()
      f.setArg(StringDecoder2.decode(""), source)
      f.setArg(StringDecoder2.decode(""), intensity)
      f.setArg(StringDecoder2.decode(""), count)
      f.setArg(StringDecoder2.decode(""), 100f)
      f.setArg(StringDecoder2.decode(""), color)
      f.setArg(StringDecoder2.decode(""), 0f)
      f.setArg(StringDecoder2.decode(""), 0f)
      f.setArg(StringDecoder2.decode(""), scale)
      f.setArg(StringDecoder2.decode(""), 0f)
      return f
    }
  }
}
