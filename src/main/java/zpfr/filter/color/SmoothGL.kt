/*
 * Defines a per-pixel GL filter that passes a radius and a second float from the args map to its
 * shader program and logs a sampling step derived from the radius and output height. It samples
 * its first texture with nearest-neighbor filtering, is intensity-blendable and shares one program
 * uid across instances. Both factories set three arguments the same way, with their float
 * parameter second and 20 third.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Log

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class SmoothGL : ImagePerPixelTransformGL() {
  override fun getName() = StringDecoder2.decode("")

  override fun getProgramFileName() = StringDecoder2.decode("")

  override fun isIntensityBlendable() = true

  override fun useNearestNeighborForTex0() = true

  @Throws(EvalException::class)
  override fun completeProgram(
    program: GLFrameBufferWorker.DefaultProgram,
    args: HashMap<String, Value>,
    outWidth: Float,
    outHeight: Float
  ) {
    val fallbackRadius : Float = getFloat(StringDecoder2.decode(""), args, 0.0f)
    // The first lookup's result is the default here, so one argument falls back to the other and
    // then to 0.
    val radius = getFloat(StringDecoder2.decode(""), args, fallbackRadius)
    program.add(StringDecoder2.decode(""), 21, radius)
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 20f))

    // Worked example: outHeight 1000 and radius 20 give pixelStep 0.002, radiusPixels 20*0.01*0.05
    // = 0.01 and radiusInSteps ceil(5)+1 = 6, and these values go only to the debug log.
    val pixelStep = 2.0/outHeight
    val radiusPixels = radius*0.01*(0.5*0.1)
    val radiusInSteps = Math.ceil(radiusPixels/pixelStep)+1
    Log.d(TAG, StringDecoder2.decode("") + pixelStep + StringDecoder2.decode("") + radiusPixels + StringDecoder2.decode("") + radiusInSteps)
  }

  override fun copy(): Filter {
    val copy = SmoothGL()
    copyChildren(copy)
    return copy
  }

  override fun getProgramUid(args: HashMap<String, Value>): Long {
    return uid
  }

  companion object {
    val TAG = SmoothGL::class.java.toString()

    internal var uid: Long = GLUtilities.generateUid()

    @JvmStatic
    fun create(source: Filter?, radius: Float): Filter {
      val f = SmoothGL()
      f.setArg(StringDecoder2.decode(""), source)
      f.setArg(StringDecoder2.decode(""), radius)
      f.setArg(StringDecoder2.decode(""), 20f)
      return f
    }

    @JvmStatic
    fun createWithIntensity(source: Filter?, intensity: Float): Filter {
      val f = SmoothGL()
      f.setArg(StringDecoder2.decode(""), source)
      f.setArg(StringDecoder2.decode(""), intensity)
      f.setArg(StringDecoder2.decode(""), 20f)
      return f
    }
  }
}
