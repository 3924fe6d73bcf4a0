/*
 * Sets up a GPU tile-pattern program from the argument map. It reads two colors, an integer
 * reduced by one, an offset, a shrink value and a bit mask. completeProgram turns the mask into a
 * list of set-bit positions. It then sends that array followed by its length, so the program knows
 * how many entries are meaningful. create presets the args from the caller's colors, scale, count
 * and mode together with constants.
 */
package imaging.filter.generator

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.ArrayList
import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class TruchetGL : ImageGeomTransformGL() {

    override fun isIntensityBlendable() = true

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // args is ignored, so every instance returns the same companion uid.
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val color1 = getInt(StringDecoder2.decode(""), args, 0xFF000000.toInt())
        val color2 = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF.toInt())
        // One is subtracted: a read value of 1 sends 0.
        val size = getInt(StringDecoder2.decode(""), args, 1) - 1

        val offset = getFloat(StringDecoder2.decode(""), args, 0F)
        // The value is shifted by 100 and halved: -100 gives 0, 0 gives 50, and 100 gives 100.
        val shrink = (getFloat(StringDecoder2.decode(""), args, 0F) + 100)/2

        program.add(StringDecoder2.decode(""), 10, size)

        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color1))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(color2))

        program.add(StringDecoder2.decode(""), 21, offset)
        program.add(StringDecoder2.decode(""), 21, shrink)

        // collect the 1-based positions of the set bits
        val sourceBitmap = getInt(StringDecoder2.decode(""), args, 1)
        var n = sourceBitmap
        val bits = ArrayList<Int>()
        var i = 1
        // Each pass peels off the lowest bit. For example, 13 (binary 1101) yields [1, 3, 4]. A
        // mask of 0 skips the loop and leaves the list empty, and a positive Int finishes within
        // 31 passes. For a negative mask, Kotlin's % gives -1 on odd steps, so nothing is added
        // and n still reaches 0.
        while (n != 0) {
            val last = n % 2
            n /= 2
            if (last == 1) {
                bits.add(i)
            }
            i += 1
        }

        // The positions and their count are sent together; an empty list sends an empty array and
        // a count of 0.
        program.add(StringDecoder2.decode(""), 205, bits.toIntArray())
        program.add(StringDecoder2.decode(""), 10, bits.size)
    }

    override fun copy(): Filter {
        return TruchetGL().also { copyChildren(it) }
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    companion object {
        /**
         * This is created once per companion and shared by all instances.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = TruchetGL::class.java.toString()

        fun create(color1: Int,
                   color2: Int,
                   scale: Float,
                   count: Int,
                   mode: Int): Filter {
            // The caller's mode and count are stored as Ints, and the remaining preset values are
            // Float constants.
            return TruchetGL().apply {
                setArg(StringDecoder2.decode(""), color1)
                setArg(StringDecoder2.decode(""), color2)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), scale)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 1F)
                setArg(StringDecoder2.decode(""), mode)
                setArg(StringDecoder2.decode(""), count)
                setArg(StringDecoder2.decode(""), 0F)
                setArg(StringDecoder2.decode(""), 0F)
            }
        }
    }
}
