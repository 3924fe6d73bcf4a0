/*
 * Configures a GL kaleidoscope-style geometry transform. completeProgram reads five arguments with
 * the defaults given to getFloat and turns the angle argument into a slope with tan. It adds the
 * results to the program in a fixed order. Two create overloads set the source and seventeen
 * further arguments, then call initLocusFields(6). The program uid is shared by all instances and
 * does not depend on the arguments.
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

class GlitchKaleidoscopeGL : ImageGeomTransformGL()
{
	override fun getProgramFileName(): String =
			StringDecoder2.decode("")

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, e: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// This first value is read and added before the others, with a fallback of 50f.
		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), e, 50f))
		val m = getFloat(StringDecoder2.decode(""), e, kaleidoscopeDefaultMirrors)
		// tan(PI/2 - t) is the cotangent of t, with t in radians. For example, t = 0.5 gives about
		// 1.83 and t = PI/4 gives 1. The default t = 0 yields a very large finite value, about
		// 1.6e16, rather than an error, because PI/2 is not exact as a double.
		val a = Math.tan(Math.PI / 2.0 - getFloat(StringDecoder2.decode(""), e, 0f)).toFloat()
		val x = getFloat(StringDecoder2.decode(""), e, 100f)
		val y = getFloat(StringDecoder2.decode(""), e, 0f)
		program.add(StringDecoder2.decode(""), 21, m)
		program.add(StringDecoder2.decode(""), 21, a)
		program.add(StringDecoder2.decode(""), 21, x)
		program.add(StringDecoder2.decode(""), 21, y)
	}

	override fun copy(): Filter?
	{
		val f = GlitchKaleidoscopeGL()
		copyChildren(f)
		return f
	}

	override fun getName(): String =
			StringDecoder2.decode("")

	/**
	 * Ignores args, so every GlitchKaleidoscopeGL shares one program id.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long =
			uid

	companion object
	{
		@Suppress("unused")
		val TAG: String = GlitchKaleidoscopeGL::class.java.toString()

		internal var uid = GLUtilities.generateUid()

		// The mirror count that completeProgram falls back on when the arguments carry none.
		private const val kaleidoscopeDefaultMirrors = 6f

		// Writes the same eighteen arguments in the same order as the longer overload, with viewX,
		// viewY, tx, ty and phase set to 0 and scale set to 1.
		@JvmStatic
		fun create(source: Filter?, intensity: Float, count: Float): Filter
		{
			val f = GlitchKaleidoscopeGL()
			f.setArg(StringDecoder2.decode(""), source)

			f.setArg(StringDecoder2.decode(""), intensity)
			f.setArg(StringDecoder2.decode(""), count)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)

			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), 100f)
			f.setArg(StringDecoder2.decode(""), 0f)

			f.initLocusFields(6)

			return f

		}

		// Uses the same argument layout as the short overload, but fills the view, translation,
		// phase and scale slots from parameters instead of constants. Keep the two overloads in
		// step when adding arguments.
		@JvmStatic
		fun create(source: Filter?, intensity: Float, tx: Float, ty: Float, viewX: Float,
		           viewY: Float, count: Float, phase: Float, scale: Float): Filter
		{
			val f = GlitchKaleidoscopeGL()
			f.setArg(StringDecoder2.decode(""), source)

			f.setArg(StringDecoder2.decode(""), intensity)
			f.setArg(StringDecoder2.decode(""), count)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), viewX)

			f.setArg(StringDecoder2.decode(""), viewY)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), tx)
			f.setArg(StringDecoder2.decode(""), ty)
			f.setArg(StringDecoder2.decode(""), phase)
			f.setArg(StringDecoder2.decode(""), scale)
			f.setArg(StringDecoder2.decode(""), 100f)
			f.setArg(StringDecoder2.decode(""), 0f)

			f.initLocusFields(6)

			return f

		}
	}
}
