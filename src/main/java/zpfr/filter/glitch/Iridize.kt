/*
 * Defines a filter built on ImagePerPixelTransformGL that can also take a bitmap argument. Its
 * three create overloads differ in two ways: whether a second source is stored, and whether the
 * last two arguments are the fixed 300f pair or caller-given mode values. When its program is
 * completed, it passes four floats. It then either hands the bitmap to addTexture with index 1,
 * along with a transform fitted to the output's aspect ratio, or, when there is no bitmap, adds a
 * zeroed 3×3 array instead.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class Iridize : ImagePerPixelTransformGL() {

    override fun copy(): Filter {
        val copy_ = Iridize()
        copyChildren(copy_)
        return copy_
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, intensity)
        // Unlike the other floats, this one falls back to the inherited defaultIntensity rather
        // than 0f.
        val contrast = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, contrast)
        val mode = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, mode)
        val brightness = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, brightness)
        val buffer = getBitmap(StringDecoder2.decode(""), args, null)
        // Without a bitmap, no texture is added. A nine-element zero array goes to the program
        // under type code 33 instead, so that slot still receives a value.
        if (buffer != null) {
            // The fit transform compares the bitmap's aspect ratio with the output's. For example,
            // a 200×100 bitmap gives 2.0, against 0.5625 for a 1080×1920 output.
            val tr = ImageTransformGL.getFitTransform(buffer.width.toFloat() / buffer.height, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, buffer, tr.array)
        }
        else program.add(StringDecoder2.decode(""), 33, FloatArray(3 * 3))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    companion object {

        val TAG = Iridize::class.java.toString()

        /**
         * Generated once when the companion initializes, and getProgramUid returns it for every
         * instance.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, balance: Float): Filter {
            val gl = Iridize()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), balance)
            gl.setArg(StringDecoder2.decode(""), 300f)
            gl.setArg(StringDecoder2.decode(""), 300f)

            gl.initLocusFields()

            return gl
        }

        /**
         * Same as the three-argument create, with source2 stored right after source.
         */
        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, balance: Float): Filter {
            val gl = Iridize()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), source2)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), balance)
            gl.setArg(StringDecoder2.decode(""), 300f)
            gl.setArg(StringDecoder2.decode(""), 300f)

            gl.initLocusFields()

            return gl
        }

        /**
         * mode and mode2 take the two slots that the shorter overloads fill with 300f each.
         */
        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, balance: Float, mode: Float, mode2: Float): Filter {
            val gl = Iridize()

            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), source2)
            gl.setArg(StringDecoder2.decode(""), intensity)
            gl.setArg(StringDecoder2.decode(""), balance)
            gl.setArg(StringDecoder2.decode(""), mode)
            gl.setArg(StringDecoder2.decode(""), mode2)

            gl.initLocusFields()

            return gl
        }
    }
}
