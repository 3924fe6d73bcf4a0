/*
 * Supplies uniforms to a GL geometry-transform effect that makes a radial interpolation. create
 * stores the source and a fixed set of float args with setArg. completeProgram later reads four
 * args back, using defaults for any that are missing, and adds each one to the program.
 * getProgramUid gives every instance one shared id, and both inverse-model-transform queries
 * answer true.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class RadialInterpolate : ImageGeomTransformGL() {

  override fun getName(): String = StringDecoder2.decode("")

  override fun getProgramFileName(): String = StringDecoder2.decode("")

  override fun copy(): Filter {
    val copy = RadialInterpolate()
    copyChildren(copy)
    return copy
  }

  @Throws(EvalException::class)
  override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
    // The stored angle is shifted by π before upload. An angle of 0 therefore reaches the program
    // as π (about 3.1416), and π reaches it as 2π; the sum is a Double.
    val angle = getFloat(StringDecoder2.decode(""), args, 0f).toDouble()+Math.PI
    program.add(StringDecoder2.decode(""), 21, angle)
    // Defaults for absent args: 50 here, then 1 for each of the next two values.
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 50f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 1f))
    program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 1f))
  }

  /**
   * Returns the same companion uid for any args, so all instances report one program id.
   */
  override fun getProgramUid(args: HashMap<String, zpfr.filter.Value>): Long = uid

  override fun isIntensityBlendable(): Boolean = true

  override fun supplyInverseModelTransform(): Boolean = true

  override fun doInverseModelTransform(): Boolean = true

  companion object {

    /**
     * Created once with the companion object and shared by every RadialInterpolate.
     */
    internal var uid = GLUtilities.generateUid()
    val TAG = RadialInterpolate::class.java.toString()

    /**
     * Creates a custom transform Filter from the given parameters.
     *
     * @param source to apply the filter to
     * @return source with the given filter
     */
    @JvmStatic fun create(source: Filter,
                          count: Float,
                          scale: Float): Filter {

      val filter = RadialInterpolate()
      filter.setArg(StringDecoder2.decode(""), source)

      // Only count and scale come from the caller; every other arg gets a fixed value (33, 1 and
      // several zeros).
      filter.setArg(StringDecoder2.decode(""), 33f)
      filter.setArg(StringDecoder2.decode(""), count)
      filter.setArg(StringDecoder2.decode(""), 1f)
      filter.setArg(StringDecoder2.decode(""), 0f)

      filter.setArg(StringDecoder2.decode(""), 0f)
      filter.setArg(StringDecoder2.decode(""), 0f)

      filter.setArg(StringDecoder2.decode(""), scale)

      filter.setArg(StringDecoder2.decode(""), 0f)

      return filter
    }

  }
}
