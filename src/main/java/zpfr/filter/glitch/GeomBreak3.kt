/*
 * Defines a GL geometry-transform filter that adds one int argument, defaulting to 1, to its
 * program. create stores the source, two 0.5f constants, the caller's scale, a 0f constant and an
 * Int 1, with no initLocusFields call. Like the other filters in this package, every instance
 * shares one companion uid.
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

class GeomBreak3: ImageGeomTransformGL()
{
	override fun copy(): Filter = GeomBreak3().also { copyChildren(it) }
	override fun getProgramUid(args: HashMap<String,Value>) = uid

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// The only value this filter adds; density falls back to 1 when read.
		val density = getInt(StringDecoder2.decode(""), args, 1); program.add(StringDecoder2.decode(""), 10, density)
	}

	override fun getName() = StringDecoder2.decode("")
	override fun getProgramFileName() = StringDecoder2.decode("")
	override fun isIntensityBlendable(): Boolean = true

	companion object
	{
		val TAG = GeomBreak3::class.java.toString()
		internal var uid = GLUtilities.generateUid()

		@JvmStatic
		fun create(
			source: Filter,
			scale: Float
		): Filter = GeomBreak3().apply {
			setArg(StringDecoder2.decode(""), source)
			setArg(StringDecoder2.decode(""), 0.5f)
			setArg(StringDecoder2.decode(""), 0.5f)
			setArg(StringDecoder2.decode(""), scale)
			setArg(StringDecoder2.decode(""), 0f)
			// Passed as an Int, not a Float like the constants before it.
			setArg(StringDecoder2.decode(""), 1)
		}
	}
}
