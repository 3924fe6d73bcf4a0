/*
 * Builds a GL geometry-transform filter whose completeProgram turns seven named arguments into
 * values added to the shader program. Each value is read with a default and then added to the
 * program. The scale is squared and shrunk on the way. create fills twelve arguments, taking
 * source, scale, thickness, regularity and intensity from the caller and constants for the rest.
 * It calls initLocusFields only after every argument is set. All instances share one class-wide
 * uid, so they map to the same program and differ only in the values added.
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
import zpfr.filter.colorToFloat4

class DistortDichotomic: ImageGeomTransformGL()
{
	override fun copy(): Filter =
		DistortDichotomic().also { copyChildren(it) }
	/**
	 * Ignores args and returns the companion uid, so every DistortDichotomic instance reports the
	 * same program id.
	 */
	override fun getProgramUid(args: HashMap<String, Value>) = uid

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// Each line reads one argument with the given default, 1 here and 0 for r, and adds it to
		// the program under a type code matching how it was read.
		val density = getInt(StringDecoder2.decode(""), args, 1); program.add(StringDecoder2.decode(""), 10, density)
		val r = getInt(StringDecoder2.decode(""), args, 0); program.add(StringDecoder2.decode(""), 10, r)
		val offsetX = getFloat(StringDecoder2.decode(""), args, 0f); program.add(StringDecoder2.decode(""), 21, offsetX)
		val offsetY = getFloat(StringDecoder2.decode(""), args, 100f); program.add(StringDecoder2.decode(""), 21, offsetY)
		val c = getInt(StringDecoder2.decode(""), args, -16777216).colorToFloat4(); program.add(StringDecoder2.decode(""), 24, c)
		// The added value is scale squared times 0.01, so 10 gives 1.0 and 5 gives 0.25. A
		// negative scale gives the same value as its positive counterpart, and the default 0f adds
		// 0.
		val scale = getFloat(StringDecoder2.decode(""), args, 0f); program.add(StringDecoder2.decode(""), 21, scale * scale * 0.01f)
		val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity); program.add(StringDecoder2.decode(""), 21, intensity)
	}

	override fun getName() = StringDecoder2.decode("")
	override fun getProgramFileName() = StringDecoder2.decode("")
	override fun isIntensityBlendable() = true

	companion object
	{
		val TAG = DistortDichotomic::class.java.toString()
		internal var uid = GLUtilities.generateUid()

		// Constants fill the argument slots the caller cannot set; the final slot gets -16777216,
		// the same integer completeProgram uses as a read default.
		@JvmStatic
		fun create(
			source: Filter,
			intensity: Float,
			scale: Float,
			thickness: Float,
			regularity: Float)
		: Filter = DistortDichotomic().apply {
			setArg(StringDecoder2.decode(""), source)
			setArg(StringDecoder2.decode(""), 0f)
			setArg(StringDecoder2.decode(""), 0f)
			setArg(StringDecoder2.decode(""), 0f)
			setArg(StringDecoder2.decode(""), scale)
			setArg(StringDecoder2.decode(""), 1)
			setArg(StringDecoder2.decode(""), 0)
			setArg(StringDecoder2.decode(""), 0f)
			setArg(StringDecoder2.decode(""), regularity)
			setArg(StringDecoder2.decode(""), thickness)
			setArg(StringDecoder2.decode(""), intensity)
			setArg(StringDecoder2.decode(""), -16777216)
			initLocusFields()
		}
	}
}
