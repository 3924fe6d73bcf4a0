/*
 * Runs a per-pixel GPU image transform as one or more shader passes. eval preprocesses the source,
 * then loops while the pass handler reports a pass ready. Each pass builds a program with the
 * output size, the source texture, an optional mask, antialiasing and an optional post-processing
 * transform, and lets the subclass add its own values through completeProgram. The framebuffer
 * worker runs the program, and its bitmap becomes the next pass's source. postProcess then
 * produces the returned bitmap, and the companion registers a shader include with GLUtilities.
 */
package zpfr.filter

import android.graphics.Bitmap

import zenderex.Chrono
import zenderex.Crash
import zenderex.Dimensions
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Generator
import zenderex.Log
import zenderex.TypedFunction1

import java.util.HashMap

import cyberen.FluidSelector

import sbzr.Task
import sbzr.TaskCanceledException

import unnamed.StringDecoder2

import zpfr.ui.PapActivity

abstract class ImagePerPixelTransformGL : ImageTransformGL() {

  /**
   * Subclasses return true to bind the source with addTextureNN, nearest-neighbor sampling,
   * instead of addTexture.
   */
  open fun useNearestNeighborForTex0() = false

  @Throws(EvalException::class)
  override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float,
                    args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext) : Bitmap {
    // _src is replaced by each pass's output, so every pass after the first reads the previous
    // result; if no pass runs, postProcess receives this preprocessed bitmap.
    var _src = preProcess(task, source, args, evalContext)
    if (LOG) Log.d(TAG, StringDecoder2.decode(""))
    var chrono : Chrono? = if (LOG) Chrono(StringDecoder2.decode("")) else null
    if (LOG) chrono!!.setPrefix(StringDecoder2.decode(""))
    GLFrameBufferWorker.start(evalContext.context)


    val passHandler = getPassHandler()

    // passReady decides whether another pass runs, and endPass at the bottom of the loop advances
    // the handler's state.
    while (passHandler.passReady(args)) {

    // the shader source is generated on demand by the worker
    val generator = object : Generator<String> {
      // The source string is built only when the worker asks the generator for it, using the
      // current pass handler.
      override fun eval(): String = getProgramString(args, evalContext, passHandler)
    }
    val programUid = passHandler.getProgramUid(args)
    val program = GLFrameBufferWorker.DefaultProgram(generator)
    program.uid = programUid

    // With no source both sides default to -1, so the ratio is -1 / -1 = 1.0.
    val srcRatio = (_src?.width ?: -1).toFloat() / (_src?.height ?: -1)
    // The output ratio falls back to the source ratio when the argument is absent.
    val outRatio = getFloat(StringDecoder2.decode(""), args, srcRatio)
    // Requested width and height default to -1 and are resolved against the source size, the
    // context's maximum bitmap size and outRatio.
    val outputDimensions: Dimensions = getOutputDimensions(getInt(StringDecoder2.decode(""), args, -1),
        getInt(StringDecoder2.decode(""), args, -1),
        _src?.width ?: -1, _src?.height ?: -1,
        evalContext.maxBitmapSize,
        outRatio)
    val dstW = outputDimensions.width
    val dstH = outputDimensions.height
    val dstWidth = dstW.toFloat()
    val dstHeight = dstH.toFloat()
    val dstRatio = dstWidth / dstHeight

    program.add(StringDecoder2.decode(""), 22, floatArrayOf(dstWidth, dstHeight))

    // add source image
    if (_src != null) {
      // Fits the source to the destination ratio with zero offset, unit scale and no rotation.
      val transform = ImageTransformGL.getFitTransform(srcRatio, dstRatio, 0f, 0f, 1f, 0f)
      if (useNearestNeighborForTex0()) program.addTextureNN(0, _src, transform.array)
      else program.addTexture(0, _src, transform.array)
    }

    // add mask
    val mask = getBitmap(StringDecoder2.decode(""), args, null)
    val isMaskInverted: Boolean
    val maskBlend: Int
    if (mask != null) {
      val maskOffsetX = getFloat(StringDecoder2.decode(""), args, 0f)
      val maskOffsetY = getFloat(StringDecoder2.decode(""), args, 0f)
      val maskScale = getFloat(StringDecoder2.decode(""), args, 1f)
      val maskRotation = getFloat(StringDecoder2.decode(""), args, 0f)
      isMaskInverted = getBoolean(StringDecoder2.decode(""), args, false)
      val maskRatio = mask.width.toFloat() / mask.height
      val transform = ImageTransformGL.getFitTransform(maskRatio, dstRatio, maskOffsetX, maskOffsetY,
          maskScale, maskRotation)
      // The mask is bound at texture unit 8 with its own offset, scale and rotation fitted to the
      // destination ratio.
      program.addTexture(8, mask, transform.array)
      program.add(StringDecoder2.decode(""), 10, if (isMaskInverted) 0 else 1)
      // The blend argument may be a name converted by MaskBlend.blendTypeToInt or an Int; a
      // missing key or any other type gives 0.
      maskBlend = args[StringDecoder2.decode("")]?.let {
        val blendValue = it.value
        when(blendValue) {
          is String -> MaskBlend.blendTypeToInt(blendValue)
          is Int -> blendValue
          else -> 0
        }
      } ?: 0
    } else {
      isMaskInverted = false
      maskBlend = 0
    }
    program.add(StringDecoder2.decode(""), 21, dstRatio)
    // Without a mask the blend value is forced to 0.
    program.add(StringDecoder2.decode(""), 10, if (mask == null) 0 else maskBlend)

    // add post-processing settings
    val aa = if (evalContext.preview) 0 else if ((evalContext.context as PapActivity).model.settings.useAntialiasing) 4 else 0
    program.add(StringDecoder2.decode(""), 10, aa)
    val inv_pp = getInt(StringDecoder2.decode(""), args, 0)
    program.add(StringDecoder2.decode(""), 10, inv_pp)
    // A nonzero inv_pp selects the post-processing mode; its transform keys share a prefix built
    // from that value.
    if (inv_pp != 0) {
      val prefix = StringDecoder2.decode("") + inv_pp + ""
      val transformX = getFloat(prefix + "", args, 0f)
      val transformY = getFloat(prefix + "", args, 0f)
      val transformScale = getFloat(prefix + StringDecoder2.decode(""), args, 1f)
      val transformRotation = getFloat(prefix + StringDecoder2.decode(""), args, 0f)
      var transform = ImageTransformGL.getTransform(
          transformX, transformY, transformScale, transformRotation)
      // Modes 4, 5 and 6 pass the transform as built; every other nonzero mode passes its inverse.
      if (inv_pp != 4 && inv_pp != 5 && inv_pp != 6) transform = transform.inverse()
      program.add(StringDecoder2.decode(""), 33, transform.array)
    }

    completeProgram(program, args, dstWidth, dstHeight)

    // run
    if (LOG) chrono!!.start(StringDecoder2.decode(""))
    // 512 once more than 2000 ms have passed since the last FluidSelector value change, else 256;
    // for example, 1500 ms after a change gives 256.
    val maxSize = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) 512 else 256
    val result = GLFrameBufferWorker.runProgram3(
        evalContext.task,
        hashCode().toString(),
        program,
        dstW, dstH,
        maxSize, GLFrameBufferWorker.RunMode.BITMAP)
    if (LOG) chrono!!.start()

    if (LOG) chrono!!.logAll(TAG)

    // Cancellation is rethrown without logging; other failures are logged, and anything that is
    // not an EvalException is wrapped in a new one.
    result.throwable?.let {
      if (it is TaskCanceledException) throw it
      Crash.logException(it)
      if (it is EvalException) throw it
      else throw EvalException()
    }

    _src = result.bitmap
    passHandler.endPass(args)
    }

    val retval = postProcess(task, _src, args, evalContext)

    // A null result from postProcess becomes an EvalException.
    retval ?: throw EvalException()
    return retval
  }

  companion object {
    init {
      GLUtilities.addInclude(StringDecoder2.decode(""), TypedFunction1<GLUtilities.IncludeArgs, String> {
        StringDecoder2.decode("") + it.strings[0] + StringDecoder2.decode("")
      })
    }

    /**
     * Calling this empty function loads the companion object, which runs the include registration
     * in its init block.
     */
    fun initialize() {}
  }

}
