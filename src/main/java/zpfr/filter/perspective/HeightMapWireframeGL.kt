/*
 * Sets up a tiled GL image-geometry filter that follows the same path as the triangle-surface
 * filter but feeds a smaller set of values. `create` stores arguments in a new instance, and
 * `completeProgram` reads them back and adds scalars, one color, model, inverse-model and camera
 * matrices, and two optional fitted textures to the program. Compared with that filter, it sends
 * an extra scalar after the camera matrix, a single color, and four trailing scalars instead of
 * five. All instances share one program id drawn when the class loads.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f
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
import zpfr.filter.colorToFloat4

class HeightMapWireframeGL : ImageGeomTransformGL() {
    companion object {
        val TAG = HeightMapWireframeGL::class.java.toString()
        /**
         * Drawn once per class. It is shared by every instance and returned regardless of
         * arguments, so there is one program for all of them.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
            val f = HeightMapWireframeGL()
            val spacing = 0.0f
            val xOffset = 0.0f
            val yOffset = 0.0f
            val xBreak = 0.0f
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), Constant(1f))
            f.setArg(StringDecoder2.decode(""), Constant(rx))
            f.setArg(StringDecoder2.decode(""), Constant(ry))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(scale))
            f.setArg(StringDecoder2.decode(""), Constant(xOffset))
            f.setArg(StringDecoder2.decode(""), Constant(yOffset))
            f.setArg(StringDecoder2.decode(""), Constant(spacing))
            f.setArg(StringDecoder2.decode(""), count)
            f.setArg(StringDecoder2.decode(""), Constant(intensity))
            f.setArg(StringDecoder2.decode(""), Constant(xBreak))
            f.setArg(StringDecoder2.decode(""), Color.BLACK)
            f.setArg(StringDecoder2.decode(""), Color.BLACK)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 20f)
            f.setArg(StringDecoder2.decode(""), 0f)
            return f
        }
    }

    override fun getTileSize(): Int {
        return 256
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return HeightMapWireframeGL.uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Falls back to the inherited `defaultIntensity` rather than a literal.
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        // Texture unit 1. Its fit matrix comes from the bitmap's and the output's aspect ratios,
        // for example 800/400 = 2 against 1920/1080 ≈ 1.78.
        val posBitmap = Filter.getBitmap(StringDecoder2.decode(""), args, null)
        if (null != posBitmap) {
            val ratio = posBitmap.width.toFloat() / posBitmap.height
            val fit = ImageTransformGL.getFitTransform(ratio, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(1, posBitmap, fit.array)
        } else {
            // No map supplied: pass an all-zero fit matrix
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
        // The second optional bitmap, on texture unit 2. When it is absent, a zero 3x3 matrix is
        // sent just as for the first.
        val colorBitmap = Filter.getBitmap(StringDecoder2.decode(""), args, null)
        if (null != colorBitmap) {
            val ratio = colorBitmap.width.toFloat() / colorBitmap.height
            val fit = ImageTransformGL.getFitTransform(ratio, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, colorBitmap, fit.array)
        } else {
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
        val xPosTileOffset = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val yPosTileOffset = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val xAlignment = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val yAlignment = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val repeat = Filter.getFloat(StringDecoder2.decode(""), args, 1f)
        val scaleX = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // Model transform and its inverse
        val matrix = Matrix4f()
        // Post-multiplied, so a point is rotated about x, then about y, then moved. The default
        // `repeat` of 1 places it at z = -1, and an alignment of 1 turns it by 60 degrees.
        matrix.translate(xPosTileOffset, yPosTileOffset, -repeat)
        matrix.rotate(xAlignment * 60f, 0f, 1f, 0f)
        matrix.rotate(-yAlignment * 60f, 1f, 0f, 0f)
        // Built from a copy of the values, so inverting it leaves `matrix` as sent. A rotation and
        // translation always have an inverse.
        val foo = Matrix4f(matrix.array)
        foo.inverse()
        program.add(StringDecoder2.decode(""), 34, matrix.array)
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, foo.array)
        }
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 10f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        // Used twice, as a scalar and as the camera's z distance, which defaults to 10.
        val edgeSmoothing = Filter.getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, edgeSmoothing)

        // Camera transform: rotations given in radians, translated by the same distance
        val xRot = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val yRot = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val matrix2 = Matrix4f()
        // Radians are turned into degrees: an `xRot` of π/4 gives 45 degrees about the x axis.
        matrix2.rotate(180f * yRot / Math.PI.toFloat(), 0f, 1f, 0f)
        matrix2.rotate(180f * xRot / Math.PI.toFloat(), 1f, 0f, 0f)
        // Multiplied last, so it acts on points before both rotations.
        matrix2.translate(0f, 0f, edgeSmoothing)
        program.add(StringDecoder2.decode(""), 34, matrix2.array)
        // A scalar with fallback 0, sent between the camera matrix and the color. The triangle
        // filter sends a background color at this point instead.
        val hf = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, hf)
        val foreground = colorToFloat4(Filter.getInt(StringDecoder2.decode(""), args, Color.WHITE))
        program.add(StringDecoder2.decode(""), 24, foreground)
        // An Int scalar with fallback 1.
        val aas = Filter.getInt(StringDecoder2.decode(""), args, 1)
        program.add(StringDecoder2.decode(""), 21, aas)

        // Four trailing scalars; `xScale` falls back to 100 and the others to 0.
        val xBreak = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val xFlatten = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val xScale = Filter.getFloat(StringDecoder2.decode(""), args, 100f)
        val yScale = Filter.getFloat(StringDecoder2.decode(""), args, 0f)

        program.add(StringDecoder2.decode(""), 21, xBreak)
        program.add(StringDecoder2.decode(""), 21, xFlatten)
        program.add(StringDecoder2.decode(""), 21, xScale)
        program.add(StringDecoder2.decode(""), 21, yScale)
    }
    override fun supplyInverseModelTransform() = true
    /**
     * Returns a fresh instance, and `copyChildren` copies this one's state into it.
     */
    override fun copy(): Filter {
        val f = HeightMapWireframeGL()
        copyChildren(f)
        return f
    }

}
