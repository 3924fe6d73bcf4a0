/*
 * Configures a GL filter that takes an optional palette bitmap, a fixed float pattern and a
 * dithering amount. completeProgram adds the palette and its color count when a bitmap is present,
 * otherwise only a count of 0. It then adds the 16-entry pattern4x4 array, two 4s and the
 * dithering value, which defaults to 0. create sets the source, three zeros, scale, palette and
 * dithering, then calls initLocusFields.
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

class Pixelate : ImageGeomTransformGL()
{
	override fun getName() = StringDecoder2.decode("")

	override fun getProgramFileName() = StringDecoder2.decode("")

	override fun getProgramUid(args: HashMap<String, Value>) = uid

	override fun copy(): Filter
	{
		val temp = Pixelate()
		copyChildren(temp)
		return temp
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		val palette = getBitmap(StringDecoder2.decode(""), args)

		val uNumColor = StringDecoder2.decode("")
		// The color count is width times height, so an 8x2 palette gives 16; without a bitmap,
		// only the count 0 is added and no bitmap entry.
		if (palette != null)
		{
			program.add(StringDecoder2.decode(""), 101, 1, palette)
			program.add(uNumColor, 10, palette.width * palette.height)
		}
		else
			program.add(uNumColor, 10, 0)

		// The shared companion array itself is handed to the program; this method makes no copy of
		// it.
		val arr = Pixelate.pattern4x4
		program.add(StringDecoder2.decode(""), 210, arr)
		program.add(StringDecoder2.decode(""), 10, 4)
		program.add(StringDecoder2.decode(""), 10, 4)
		val dithering = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, dithering)
	}

	override fun isIntensityBlendable(): Boolean
		= true

	companion object
	{
		// One uid serves every instance, because getProgramUid ignores args.
		internal var uid = GLUtilities.generateUid()

		val pattern3x3 = floatArrayOf(
				-0.2f, 0.2f, -0.1f,
				0.1f, -0.4f, 0.4f,
				-0.3f, 0.3f, 0f)

		val pattern4x4 = floatArrayOf(
				-0.4117647f, 0.11764706f, -0.29411766f, 0.1764706f,
				0.29411766f, -0.1764706f, 0.4117647f, -0.05882353f,
				-0.23529412f, 0.23529412f, -0.3529412f, 0.11764706f,
				0.47058824f, 0f, 0.3529412f, -0.11764706f)

		val TAG = Pixelate::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, palette: Filter, scale: Float, dithering: Float): Filter
		{
			val pixelate = Pixelate()
			pixelate.setArg(StringDecoder2.decode(""), source)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), scale)
			pixelate.setArg(StringDecoder2.decode(""), palette)
			pixelate.setArg(StringDecoder2.decode(""), dithering)
			pixelate.initLocusFields()
			return pixelate
		}
	}
}
