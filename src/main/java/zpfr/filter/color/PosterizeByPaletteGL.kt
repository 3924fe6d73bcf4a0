/*
 * Sets up a per-pixel GL filter that posterizes a source image against a palette image. create
 * stores the source and palette filters as arguments on a new instance. Later, completeProgram
 * pulls the palette back out as a bitmap and passes the program both the bitmap and its pixel
 * count. Every instance reports the same class-wide uid from getProgramUid, whatever its
 * arguments.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.Value

class PosterizeByPaletteGL : ImagePerPixelTransformGL() {
    override fun getName() = StringDecoder2.decode("")
    override fun getProgramFileName() = StringDecoder2.decode("")
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // get palette bitmap.
        val paletteBitmap = getBitmap(StringDecoder2.decode(""), args)

        // pass.
        program.add(StringDecoder2.decode(""), 101, 1, paletteBitmap)
        // The pixel count is width times height, so a 16x1 palette and a 4x4 palette both pass 16.
        program.add(StringDecoder2.decode(""), 10, paletteBitmap.width * paletteBitmap.height)
    }

    companion object {
        // logger.
        val TAG = PosterizeByPaletteGL::class.java.toString()

        // uid.
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, palette: Filter): Filter {
            return PosterizeByPaletteGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), palette)
            }
        }
    }

    override fun copy(): Filter {
        return PosterizeByPaletteGL().also { copyChildren(it) }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
