/*
 * Configures a GL image filter: completeProgram reads nine float arguments and two int colors from
 * args, each with a fallback default, and adds them to the given program, converting the colors to
 * four-float vectors with colorToFloat4 first. create builds a configured instance by setting the
 * source, intensity, both colors, thickness and constant 0 or 1 values, then calls initLocusFields
 * before returning it. All instances share the companion's uid, since getProgramUid ignores args.
 */
package zpfr.filter.glitch

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class Oscilloscope : ImageGeomTransformGL()
{
	override fun getName() = StringDecoder2.decode("")

	override fun getProgramFileName() = StringDecoder2.decode("")

	override fun getProgramUid(args: HashMap<String, Value>) = uid

	override fun copy(): Filter
	{
		val temp = Oscilloscope()
		copyChildren(temp)
		return temp
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// The third argument of each getFloat is its default, so without these keys the values are
		// width 20, scale 1, speed 1, tail length 10 and 0 for the rest.
		val line_width = getFloat(StringDecoder2.decode(""), args, 20f)
		program.add(StringDecoder2.decode(""), 21, line_width)

		val inclination = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, inclination)
		val scale = getFloat(StringDecoder2.decode(""), args, 1f)
		program.add(StringDecoder2.decode(""), 21, scale)
		val speed = getFloat(StringDecoder2.decode(""), args, 1f)
		program.add(StringDecoder2.decode(""), 21, speed)
		val exposure = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, exposure)
		val gamma = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, gamma)
		val phase_x1 = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, phase_x1)
		val phase_x2 = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, phase_x2)
		val tail_length = getFloat(StringDecoder2.decode(""), args, 10f)
		program.add(StringDecoder2.decode(""), 21, tail_length)

		// Colors default to black and white; each packed int becomes a four-float vector and is
		// added with code 24 rather than the 21 used for the scalar values.
		val color1 = getInt(StringDecoder2.decode(""), args, Color.BLACK)
		val color2 = getInt(StringDecoder2.decode(""), args, Color.WHITE)
		val colorVec1 = colorToFloat4(color1)
		program.add(StringDecoder2.decode(""), 24, colorVec1)
		val colorVec2 = colorToFloat4(color2)
		program.add(StringDecoder2.decode(""), 24, colorVec2)
	}

	override fun isIntensityBlendable(): Boolean
		= true

	override fun supplyInverseModelTransform() = true

	companion object
	{
		// Generated once when the companion is initialized; because it is a var, reassigning it
		// changes the uid that every instance reports.
		internal var uid = GLUtilities.generateUid()

		val TAG = Oscilloscope::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, color1: Int, color2: Int, intensity: Float, thickness: Float): Filter
		{
			val oscilloscope = Oscilloscope()
			oscilloscope.setArg(StringDecoder2.decode(""), source)
			oscilloscope.setArg(StringDecoder2.decode(""), intensity)
			oscilloscope.setArg(StringDecoder2.decode(""), color1)
			oscilloscope.setArg(StringDecoder2.decode(""), color2)
			// Apart from the source, intensity, colors and thickness, every value set in create is
			// a constant: one 1f and the rest 0f.
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), thickness)
			oscilloscope.setArg(StringDecoder2.decode(""), 1f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.setArg(StringDecoder2.decode(""), 0f)
			oscilloscope.initLocusFields()
			return oscilloscope
		}
	}
}
