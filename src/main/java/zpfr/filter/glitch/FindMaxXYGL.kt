/*
 * Sets up a GL geometry-transform filter that adds two float arguments, each defaulting to 0f, to
 * its program. It also opts into the base class's inverse model transform. create stores the
 * source, the caller's intensity and a 0f constant, then calls initLocusFields once those
 * arguments exist. Every instance shares the single companion uid.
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

class FindMaxXYGL: ImageGeomTransformGL()
{
	override fun copy(): Filter =
		FindMaxXYGL().also { copyChildren(it) }
	override fun getProgramUid(args: HashMap<String,Value>) = uid
	/**
	 * Returning true turns on the inverse model transform for this filter, which DistortDichotomic
	 * leaves at the inherited setting.
	 */
	override fun doInverseModelTransform(): Boolean = true

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		val thres = getFloat(StringDecoder2.decode(""), args, 0f); program.add(StringDecoder2.decode(""), 21, thres)
		val view = getFloat(StringDecoder2.decode(""), args, 0f); program.add(StringDecoder2.decode(""), 21, view)
	}

	override fun getName() = StringDecoder2.decode("")
	override fun getProgramFileName() = StringDecoder2.decode("")
	override fun isIntensityBlendable(): Boolean = true

	companion object
	{
		val TAG = FindMaxXYGL::class.java.toString()
		internal var uid = GLUtilities.generateUid()

		@JvmStatic
		fun create(
			source: Filter,
			intensity: Float
		): Filter = FindMaxXYGL().apply {
			setArg(StringDecoder2.decode(""), source)
			setArg(StringDecoder2.decode(""), intensity)
			// This third argument is always 0f from create, and callers cannot change it through
			// this factory.
			setArg(StringDecoder2.decode(""), 0f)
			initLocusFields()
		}
	}
}
