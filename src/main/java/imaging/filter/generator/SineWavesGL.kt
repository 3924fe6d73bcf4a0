/*
 * Sets up a GPU-drawn sine-wave pattern. completeProgram reads colors, an integer count, contrast,
 * bias, amplitude, offset and an angle from the argument map, converts some of them, and passes
 * each to the program through program.add. requiresSourceBitmap returns false, so no source bitmap
 * is required. create returns an instance whose args are already set through setArg, and
 * completeProgram later reads those args back with getInt and getFloat.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.tan

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class SineWavesGL : ImageGeomTransformGL() {

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    /**
     * args is ignored and the companion's uid is returned, so every instance and every argument
     * set reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // 0xFF000000 is a Long literal above Int.MAX_VALUE, so toInt keeps its 32-bit pattern as a
        // negative Int.
        val color1 = getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt())
        val color2 = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt())
        val color3 = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt())
        // One is subtracted before sending: a read value of 1 gives 0, and 5 gives 4.
        val waveCount = getInt(StringDecoder2.decode(""), args, 1) - 1

        // The read value is inverted: 0 gives 100, 30 gives 70, and 100 gives 0.
        val contrast = 100 - getFloat(StringDecoder2.decode(""), args, 0F)
        // The value is shifted by 100 and halved: -100 gives 0, 0 gives 50, and 100 gives 100.
        val bias = (getFloat(StringDecoder2.decode(""), args, 0F) + 100) / 2

        program.add(StringDecoder2.decode(""), 10, waveCount)

        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color2))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color3))

        program.add(StringDecoder2.decode(""), 21, contrast)
        program.add(StringDecoder2.decode(""), 21, bias)

        val amplitude = getFloat(StringDecoder2.decode(""), args, 10F)
        program.add(StringDecoder2.decode(""), 21, amplitude)

        val offset = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, offset)

        // tan(π/2 − a) equals cot(a), with a in radians. An input of π/4 sends 1, while an input
        // of 0 sends a very large finite value of about 1.6e16, because Math.PI/2 is not exact.
        val angle = (Math.PI / 2 // because tangent
                - getFloat(StringDecoder2.decode(""), args, 0f)).toDouble()
        val tangent = tan(angle).toFloat()
        program.add(StringDecoder2.decode(""), 21, tangent)
    }

    override fun copy(): Filter {
        return SineWavesGL().also { copyChildren(it) }
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    companion object {
        /**
         * This is generated once when the companion initializes and is shared by all instances;
         * getProgramUid returns it.
         */
        internal var uid = GLUtilities.generateUid()
        /**
         * Class.toString prefixes "class ", so the value is "class
         * imaging.filter.generator.SineWavesGL".
         */
        val TAG: String = SineWavesGL::class.java.toString()

        /**
         * The args are set in a fixed order. The caller's three colors and scale are placed among
         * constant values, and completeProgram reads all of them back.
         */
        fun create(color1: Int, color2: Int, color3: Int, scale: Float): Filter {
            return SineWavesGL().apply {
                setArg(StringDecoder2.decode(""), color1)
                setArg(StringDecoder2.decode(""), color2)
                setArg(StringDecoder2.decode(""), color3)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), scale)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 1F)
                setArg(StringDecoder2.decode(""), 10F)
                setArg(StringDecoder2.decode(""), 80F)
                setArg(StringDecoder2.decode(""), 20F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
            }
        }
    }
}
