package zpfr.filter

import android.graphics.Bitmap
import android.renderscript.Matrix3f
import zenderex.Chrono
import zenderex.Crash
import zenderex.GLFrameBufferWorker
import zenderex.Generator
import zenderex.Log
import cyberen.FluidSelector
import sbzr.Task
import sbzr.TaskCanceledException
import unnamed.StringDecoder2
import zpfr.ui.PapActivity

/**
 * Base for GPU filters that remap an image geometrically; subclasses override the open hooks below
 * to change matrix inversion, tiling and texture edge handling used by eval.
 */
abstract class ImageGeomTransformGL : ImageTransformGL()
{
	/**
	 * When true, the model transform built from the arguments is inverted before it is uploaded,
	 * and any matrix added by supplyInverseModelTransform is then the inverse of that inverted
	 * matrix.
	 */
	open fun doInverseModelTransform(): Boolean
	{
		return false
	}

	/**
	 * When true, a second matrix is uploaded right after the model transform, holding the inverse
	 * of the matrix just added.
	 */
	open fun supplyInverseModelTransform(): Boolean
	{
		return false
	}

	/**
	 * Tile edge in pixels handed to runProgram3; eval halves it, to 256 by default, shortly after
	 * a value change.
	 */
	open fun getTileSize(): Int
	{
		return 512
	}

