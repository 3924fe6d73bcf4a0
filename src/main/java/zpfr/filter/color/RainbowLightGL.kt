/*
 * Defines a geometry-transform GL filter whose completeProgram feeds four float arguments from the
 * args map into the shader program, while create builds an instance with its source, intensity,
 * scale and fixed settings stored through setArg. It reports itself intensity-blendable and asks
 * for the inverse model transform, and every instance returns the same program uid.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.PI

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class RainbowLightGL : ImageGeomTransformGL() {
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
    // Each value is sent under code 21, and getFloat gets 100, 0, 0 and 50 in turn as its third,
    // default argument for when the argument is absent.
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100.0f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 50f))
  }

  override fun copy(): Filter {
    val copy = RainbowLightGL()
    copyChildren(copy)
    return copy
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  companion object {
    val TAG = RainbowLightGL::class.java.toString()

    /**
     * Generated once when the class loads; getProgramUid ignores args and returns it, so all
     * instances share one program id.
     */
    internal var uid: Long = GLUtilities.generateUid()

    @JvmStatic
    fun create(
      source: Filter?,
      intensity: Float,
      scale: Float
    ): Filter {
      val f = RainbowLightGL()
      f.setArg(StringDecoder2.decode(""), source)
      f.setArg(StringDecoder2.decode(""), intensity)
      f.setArg(StringDecoder2.decode(""), 33f)
      f.setArg(StringDecoder2.decode(""), 0f)
      f.setArg(StringDecoder2.decode(""), 2.0 * PI)
      f.setArg(StringDecoder2.decode(""), 0.0f)
      f.setArg(StringDecoder2.decode(""), 0.0f)
      f.setArg(StringDecoder2.decode(""), scale)
      f.setArg(StringDecoder2.decode(""), 0f)
      return f
    }
  }
}
