/*
 * Sets up a GL filter that draws its source as a lit solid height map. completeProgram reads named
 * values from args, builds model and tilt matrices with RenderScript's Matrix4f, and passes each
 * scalar, color and matrix to the GL program through program.add. The program name, the file name
 * and every argument key come from StringDecoder2.decode. The keys that create stores with setArg
 * must therefore match the ones completeProgram reads back. All instances share one uid, made when
 * the companion object is initialised.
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
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HeightMapLightingSolidSimplifiedGL: ImageGeomTransformGL() {
    override fun getTileSize(): Int = 256
    override fun getName(): String = StringDecoder2.decode("")
    override fun getProgramFileName(): String = StringDecoder2.decode("")
    /**
     * Returns the companion's uid whatever args holds, so every instance and every argument set
     * gets the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    override fun supplyInverseModelTransform(): Boolean = true


    /**
     * Makes a new instance and hands it to copyChildren. The class declares no instance fields, so
     * nothing else is copied here.
     */
    override fun copy(): Filter {
        val copy = HeightMapLightingSolidSimplifiedGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Intensity falls back to the inherited defaultIntensity, while most other scalars here
        // default to 0.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        val antiAlias = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, antiAlias)
        val mapCenterX = getFloat(StringDecoder2.decode(""), args, 0f)
        val mapCenterY = getFloat(StringDecoder2.decode(""), args, 0f)
        // Model
        val rotateY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val depth = getFloat(StringDecoder2.decode(""), args, 1f)
        getFloat(StringDecoder2.decode(""), args, 0f)
        // Model transform
        val modelTransform = Matrix4f()
        // Matrix4f translate and rotate each post-multiply, so the result is T·Ry·Rx. A point is
        // rotated about X, then about Y, then moved to the map centre and pushed back along -z by
        // depth (depth 1 gives z = -1).
        modelTransform.translate(mapCenterX, mapCenterY, -depth)
        // Matrix4f takes degrees, so each unit of rotateY is 60°: rotateY = 1.5 gives 90°. rotateX
        // is negated before the same scaling.
        modelTransform.rotate(rotateY * 60f, 0f, 1f, 0f)
        modelTransform.rotate(-rotateX * 60f, 1f, 0f, 0f)
        // A second matrix is built from the model's array and then inverted to give the inverse
        // transform.
        val inverseModelTransform = Matrix4f(modelTransform.array)
        inverseModelTransform.inverse()
        program.add(StringDecoder2.decode(""), 34, modelTransform.array)
        // supplyInverseModelTransform returns true and the class is final, so the inverse is
        // always added after the forward matrix.
        if (supplyInverseModelTransform())
            program.add(StringDecoder2.decode(""), 34, inverseModelTransform.array)
        val lightingDiffuse = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, lightingDiffuse)
        // lightingHeight (default 10) is uploaded as a scalar and also reused below as the tilt
        // matrix's z offset.
        val lightingHeight = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, lightingHeight)
        // Tilt transform
        val tiltX = getFloat(StringDecoder2.decode(""), args, 0f)
        val tiltY = getFloat(StringDecoder2.decode(""), args, 0f)
        val tiltTransform = Matrix4f()
        val pi = PI.toFloat()
        // Tilt values are treated as radians and converted to degrees, so tiltY = π/2 gives 90°.
        // Unlike the model rotations, they are not scaled by 60.
        tiltTransform.rotate(tiltY * 180f / pi, 0f, 1f, 0f)
        tiltTransform.rotate(tiltX * 180f / pi, 1f, 0f, 0f)
        // The translation comes last in the product Ry·Rx·T, so the z offset is rotated by the
        // tilt. With both tilts at 0, the matrix is only a move of 10 along z at the default
        // height.
        tiltTransform.translate(0f, 0f, lightingHeight)
        program.add(StringDecoder2.decode(""), 34, tiltTransform.array)
        // Colors
        val ambientColor = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY))
        program.add(StringDecoder2.decode(""), 24, ambientColor)
        val diffuseColor = colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY))
        program.add(StringDecoder2.decode(""), 24, diffuseColor)
        val factorA = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, factorA)
        val factorD = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, factorD)
        // factorS defaults to 100, while the other factors and distance default to 0.
        val factorS = getFloat(StringDecoder2.decode(""), args, 100f)
        program.add(StringDecoder2.decode(""), 21, factorS)
        val distance = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, distance)
    }

    companion object {
        /**
         * Generated once when the companion is initialised and shared by every instance. It is an
         * internal var, so code in the same module can replace it.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = HeightMapLightingSolidSimplifiedGL::class.java.toString()

        @JvmStatic
        fun create(
                source: Filter,
                rx: Float,
                ry: Float,
                scale: Float,
                intensity: Float
        ): Filter {
            // Stores source first, then fills every other key with fixed values, with rx, ry,
            // scale and intensity in their slots. Values wrapped in Constant go through a
            // different setArg overload than the raw Int colors and Float values further down.
            val solid = HeightMapLightingSolidSimplifiedGL()
            solid.setArg(StringDecoder2.decode(""), source)
            solid.setArg(StringDecoder2.decode(""), Constant(1f))
            solid.setArg(StringDecoder2.decode(""), Constant(rx))
            solid.setArg(StringDecoder2.decode(""), Constant(ry))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(scale))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Constant(intensity))
            solid.setArg(StringDecoder2.decode(""), Constant(0f))
            solid.setArg(StringDecoder2.decode(""), Color.GRAY)
            solid.setArg(StringDecoder2.decode(""), Color.BLACK)
            solid.setArg(StringDecoder2.decode(""), 0f)
            solid.setArg(StringDecoder2.decode(""), 0f)
            solid.setArg(StringDecoder2.decode(""), 100f)
            solid.setArg(StringDecoder2.decode(""), 0f)
            solid.setArg(StringDecoder2.decode(""), 0f)
            solid.setArg(StringDecoder2.decode(""), 10f)
            solid.setArg(StringDecoder2.decode(""), 0.4f)
            solid.setArg(StringDecoder2.decode(""), 0.4f)
            return solid
        }
    }
}
