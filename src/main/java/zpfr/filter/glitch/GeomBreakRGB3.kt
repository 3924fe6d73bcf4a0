/*
 * Configures a GL geometry-transform filter. completeProgram reads the filter's arguments and
 * hands each value to the program, using the defaults it passes to getFloat and getInt. One value
 * goes through an exponential curve before it is added. The companion factory create sets every
 * argument in a fixed order and only then calls initLocusFields. All instances report one shared
 * program uid, whatever their arguments.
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

class GeomBreakRGB3 : ImageGeomTransformGL()
{
	override fun getProgramFileName(): String =
			StringDecoder2.decode("")

	override fun mirrorTexture(): Boolean =
			false

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// The third argument of each getFloat or getInt call is the fallback used for that value,
		// here 10f, then the integer 1.
		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 10f))
		program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 1))

		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
		program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

		// exponential response: 2^(sign(ax) * 0.1 * |ax|^1.2)
		val ax = getFloat(StringDecoder2.decode(""), args, 0f)
		// Worked values: ax = 10 gives 0.1 * 10^1.2 ≈ 1.585, so a ≈ 2^1.585 ≈ 3.0. ax = -10 gives
		// a ≈ 0.33, and ax = 0 gives exactly 1. So a is always positive, and the sign of ax only
		// decides whether it lands above or below 1.
		val a = Math.pow(2.0, (if (ax >= 0) 1f else -1f) * 0.1 * Math.pow(Math.abs(ax).toDouble(), 1.2)).toFloat()
		program.add(StringDecoder2.decode(""), 21, a)
	}

	override fun isIntensityBlendable(): Boolean =
			true

	override fun getName(): String =
			StringDecoder2.decode("")

	/**
	 * The class declares no instance fields of its own, so copyChildren is the only step applied
	 * to the fresh instance.
	 */
	override fun copy(): Filter?
	{
		val result = GeomBreakRGB3()
		copyChildren(result)
		return result
	}

	/**
	 * Ignores args and returns the companion uid, so every GeomBreakRGB3 maps to the same program
	 * id.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long =
			uid

	companion object
	{
		val TAG = GeomBreakRGB3::class.java.toString()

		// Generated once per class load. Since it is a var, reassigning it changes the id that all
		// instances report.
		internal var uid = GLUtilities.generateUid()

		// Sets the source, then fifteen values, placing tx, ty, scale, mode, count and balance
		// among fixed constants. initLocusFields is called only after every setArg.
		@JvmStatic
		fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Int, mode: Float, balance: Float): Filter
		{
			val f = GeomBreakRGB3()
			f.setArg(StringDecoder2.decode(""), source)

			f.setArg(StringDecoder2.decode(""), 50f)
			f.setArg(StringDecoder2.decode(""), balance)
			f.setArg(StringDecoder2.decode(""), tx)
			f.setArg(StringDecoder2.decode(""), ty)
			f.setArg(StringDecoder2.decode(""), scale)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), 1f)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), mode)
			f.setArg(StringDecoder2.decode(""), 0f)
			f.setArg(StringDecoder2.decode(""), count)
			f.setArg(StringDecoder2.decode(""), 50.0)
			f.setArg(StringDecoder2.decode(""), 100.0)

			f.initLocusFields()

			return f
		}
	}
}
