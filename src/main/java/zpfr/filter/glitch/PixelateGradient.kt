/*
 * Configures a GL filter with a single float derived from a scale argument. completeProgram raises
 * 1.05 to the power of scale (default 100) and adds the result to the program. create sets the
 * source, three zeros, scale and a trailing 0.0, then calls initLocusFields.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class PixelateGradient : ImageGeomTransformGL()
{
	override fun getName() = StringDecoder2.decode("")

	override fun getProgramFileName() = StringDecoder2.decode("")

	override fun getProgramUid(args: HashMap<String, Value>) = uid

	override fun copy(): Filter
	{
		val temp = PixelateGradient()
		copyChildren(temp)
		return temp
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		var scale = getFloat(StringDecoder2.decode(""), args, 100f).toDouble()
		// The mapping is exponential: scale 0 gives 1, 100 gives about 131.5, and negative scales
		// give values below 1. It is computed as a double and narrowed to float when added.
		scale = Math.pow(1.05, scale)
		program.add(StringDecoder2.decode(""), 21, scale.toFloat())
	}

	override fun isIntensityBlendable(): Boolean
		= true

	companion object
	{
		internal var uid = GLUtilities.generateUid()

		val TAG = PixelateGradient::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, scale: Float): Filter
		{
			val gradient = PixelateGradient()
			gradient.setArg(StringDecoder2.decode(""), source)
			gradient.setArg(StringDecoder2.decode(""), 0f)
			gradient.setArg(StringDecoder2.decode(""), 0f)
			gradient.setArg(StringDecoder2.decode(""), 0f)
			gradient.setArg(StringDecoder2.decode(""), scale)
			gradient.setArg(StringDecoder2.decode(""), 0.0)
			gradient.initLocusFields()
			return gradient
		}
	}
}
