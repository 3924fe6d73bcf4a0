/*
 * Configures an iterated wave GL filter. completeProgram reads a coefficient, a mirrored value, an
 * intensity, an integer extent and two offsets, then builds a transform from translation, scale
 * and angle. It adds both that matrix and its inverse to the program. The matrix is inverted first
 * when doInverseModelTransform returns true, so that setting swaps the order of the two matrices.
 * The companion create overloads set the source and wrap several numbers in Constant before
 * storing them. All instances share one uid made when the companion initialises.
 */
package zpfr.filter.art

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class IteratedWaveGL : ImageGeomTransformGL() {

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        var coeff = getFloat(StringDecoder2.decode(""), args, 0f)
        // The value is mirrored around 100, so the default 100 gives 0 and 25 gives 75, and the
        // mirrored value is what reaches the program.
        var flip = 100f - getFloat(StringDecoder2.decode(""), args, 100f)
        var swirl = getFloat(StringDecoder2.decode(""), args, this.getDefaultIntensity())
        var extent = getInt(StringDecoder2.decode(""), args, 10)

        program.add(StringDecoder2.decode(""), 21, coeff)
        program.add(StringDecoder2.decode(""), 21, swirl)
        program.add(StringDecoder2.decode(""), 21, flip)
        program.add(StringDecoder2.decode(""), 10, extent)

        var offsetX = getFloat(StringDecoder2.decode(""), args, 0f)
        var offsetY = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, offsetX)
        program.add(StringDecoder2.decode(""), 21, offsetY)

        var translateX = getFloat(StringDecoder2.decode(""), args, 0f)
        var translateY = getFloat(StringDecoder2.decode(""), args, 0f)
        var scale = getFloat(StringDecoder2.decode(""), args, 1f)
        var angle = getFloat(StringDecoder2.decode(""), args, 0f)

        var t = ImageTransformGL.getTransform(translateX, translateY, scale, angle)
        // With inversion on, t becomes the inverse, so the first matrix added is the inverse and
        // the second, inverse(t), is the original again. With it off, the original comes first and
        // the inverse second.
        if (doInverseModelTransform()) {
            t = ImageTransformGL.inverse(t)
        }
        // the transform and its inverse are both passed to the program
        var v = t.array
        program.add(StringDecoder2.decode(""), 33, v)
        v = ImageTransformGL.inverse(t).array
        program.add(StringDecoder2.decode(""), 33, v)
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val filter = IteratedWaveGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }
    
    companion object {

        val TAG = IteratedWaveGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        public @JvmStatic fun create(
            source: Filter?,
            tx: Float,
            ty: Float,
            scale: Float,
            count: Int,
            intensity: Float,
            regularity: Float,
            angle: Float
        ): Filter {
            // Reuses the seven-argument overload, then sets one more argument from angle.
            val filter = create(source, tx, ty, scale, count, intensity, regularity)
            filter.setArg(StringDecoder2.decode(""), angle)
            return filter
        }

        public @JvmStatic fun create(
            source: Filter?,
            tx: Float,
            ty: Float,
            scale: Float,
            count: Int,
            intensity: Float,
            regularity: Float
        ): Filter {

            // scale, tx, ty and intensity are wrapped in Constant, while regularity, count and the
            // literal defaults are stored raw; Math.PI / 4 is stored as a Double.
            var filter = IteratedWaveGL()
            filter.setArg(StringDecoder2.decode(""), source)

            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), 0.0f)
            filter.setArg(StringDecoder2.decode(""), Constant(tx))
            filter.setArg(StringDecoder2.decode(""), Constant(ty))
            filter.setArg(StringDecoder2.decode(""), Math.PI / 4)

            filter.setArg(StringDecoder2.decode(""), Constant(intensity))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), regularity)
            filter.setArg(StringDecoder2.decode(""), count)
            return filter
        }
    }
}