	/**
	 * Runs preProcess, then repeats one GPU pass while the pass handler reports a pass ready: each
	 * pass builds a program with its uniforms and textures, renders it at the output size, and its
	 * bitmap becomes the next pass's input. After the loop, postProcess runs, and a null result
	 * raises EvalException.
	 */
	override fun eval(
		task: Task?,
		source: Bitmap?,
		sx: Float,
		sy: Float,
		args: HashMap<String, Value>,
		sha1sig: String,
		evalContext: EvalContext
	): Bitmap
	{
		var bitmap = preProcess(task, source, args, evalContext)

		if (LOG) Log.d(TAG, StringDecoder2.decode(""))

		val chrono =
			if (LOG) Chrono(StringDecoder2.decode("")) else null
		if (LOG) chrono!!.setPrefix(StringDecoder2.decode(""))

		// The worker is started once, before any program in the loop is built or run.
		GLFrameBufferWorker.start(evalContext.context)

		val passHandler = getPassHandler()
		while (passHandler.passReady(args))
		{
			// The shader source is passed as a Generator, so getProgramString is called only when
			// the worker asks for it; the uid comes from the pass handler.
			val program =
				GLFrameBufferWorker.DefaultProgram(object : Generator<String>
					{
						override fun eval(): String
						{
							return getProgramString(args, evalContext, passHandler)
						}
					}
				)
			program.uid = passHandler.getProgramUid(args)
			// With no input bitmap both sizes are -1f, so w / h is 1.0.
			val w = if (bitmap != null) bitmap!!.width.toFloat() else -1f
			val h = if (bitmap != null) bitmap!!.height.toFloat() else -1f
			// The input ratio, e.g. 1600 / 1200 = 1.333, may be overridden by an argument and is
			// then adjusted for the external borders.
			var aspectRatio = w / h
			aspectRatio = getFloat(StringDecoder2.decode(""), args, aspectRatio)
			val ext = getExternalBorders(args)
			aspectRatio = getAspectRatio(aspectRatio, w, h, ext)
			// Requested width and height default to -1 and are resolved against the input size,
			// maxBitmapSize and the aspect ratio.
			val odims = getOutputDimensions(
				getInt(StringDecoder2.decode(""), args, -1),
				getInt(StringDecoder2.decode(""), args, -1),
				if (bitmap != null) bitmap!!.width else -1,
				if (bitmap != null) bitmap!!.height else -1,
				evalContext.maxBitmapSize,
				aspectRatio
			)
			val width: Int = odims.width
			val height: Int = odims.height
			val fwidth = width.toFloat()
			val fheight = height.toFloat()
			// Recomputed from the actual output size, so later uniforms and the mask fit use the
			// output ratio.
			aspectRatio = fwidth / fheight
			val iaspectRatio = getInternalAspectRatio(fwidth, fheight, ext)

			run {
				var `val`: FloatArray?

				run {
					`val` = floatArrayOf(
						fwidth, fheight
					)
					program.add(StringDecoder2.decode(""), 22, `val`)
				}
			}

			run {
				var `val`: FloatArray?

				run {
					val value11 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value2 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value3 = getFloat(StringDecoder2.decode(""), args, 1.0f)
					val value4 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val m = ImageTransformGL.getTransform(
						value11, value2, value3,
						value4
					)
					`val` = m.array
					program.add(StringDecoder2.decode(""), 33, `val`)
				}
			}

			run {
				var `val`: FloatArray?

				run {
					val value11 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value2 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value3 = getFloat(StringDecoder2.decode(""), args, 1.0f)
					val value4 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					var m = ImageTransformGL.getTransform(
						value11, value2, value3,
						value4
					)
					if (doInverseModelTransform())
					{
						m = ImageTransformGL.inverse(m)
					}
					`val` = m.array
					program.add(StringDecoder2.decode(""), 33, `val`)

					// inverse of the model transform as it was supplied above
					if (supplyInverseModelTransform())
					{
						program.add(StringDecoder2.decode(""), 33, ImageTransformGL.inverse(m).array)
					}
				}
			}

			run {
				var `val`: FloatArray?

				run {
					// Maps the input aspect to the internal aspect with no borders and default
					// parameters, unlike the texture matrix below.
					val m = ImageTransformGL.getFitAndBorderTransform(
						w / h,
						iaspectRatio, null, 0.0f,
						0.0f, 1.0f,
						0.0f
					)
					`val` = m.array
					program.add(StringDecoder2.decode(""), 33, `val`)
				}
			}

			var inverse: Int

			run {
				if (bitmap != null)
				{
					var m: Matrix3f? = null

					run {
						val value1 = getFloat(StringDecoder2.decode(""), args, 0.0f)
						val value2 = getFloat(StringDecoder2.decode(""), args, 0.0f)
						val value3 = getFloat(StringDecoder2.decode(""), args, 1.0f)
						val value4 = getFloat(StringDecoder2.decode(""), args, 0.0f)
						// The texture matrix includes the external borders and the four argument
						// values.
						m = ImageTransformGL.getFitAndBorderTransform(
							w / h,
							iaspectRatio, ext, value1, value2, value3,
							value4
						)
					}
					// mirrorTexture selects addTexture, and false selects addTextureRepeat, for
					// how samples outside the bitmap are handled.
					if (mirrorTexture())
					{
						program.addTexture(0, bitmap, m!!.array)
					}
					else
					{
						program.addTextureRepeat(0, bitmap, m!!.array)
					}
				}
			}

			// An optional mask is bound to texture unit 8 and fitted from its own aspect ratio to
			// the output ratio.
			val mask = getBitmap(StringDecoder2.decode(""), args, null)

			var blendType: Int = 0

			if (mask != null)
			{
				var m: Matrix3f? = null
				var invert: Boolean

				run {
					val value1 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value2 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					val value3 = getFloat(StringDecoder2.decode(""), args, 1.0f)
					val value4 = getFloat(StringDecoder2.decode(""), args, 0.0f)
					invert = getBoolean(StringDecoder2.decode(""), args, false)
					val maskAspectRatio = mask.width.toFloat() / mask.height.toFloat()
					m = ImageTransformGL.getFitTransform(maskAspectRatio, aspectRatio, value1, value2, value3, value4)
				}
				program.addTexture(8, mask, m!!.array)
				run {
					// The shader receives 0 when the mask is inverted and 1 otherwise.
					val `val` = if (invert) 0 else 1
					program.add(StringDecoder2.decode(""), 10, `val`)
				}

				run {
					// The blend type may arrive as a name, converted by MaskBlend, or as an int;
					// any other value, or no mask at all, leaves it 0.
					val value1 = args[StringDecoder2.decode("")]
					if (value1 != null)
					{
						if (value1.value is String)
						{
							blendType = MaskBlend.blendTypeToInt(value1.value as String)
						}
						else if (value1.value is Int)
						{
							blendType = value1.value as Int
						}
					}
				}
			}

			run {
				val `val` = aspectRatio
				program.add(StringDecoder2.decode(""), 21, `val`)
			}

			program.add(StringDecoder2.decode(""), 10, blendType)

			run {
				var `val`: Boolean

				run {
					`val` = false
					// Antialiasing is applied only outside preview and is read from PapActivity
					// settings, so the context must be a PapActivity; the uniform is 4 when on and
					// 0 when off.
					if (!evalContext.preview)
					{
						val context = evalContext.context as PapActivity
						`val` = context.model.settings.useAntialiasing
					}
					program.add(StringDecoder2.decode(""), 10, if (`val`) (4) else (0))
				}
			}

			inverse = 0

			run {
				run {
					// A nonzero mode adds one more matrix, read from arguments whose names include
					// the mode number, e.g. mode 3 reads its own set.
					val value1 = getInt(StringDecoder2.decode(""), args, 0)
					inverse = value1
					val `val` = value1
					program.add(StringDecoder2.decode(""), 10, `val`)
				}

				if (inverse != 0)
				{
					val prefix = StringDecoder2.decode("") + inverse + ""
					var value1 = getFloat(prefix + "", args, 0.0f)
					var value2 = getFloat(prefix + "", args, 0.0f)
					var value3 = getFloat(prefix + StringDecoder2.decode(""), args, 1.0f)
					var value4 = getFloat(prefix + StringDecoder2.decode(""), args, 0.0f)
					var m = ImageTransformGL.getTransform(
						value1, value2,
						value3, value4
					)
					// modes 4, 5 and 6 take the transform as it is, all others its inverse
					if (inverse != 4 && inverse != 5 && inverse != 6)
					{
						m = ImageTransformGL.inverse(m)
					}
					program.add(StringDecoder2.decode(""), 33, m.array)
				}
			}

			completeProgram(program, args, fwidth, fheight)


			if (LOG) chrono!!.start(StringDecoder2.decode(""))

			// smaller tiles while a value is being changed
			val ts = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000)
			{
				getTileSize()
			}
			else
			{
				// Within 2000 ms of the last value change, the default 512 becomes 256.
				getTileSize() / 2
			}

			// The hash code string of this filter instance is passed to the worker along with the
			// program, output size and tile size.
			val response = GLFrameBufferWorker.runProgram3(
				evalContext.task,
				this.hashCode().toString(),
				program,
				width,
				height,
				ts,
				GLFrameBufferWorker.RunMode.BITMAP
			)

			if (LOG) chrono!!.start()
			if (LOG) chrono!!.logAll(TAG)


			// Cancellation is rethrown without logging; any other failure is logged and rethrown
			// as an EvalException, and a throwable of another type is replaced by a new
			// EvalException.
			val exception = response.throwable
			if (exception != null)
			{
				if (exception is TaskCanceledException)
				{
					throw exception
				}
				else
				{
					Crash.logException(exception)

					if (exception is EvalException)
					{
						throw exception
					}
					else
					{
						throw EvalException()
					}
				}
			}

			bitmap = response.bitmap

			// The pass handler is told the pass has finished before passReady is checked again.
			passHandler.endPass(args)
		}

		// If no pass ran, postProcess receives the preProcess result unchanged.
		bitmap = postProcess(task, bitmap, args, evalContext)

		if (bitmap == null)
		{
			throw EvalException()
		}

		return bitmap
	}

	open fun blurSourceAsSource2(): Boolean
	{
		return false
	}

	open fun mirrorTexture(): Boolean
	{
		return true
	}
}
