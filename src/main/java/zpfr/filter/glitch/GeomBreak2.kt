/*
 * Defines a GL geometry-transform filter that adds no values of its own to the program. It depends
 * on the base class and on the inverse model transform it switches on. create stores the source,
 * the caller's scale and four float constants, with no initLocusFields call. All instances share
 * one companion uid.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class GeomBreak2: ImageGeomTransformGL()
{
	override fun copy(): Filter = GeomBreak2().also { copyChildren(it) }
	override fun getProgramUid(args: HashMap<String,Value>) = uid
	override fun doInverseModelTransform(): Boolean = true

	/**
	 * Reads no arguments and adds nothing, so the program gets only what ImageGeomTransformGL
	 * supplies; it has no EvalException declaration.
	 */
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
	}

	override fun getName() = StringDecoder2.decode("")
	override fun getProgramFileName() = StringDecoder2.decode("")
	override fun isIntensityBlendable(): Boolean = true

	companion object
	{
		val TAG = GeomBreak2::class.java.toString()
		internal var uid = GLUtilities.generateUid()

		@JvmStatic
		fun create(
			source: Filter,
			scale: Float
		): Filter = GeomBreak2().apply {
			setArg(StringDecoder2.decode(""), source)
			setArg(StringDecoder2.decode(""), 50f)
			setArg(StringDecoder2.decode(""), 0f)
			setArg(StringDecoder2.decode(""), 0f)
			// The caller's scale is the only value here besides the source that is not a fixed
			// constant.
			setArg(StringDecoder2.decode(""), scale)
			setArg(StringDecoder2.decode(""), 0f)
		}
	}
}
