/*
 * Blurs a bitmap on the GPU with two shader passes: first the program under uidV, then the one
 * under uidH. eval turns the intensity argument into a pixel radius that grows with image size.
 * resizeAndBlur then runs either one two-pass blur or, for radii of 40 and up, a chain that blurs,
 * downscales, blurs, upscales and blurs again. Every pass is built by prepareProgram and run in
 * tiles by GLFrameBufferWorker.runProgram3, and checkResult turns worker failures into exceptions.
 */
package zpfr.filter.blur

import android.graphics.Bitmap

import zenderex.Bitmaps
import zenderex.Chrono
import zenderex.Crash
import zenderex.GLFrameBufferWorker
import zenderex.GLFrameBufferWorker.DefaultProgram
import zenderex.GLUtilities
import zenderex.Generator
import zenderex.Log

import java.util.HashMap

import cyberen.FluidSelector

import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import sbzr.Task
import sbzr.TaskCanceledException

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class GaussianBlurTwoPass3 : ImageTransformGL() {
  /**
   * When true, eval logs its start and times the run with a Chrono; the radius log line below is
   * written either way.
   */
  override var LOG = false

  /**
   * Builds one pass from a Bitmap input, adding uniforms in a fixed order: output size, full
   * canvas transform, texture unit 0, output aspect ratio, intensity. A null bitmap adds no
   * texture. The fit transform maps the input aspect (4000/3000 = 1.333) onto outWidth/outHeight;
   * a zero inHeight gives an infinite or NaN ratio.
   */
  fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long,
                     current: Bitmap?, intensity: Float,
                     inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): DefaultProgram {
    val program = DefaultProgram(Generator { getProgramStringFromFile(evalContext, prog) })
    program.setUid(uid)

    val canvasSize = floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
    program.add(StringDecoder2.decode(""), 22, canvasSize)

    val fullCanvasTransform = getTransform(0f, 0f, 1f, 0.0f).array
    program.add(StringDecoder2.decode(""), 33, fullCanvasTransform)

    val sourceAspectRatio = (inWidth * 1f / inHeight).toFloat()
    val outAspectRatio = canvasSize[0] / canvasSize[1]

    if (current != null) {
      program.addTexture(0, current, getFitTransform(sourceAspectRatio, outAspectRatio, 0f, 0f, 1f, 0.0f).array)
    }

    program.add(StringDecoder2.decode(""), 21, outAspectRatio)
    program.add(StringDecoder2.decode(""), 21, intensity)

    return program
  }

  /**
   * Same uniform order as the Bitmap overload, but the input is a texture id from an earlier
   * TEXTURE-mode pass, attached through addInMemTextureWithDeleteAfterUse with the output size.
   */
  fun prepareProgram(evalContext: EvalContext, prog: String, uid: Long,
                     textureId: Int, intensity: Float,
                     inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): DefaultProgram {
    val program = DefaultProgram(Generator { getProgramStringFromFile(evalContext, prog) })
    program.setUid(uid)

    val canvasSize = floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
    program.add(StringDecoder2.decode(""), 22, canvasSize)

    val fullCanvasTransform = getTransform(0f, 0f, 1f, 0.0f).array
    program.add(StringDecoder2.decode(""), 33, fullCanvasTransform)

    val sourceAspectRatio = (inWidth * 1f / inHeight).toFloat()
    val outAspectRatio = canvasSize[0] / canvasSize[1]

    program.addInMemTextureWithDeleteAfterUse(0, textureId, getFitTransform(sourceAspectRatio, outAspectRatio, 0f, 0f, 1f, 0.0f).array, outWidth, outHeight)
    program.add(StringDecoder2.decode(""), 21, outAspectRatio)
    program.add(StringDecoder2.decode(""), 21, intensity)

    return program
  }

  /**
   * Throws EvalException for a null source or a null blur result, and TaskCanceledException when a
   * pass is cancelled.
   */
  @Throws(EvalException::class, TaskCanceledException::class)
  override fun eval(task: Task, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap? {
    if (source == null) {
      throw EvalException()
    }
    // use half-size tiles shortly after a value was changed
    val fastRender = System.currentTimeMillis() - FluidSelector.timeOfLastValueChange <= 2000
    val tileSize = tileSize
    // With the fixed 512 tile this gives 256.
    val gpuProcessTileSize = if (fastRender) tileSize / 2 else tileSize
    // Fallback chain: intensity2 comes from the third key, else the second, else the first, else
    // 0, so setting any one of them is enough.
    val original = getFloat(StringDecoder2.decode(""), args, 0f)
    val intensity = getFloat(StringDecoder2.decode(""), args, original)
    val intensity2 = getFloat(StringDecoder2.decode(""), args, intensity)

    // Exact zero returns the source object before the GL worker starts; negative values pass
    // through the mapping unchanged.
    if (intensity2 == 0f) {
      return source
    }
    if (LOG) {
      Log.d(TAG, StringDecoder2.decode(""))
    }
    val chrono = if (LOG) Chrono(StringDecoder2.decode("")) else null
    if (LOG) {
      chrono!!.setPrefix(StringDecoder2.decode(""))
    }
    GLFrameBufferWorker.start(evalContext.context)
    val sourceWidth = source.width
    val sourceHeight = source.height

    // Inputs above 20, or at or below 0, are used as is; for example 4 maps to 8 and 14 maps to
    // 15.5.
    val y2 = if ((intensity2 > 0) and (intensity2 <= 10)) {
      5f + 0.75f * intensity2 // map 0..10 to 5..12.5
    } else {
      if ((intensity2 > 10) and (intensity2 <= 20)) {
        12.5f + (intensity2 - 10f) * 0.75f // map 10..20 to 12.5..20
      } else {
        intensity2
      }
    }
    // Integer division, so 4000x3000 gives 1750. The radius is quadratic in y2: y2 = 8 gives 11.2,
    // while y2 = 15.5 gives about 42.0, which crosses the 40 threshold in resizeAndBlur.
    val scale = ((sourceWidth + sourceHeight) / 4)
    val blurRadius = scale * y2 * y2 * 0.0001f
    Log.d(TAG, StringDecoder2.decode("") + intensity2 + StringDecoder2.decode("") + sourceWidth + StringDecoder2.decode("") + blurRadius)
    val blurredBitmap = resizeAndBlur(evalContext, source, blurRadius,
        sourceWidth,
        sourceHeight,
        sourceWidth,
        sourceHeight, gpuProcessTileSize)

    if (LOG) {
      chrono?.stop()
      chrono?.logAll(TAG)
    }
    return if (blurredBitmap != null) {
      blurredBitmap
    } else throw EvalException()
  }

  /**
   * Below radius 40 this runs one two-pass blur. Otherwise it splits the radius three ways. For
   * radius 42.04: radius2 = 36.04 and sizeFactor = max(2, ceil(1.44)) = 2. blurRadius1 = 2 at full
   * size, blurRadius2 = round(34.04 / 2) = 17 at 2000x1500, and blurRadius3 = round(42.04 - 2 -
   * 34) = 6 after upscaling.
   */
  @Throws(TaskCanceledException::class)
  fun resizeAndBlur(evalContext: EvalContext, source: Bitmap,
                    radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap? {
    val prefix = StringDecoder2.decode("")
    if (radius < 40) {
      Log.d(TAG, prefix + radius + StringDecoder2.decode(""))
      return blurRadius(evalContext, source, radius,
          inWidth, inHeight, outWidth, outHeight, tileSize)
    }
    Log.d(TAG, prefix + radius + StringDecoder2.decode(""))
    var radius2 = radius - 6
    val maxRadius = 25f
    // At least 2, so the intermediate image is at most half size per side; radius 200 gives
    // ceil(194 / 25) = 8.
    val sizeFactor = max(2.0, ceil((radius2 / maxRadius).toDouble())).toInt()
    val blurRadius1 = min(maxRadius, sizeFactor.toFloat())
    var bitmap = source

    // blur unscaled bitmap
    bitmap = blurRadius(evalContext, bitmap, blurRadius1, inWidth, inHeight, inWidth, inHeight, tileSize)
    val blurredWidth = Math.round(bitmap.width / sizeFactor.toFloat())
    val blurredHeight = Math.round(bitmap.height / sizeFactor.toFloat())
    // A Float divided by an Int, rounded to a whole radius: (194 - 8) / 8 = 23.25 becomes 23.
    val blurRadius2 = Math.round((radius2 - blurRadius1) / sizeFactor).toFloat()

    //perform followups to increase the blur to max
    bitmap = Bitmaps.scale(bitmap, blurredWidth, blurredHeight)
    if (blurRadius2 >= 1) {
      bitmap = blurRadius(evalContext, bitmap, min(maxRadius, blurRadius2), blurredWidth, blurredHeight, blurredWidth, blurredHeight, tileSize)
    }

    // Scale back to the output size
    bitmap = Bitmaps.scale(bitmap, outWidth, outHeight)
    // Subtracts what the earlier passes added in full-size pixels, using the unclamped
    // blurRadius2: 200 - 8 - 23 * 8 = 8.
    val blurRadius3 = Math.round(radius - blurRadius1 - blurRadius2 * sizeFactor).toFloat()

    // blur the missing amount
    if (blurRadius3 >= 1) {
      // The reduced sizes are passed as input, so the intensity is computed against blurredHeight
      // while the output is drawn at outWidth x outHeight.
      bitmap = blurRadius(evalContext, bitmap, min(maxRadius, blurRadius3), blurredWidth, blurredHeight, outWidth, outHeight, tileSize)
    }
    return bitmap
  }

  @Throws(TaskCanceledException::class)
  private fun blur(evalContext: EvalContext,
                   current: Bitmap, intensity: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    val program1 = prepareProgram(evalContext, StringDecoder2.decode(""), uidV, current,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    var res = GLFrameBufferWorker.runProgram3(evalContext.task,
				hashCode().toString(), program1, outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    val current2 = res.bitmap
    val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uidH, current2,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program2,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    return res.bitmap
  }

  @Throws(TaskCanceledException::class)
  private fun blurRadiusAllBitmap(evalContext: EvalContext, current: Bitmap,
                                  radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    val intensity = radius * 400 / inHeight

    val program1 = prepareProgram(evalContext, StringDecoder2.decode(""), uidV, current,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    var res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program1,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    val current2 = res.bitmap

    val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uidH, current2,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program2,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    return res.bitmap
  }

  /**
   * Converts a pixel radius to intensity relative to the input height, for example 11.2 * 400 /
   * 3000 ≈ 1.49. The first pass renders to a texture whose id feeds the second pass, so only the
   * final pass is read back as a Bitmap.
   */
  @Throws(TaskCanceledException::class)
  private fun blurRadius(evalContext: EvalContext, current: Bitmap,
                         radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {

    val intensity = radius * 400 / inHeight.toFloat()
    val program1 = prepareProgram(evalContext, StringDecoder2.decode(""), uidV, current,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    var res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program1,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.TEXTURE)
    checkResult(res)
    val current2 = res.texId
    val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uidH, current2,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program2,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    return res.bitmap
  }

  @Throws(TaskCanceledException::class)
  private fun blurOnePassRadius(evalContext: EvalContext, current: Bitmap,
                                radius: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int): Bitmap {
    val intensity = radius * 400 / inHeight.toFloat()
    val program2 = prepareProgram(evalContext, StringDecoder2.decode(""), uid2, current,
				intensity, inWidth.toInt(), inHeight.toInt(), outWidth.toInt(), outHeight.toInt())
    val res = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program2,
				outWidth.toInt(), outHeight.toInt(), tileSize, GLFrameBufferWorker.RunMode.BITMAP)
    checkResult(res)
    return res.bitmap
  }

  /**
   * Returns quietly if there is no throwable. A cancellation is rethrown unlogged; anything else
   * goes to Crash.logException. After that an EvalException is rethrown as is, and any other type
   * is replaced by a new EvalException without its cause.
   */
  @Throws(TaskCanceledException::class)
  private fun checkResult(res: GLFrameBufferWorker.Result) {
    if (res.throwable != null) {
      if (res.throwable is TaskCanceledException) {
        throw res.throwable as TaskCanceledException
      }
      Crash.logException(res.throwable)
      if (res.throwable !is EvalException) {
        throw EvalException()
      }
      throw res.throwable as EvalException
    }
  }

  /**
   * Fixed at 512; eval halves it during fast rendering.
   */
  val tileSize: Int
    get() = 512

  @Throws(NotImplementedError::class)
  override fun completeProgram(program: DefaultProgram,
                               args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
    throw NotImplementedError(StringDecoder2.decode("") + StringDecoder2.decode(""))
  }

  /**
   * Reports the id of the first-pass program.
   */
  override fun getProgramUid(args: HashMap<String, Value>): Long = uidV

  override fun getName(): String
    = StringDecoder2.decode("")

  override fun getProgramFileName(): String
    = StringDecoder2.decode("")

  override fun isBlendable(): Boolean
    = true

  override fun isIntensityBlendable(): Boolean
    = false

  override fun copy(): Filter {
    val filter = GaussianBlurTwoPass3()
    copyChildren(filter)
    return filter
  }

  companion object {
    /**
     * Generated once when the companion is initialized and shared by every instance.
     */
    internal var uidH = GLUtilities.generateUid()
    internal var uidV = GLUtilities.generateUid()
    internal var uid2 = GLUtilities.generateUid()
    val TAG = GaussianBlurTwoPass3::class.java.toString()

    @JvmStatic
    fun create(source: Filter, blur: Float): Filter {
      val pass = GaussianBlurTwoPass3()
      pass.setArg(StringDecoder2.decode(""), source)
      pass.setArg(StringDecoder2.decode(""), blur)
      pass.setArg(StringDecoder2.decode(""), blur)
      return pass
    }

    @JvmStatic
    fun createWithRadius(source: Filter, radius: Float): Filter {
      val pass = GaussianBlurTwoPass3()
      pass.setArg(StringDecoder2.decode(""), source)
      pass.setArg(StringDecoder2.decode(""), radius)
      return pass
    }

    @JvmStatic
    fun createWithIntensity(source: Filter, intensity: Float): Filter {
      val pass = GaussianBlurTwoPass3()
      pass.setArg(StringDecoder2.decode(""), source)
      pass.setArg(StringDecoder2.decode(""), intensity)
      return pass
    }
  }
}
