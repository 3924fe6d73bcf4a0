/*
 * Sets up a per-pixel GL filter that hands its program a vignetting level and three separate
 * offset-and-scale transforms. create stores the source, the vignetting value and three x, y,
 * scale triples. completeProgram rebuilds each triple into a transform with zero rotation, inverts
 * it, and passes the matrix array to the program in first, second, third order. getProgramUid
 * returns one uid shared by every instance.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImagePerPixelTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class RGBOffsetGL : ImagePerPixelTransformGL() {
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
        // pass vignetting level.
        val vignetting = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, vignetting)

        // pass first matrix.
        val x1 = getFloat("", args, 0f)
        val y1 = getFloat("", args, 0f)
        // Scale defaults to 1, while x and y default to 0.
        val scale1 = getFloat(StringDecoder2.decode(""), args, 1f)

        // The program receives the inverse of the transform built from x, y and scale with
        // rotation 0, not the forward transform. The second and third matrices below follow the
        // same steps.
        val firstMatrix = ImageTransformGL.inverse(ImageTransformGL
            .getTransform(x1, y1, scale1, 0f))
        program.add(StringDecoder2.decode(""), 33, firstMatrix.array)

        // pass second matrix.
        val x2 = getFloat("", args, 0f)
        val y2 = getFloat("", args, 0f)
        val scale2 = getFloat(StringDecoder2.decode(""), args, 1f)

        // This is built independently of the first, so the three transforms can differ in both
        // offset and scale.
        val secondMatrix = ImageTransformGL.inverse(ImageTransformGL
            .getTransform(x2, y2, scale2, 0f))
        program.add(StringDecoder2.decode(""), 33, secondMatrix.array)

        // pass third matrix.
        val x3 = getFloat("", args, 0f)
        val y3 = getFloat("", args, 0f)
        val scale3 = getFloat(StringDecoder2.decode(""), args, 1f)

        val thirdMatrix = ImageTransformGL.inverse(ImageTransformGL
            .getTransform(x3, y3, scale3, 0f))
        program.add(StringDecoder2.decode(""), 33, thirdMatrix.array)
    }

    companion object {
        // logger.
        val TAG = RGBOffsetGL::class.java.toString()

        // uid.
        internal var uid: Long = GLUtilities.generateUid()

        /**
         * Each x, y and scale triple is stored as separate arguments, in the same order
         * completeProgram reads them back.
         */
        @JvmStatic
        fun create(
            source: Filter?, vignetting: Float,
            x1: Float, y1: Float, scale1: Float,
            x2: Float, y2: Float, scale2: Float,
            x3: Float, y3: Float, scale3: Float
        ): Filter {

            return RGBOffsetGL().also {
                it.setArg(StringDecoder2.decode(""), source)
                it.setArg(StringDecoder2.decode(""), vignetting)
                it.setArg("", x1)
                it.setArg("", y1)
                it.setArg(StringDecoder2.decode(""), scale1)
                it.setArg("", x2)
                it.setArg("", y2)
                it.setArg(StringDecoder2.decode(""), scale2)
                it.setArg("", x3)
                it.setArg("", y3)
                it.setArg(StringDecoder2.decode(""), scale3)
            }
        }
    }

    override fun copy(): Filter {
        return RGBOffsetGL().also { copyChildren(it) }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
