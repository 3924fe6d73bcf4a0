/*
 * Configures a grid-based displacement filter on the GL geometry-transform base. completeProgram
 * turns three arguments into program values and squares the first of them. The class asks the base
 * for an inverse model transform and allows intensity blending. create sets the source, intensity
 * and dispersion, plus five further fixed or passed values. Every instance shares one program uid.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GridDisplace : ImageGeomTransformGL()
{
	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, e: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		val p = getFloat(StringDecoder2.decode(""), e, 0f)
		// Squaring makes the value grow quadratically and drops the sign: p = 10 gives 1, p = 50
		// gives 25, and p = -10 also gives 1.
		program.add(StringDecoder2.decode(""), 21, p * p * .01f)
		val pRelative = getFloat(StringDecoder2.decode(""), e, 0f)
		program.add(StringDecoder2.decode(""), 21, pRelative)
		// The fallback, defaultIntensity, comes from the base class.
		val scale = getFloat(StringDecoder2.decode(""), e, defaultIntensity)
		program.add(StringDecoder2.decode(""), 21, scale)
	}

	override fun getProgramUid(args: HashMap<String, Value>): Long =
			uid

	override fun supplyInverseModelTransform(): Boolean =
			true

	override fun getName(): String =
			StringDecoder2.decode("")

	override fun getProgramFileName(): String =
			StringDecoder2.decode("")

	override fun isIntensityBlendable(): Boolean =
			true

	override fun copy(): Filter?
	{
		val result = GridDisplace()
		copyChildren(result)
		return result
	}

	companion object
	{
		val TAG = GridDisplace::class.java.toString()
		internal var uid = GLUtilities.generateUid()

		// scale goes in the sixth value slot, after the fixed 1000, 1000 and 0, and a trailing 0
		// follows it.
		@JvmStatic
		fun create(source: Filter, intensity: Float, dispersion: Float, scale: Float): Filter
		{
			val f = GridDisplace()
			f.setArg(StringDecoder2.decode(""), source)
			f.setArg(StringDecoder2.decode(""), intensity)
			f.setArg(StringDecoder2.decode(""), dispersion)

			f.setArg(StringDecoder2.decode(""), 1000f)
			f.setArg(StringDecoder2.decode(""), 1000f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), scale)
			f.setArg(StringDecoder2.decode(""), 0f)

			return f
		}
	}
}
