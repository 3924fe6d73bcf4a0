/*
 * Configures a GL filter driven by an optional palette, an int recursion depth, probability,
 * scale, a line color, a squared thickness and an alpha value. completeProgram reads each value
 * from args with a default and adds it to the program, with the palette handled as in Pixelate.
 * create sets the palette only when one is given, passes regularity and thickness through, fixes
 * the line color to black, and calls initLocusFields last.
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

class PixelateDichotomic : ImageGeomTransformGL()
{
	override fun getName() = StringDecoder2.decode("")

	override fun getProgramFileName() = StringDecoder2.decode("")

	override fun getProgramUid(args: HashMap<String, Value>) = uid

	override fun copy(): Filter
	{
		val temp = PixelateDichotomic()
		copyChildren(temp)
		return temp
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
	{
		// Here the palette lookup passes an explicit null fallback; whenever getBitmap yields
		// null, only the count 0 is added.
		val palette = getBitmap(StringDecoder2.decode(""), args, null)

		val uNumColor = StringDecoder2.decode("")
		if (palette != null)
		{
			program.add(StringDecoder2.decode(""), 101, 1, palette)
			program.add(uNumColor, 10, palette.width * palette.height)
		}
		else
			program.add(uNumColor, 10, 0)

		// Recursion depth is read as an int with default 5; probability defaults to 0 and scale to
		// 100.
		val recursionDepth = getInt(StringDecoder2.decode(""), args, 5)
		program.add(StringDecoder2.decode(""), 10, recursionDepth)
		val probability = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, probability)
		val scale = getFloat(StringDecoder2.decode(""), args, 100f)
		program.add(StringDecoder2.decode(""), 21, scale)

		val lineColor = getInt(StringDecoder2.decode(""), args, Color.BLACK)
		program.add(StringDecoder2.decode(""), 24, colorToFloat4(lineColor))
		val thickness = getFloat(StringDecoder2.decode(""), args, 0f)
		// Squaring makes the response quadratic and drops the sign: thickness 10 gives 1.0, 5
		// gives 0.25, and -10 also gives 1.0.
		val adjustedThickness = thickness * thickness * 0.01f
		program.add(StringDecoder2.decode(""), 21, adjustedThickness)
		val alpha = getFloat(StringDecoder2.decode(""), args, 0f)
		program.add(StringDecoder2.decode(""), 21, alpha)
	}

	override fun isIntensityBlendable(): Boolean
		= true

	companion object
	{
		internal var uid = GLUtilities.generateUid()

		val TAG = PixelateDichotomic::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, palette: Filter?, scale: Float, thickness: Float, regularity: Float): Filter
		{
			val pixelate = PixelateDichotomic()
			pixelate.setArg(StringDecoder2.decode(""), source)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), scale)
			// A null palette leaves that argument unset rather than setting it to null.
			if (palette != null)
				pixelate.setArg(StringDecoder2.decode(""), palette)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			pixelate.setArg(StringDecoder2.decode(""), regularity)
			pixelate.setArg(StringDecoder2.decode(""), thickness)
			pixelate.setArg(StringDecoder2.decode(""), 0f)
			// create always sets the line color to black, though completeProgram accepts any int
			// color.
			pixelate.setArg(StringDecoder2.decode(""), Color.BLACK)
			pixelate.initLocusFields()
			return pixelate
		}
	}
}
