/*
 * Builds the inputs for a GL program that lights and places a surface in perspective.
 * completeProgram reads values from the argument map and registers them with the program as
 * scalars, four-float colors and 4x4 matrices. The surface matrix is built from two translations,
 * two rotation inputs and a focal depth, and its inverse is registered right after it. A second
 * matrix holds a light point at distance lightZ from the origin and swings it by two angles.
 * create returns an instance with a source filter and a fixed set of starting arguments.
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

class HeightMapLightingGLTest2 : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // The fallback is the base class's defaultIntensity rather than a literal, unlike the
        // scalars that follow.
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, defaultIntensity))

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        val translateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val translateY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotateX = getFloat(StringDecoder2.decode(""), args, 0f)
        val focal = getFloat(StringDecoder2.decode(""), args, 1f)
        getFloat(StringDecoder2.decode(""), args, 0f)

        // Matrix4f's translate and rotate each post-multiply, so this is T·Ry·Rx: a point is
        // rotated about x first, then about y, then moved. Each rotation input unit is 60 degrees,
        // so rotateY = 0.5 gives 30°. With focal at its fallback of 1, the surface sits one unit
        // along negative z.
        val surfaceTransform = Matrix4f().also {
            it.translate(
                translateX,
                translateY,
                -focal
            )
            it.rotate(60f * rotateY, 0f, 1f, 0f)
            it.rotate(-60f * rotateX, 1f, 0f, 0f)
        }
        // Built from surfaceTransform's array because inverse() works in place, and the forward
        // matrix must stay intact for the next add. A rotation plus a translation always has an
        // inverse.
        val inverseSurfaceTransform = Matrix4f(surfaceTransform.array).also {
            it.inverse()
        }
        program.add(StringDecoder2.decode(""), 34, surfaceTransform.array)

        // The class is final and its override returns true, so both matrices are always registered
        // here.
        if(supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, inverseSurfaceTransform.array)
        }

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        val lightZ = getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, lightZ)

        val lightRx = getFloat(StringDecoder2.decode(""), args, 0f)
        val lightRy = getFloat(StringDecoder2.decode(""), args, 0f)

        // The result is Ry·Rx·T(0,0,lightZ): the point is first placed lightZ along z and then
        // rotated about the origin, so it stays at distance lightZ. The angles are read as radians
        // and converted to degrees for rotate. For example, lightRy = PI/2 gives 90°, which moves
        // a light at the fallback z of 10 to (10, 0, 0).
        val lightTransform = Matrix4f().also {
            it.rotate(180 * lightRy / PI.toFloat(), 0f, 1f, 0f)
            it.rotate(180 * lightRx / PI.toFloat(), 1f, 0f, 0f)
            it.translate(0f, 0f, lightZ)
        }

        program.add(StringDecoder2.decode(""), 34, lightTransform.array)

        // colorToFloat4 unpacks the int color before registration, and both colors fall back to
        // Color.GRAY.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY)))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(getInt(StringDecoder2.decode(""), args, Color.GRAY)))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 100f))

        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
    }

    override fun copy(): Filter {
        val result = HeightMapLightingGLTest2()
        super.copyChildren(result)
        return result
    }

    /**
     * The args are ignored, so every instance and every argument set report the one id generated
     * when the companion is initialised.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    override fun getProgramFileName(): String {
        return StringDecoder2.decode("")
    }

    override fun getTileSize(): Int {
        return 256
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        val TAG = HeightMapLightingGLTest2::class.java.toString()
        /**
         * This is an internal var, so code in the same module can replace the id shared by every
         * instance.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Numeric arguments are wrapped in Constant and set after the source filter.
         */
        @JvmStatic
        fun create(
            source: Filter,
            rx: Float,
            ry: Float,
            scale: Float,
            intensity: Float
        ): Filter {

            val filter = HeightMapLightingGLTest2()

            filter.setArg(StringDecoder2.decode(""), source)

            filter.setArg(StringDecoder2.decode(""), Constant(1f))

            filter.setArg(StringDecoder2.decode(""), Constant(rx))
            filter.setArg(StringDecoder2.decode(""), Constant(ry))

            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))

            filter.setArg(StringDecoder2.decode(""), Constant(scale))

            filter.setArg(StringDecoder2.decode(""), Constant(0f))

            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(intensity))

            filter.setArg(StringDecoder2.decode(""), Constant(0f))

            // The colors and the trailing scalars are passed unwrapped as an Int and Floats,
            // unlike the Constant values above.
            filter.setArg(StringDecoder2.decode(""), Color.GRAY)
            filter.setArg(StringDecoder2.decode(""), Color.BLACK)

            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 100f)
            filter.setArg(StringDecoder2.decode(""), 0f)
            filter.setArg(StringDecoder2.decode(""), 0f)

            filter.setArg(StringDecoder2.decode(""), 10f)
            filter.setArg(StringDecoder2.decode(""), .4f)
            filter.setArg(StringDecoder2.decode(""), .4f)

            return filter
        }
    }
}
