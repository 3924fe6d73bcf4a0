/*
 * Sets up a GL filter that draws up to two bitmap height maps in perspective with lighting.
 * completeProgram attaches each bitmap as a texture with a fit transform, or adds a 3×3 zero array
 * under a decoded name when the bitmap is absent. It then builds model and tilt matrices and
 * uploads heights, colors and blending values through program.add. Argument keys, the program name
 * and the file name come from StringDecoder2.decode, and create stores the values that
 * completeProgram later reads with getFloat, getInt and getBitmap. Every instance shares one uid,
 * made with the companion object.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.math.PI

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HeightMapPixels: ImageGeomTransformGL() {
    override fun getTileSize(): Int = 256
    override fun getName(): String = StringDecoder2.decode("")
    override fun getProgramFileName(): String = StringDecoder2.decode("")
    /**
     * The same uid is returned for any args, so the program id never depends on the argument
     * values.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean = true


    override fun copy(): Filter {
        val copy = HeightMapPixels()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        val antiAlias = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, antiAlias)
        // Maps
        val mapA = getBitmap(StringDecoder2.decode(""), args, null)
        if (mapA != null) {
            // The width is converted to Float before dividing, so a 300×200 bitmap gives 1.5 and
            // not the integer 1. A zero height gives Infinity or NaN instead of throwing.
            val mapAW = mapA.width.toFloat() / mapA.height
            // Fits the bitmap's aspect ratio to the output's aspect ratio. A 1920×1080 output
            // passes about 1.78.
            val mapAScale = ImageTransformGL.getFitTransform(mapAW, outWidth / outHeight, 0f, 0f, 1f, 0f)
            // The first map goes to texture slot 1 together with its fit matrix; the second map
            // uses slot 2.
            program.addTexture(1, mapA, mapAScale.array)
        } else {
            // With no bitmap, nine zeros laid out as a 3×3 matrix are added under a decoded name
            // in place of the texture.
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(
                    0f, 0f, 0f,
                    0f, 0f, 0f,
                    0f, 0f, 0f))
        }
        val mapB = getBitmap(StringDecoder2.decode(""), args, null)
        if (mapB != null) {
            val mapBW = mapB.width.toFloat() / mapB.height
            val mapBScale = ImageTransformGL.getFitTransform(mapBW, outWidth / outHeight, 0f, 0f, 1f, 0f)
            program.addTexture(2, mapB, mapBScale.array)
        } else {
            program.add(StringDecoder2.decode(""), 33, floatArrayOf(
                    0f, 0f, 0f,
                    0f, 0f, 0f,
                    0f, 0f, 0f))
        }
        // Model
        val mapCenterX = getFloat(StringDecoder2.decode(""), args, 0f)
        val mapCenterY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val depth = getFloat(StringDecoder2.decode(""), args, 1f)
        getFloat(StringDecoder2.decode(""), args, 0f)
        // Model transform
        val modelTransform = Matrix4f()
        // Post-multiplication gives T·Ry·Rx, so a point is rotated about X, then about Y, then
        // moved to the map centre and back by depth along -z.
        modelTransform.translate(mapCenterX, mapCenterY, -depth)
        // The angle is in degrees at 60° per unit: rotateY = 1.5 turns 90°. rotateX is negated.
        modelTransform.rotate(rotateY * 60f, 0f, 1f, 0f)
        modelTransform.rotate(-rotateX * 60f, 1f, 0f, 0f)
        val inverseModelTransform = Matrix4f(modelTransform.array)
        inverseModelTransform.inverse()
        program.add(StringDecoder2.decode(""), 34, modelTransform.array)
        // Always true in this final class, so the inverse is uploaded right after the model
        // matrix.
        if (supplyInverseModelTransform())
            program.add(StringDecoder2.decode(""), 34, inverseModelTransform.array)
        // Both map heights default to 10 and the first map's bottom defaults to 0.
        val mapAHeight = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, mapAHeight)
        val mapBHeight = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, mapBHeight)
        val mapABottom = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, mapABottom)
        // Uploaded as a scalar and reused as the tilt matrix's z translation below.
        val lightingHeight = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, lightingHeight)
        // Tilt transform
        val tiltX = getFloat(StringDecoder2.decode(""), args, 0f)
        val tiltY = getFloat(StringDecoder2.decode(""), args, 0f)
        val tiltTransform = Matrix4f()
        val pi = PI.toFloat()
        // Converts radians to degrees, so tiltX = π/2 becomes a 90° turn about X.
        tiltTransform.rotate(tiltY * 180f / pi, 0f, 1f, 0f)
        tiltTransform.rotate(tiltX * 180f / pi, 1f, 0f, 0f)
        // Applied last, so the lighting-height offset is rotated by both tilts. With zero tilt, it
        // is a plain z move of 10 at the default.
        tiltTransform.translate(0f, 0f, lightingHeight)
        program.add(StringDecoder2.decode(""), 34, tiltTransform.array)
        // Colors
        val mapAShadows = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE))
        program.add(StringDecoder2.decode(""), 24, mapAShadows)
        val mapATop = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE))
        program.add(StringDecoder2.decode(""), 24, mapATop)
        val mapBTop = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.WHITE))
        program.add(StringDecoder2.decode(""), 24, mapBTop)
        // blendingMode is read as an Int (default 1), while the low and high blending bounds are
        // Floats that default to 0.
        val blendingMode = getInt(StringDecoder2.decode(""), args, 1)
        program.add(StringDecoder2.decode(""), 21, blendingMode)
        val blendingLo = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, blendingLo)
        val blendingHi = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, blendingHi)
        // distance defaults to 100 here, and factorD defaults to 0.
        val distance = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, distance)
        val factorD = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, factorD)
    }

    companion object {
        /**
         * Created once when the companion is initialised; an internal var, so it can be reassigned
         * within the module.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = HeightMapPixels::class.java.toString()

        @JvmStatic
        fun create(
                source: Filter,
                rx: Float,
                ry: Float,
                scale: Float,
                intensity: Float,
                count: Float
        ): Filter {
            // Stores source first, then fixed values with rx, ry, scale and intensity in their
            // slots. Entries wrapped in Constant and raw Float or Int entries are routed to
            // different setArg overloads.
            val pixels = HeightMapPixels()
            pixels.setArg(StringDecoder2.decode(""), source)
            pixels.setArg(StringDecoder2.decode(""), Constant(1f))
            pixels.setArg(StringDecoder2.decode(""), Constant(rx))
            pixels.setArg(StringDecoder2.decode(""), Constant(ry))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(scale))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            // count is passed as a raw Float rather than wrapped in Constant like rx, ry, scale
            // and intensity.
            pixels.setArg(StringDecoder2.decode(""), count)
            pixels.setArg(StringDecoder2.decode(""), Constant(intensity))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), Constant(0f))
            pixels.setArg(StringDecoder2.decode(""), 0f)
            // The colors are stored as raw Int values: Color.BLACK first, then Color.GRAY.
            pixels.setArg(StringDecoder2.decode(""), Color.BLACK)
            pixels.setArg(StringDecoder2.decode(""), Color.GRAY)
            pixels.setArg(StringDecoder2.decode(""), 0f)
            pixels.setArg(StringDecoder2.decode(""), 0f)
            return pixels
        }
    }
}
