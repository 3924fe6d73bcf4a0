/*
 * Feeds a shader program the same sequence of values as HeightMapReflectGL, but without textures
 * or a detail code. completeProgram pushes intensity and one more float, then a model matrix built
 * from position, yaw and pitch, its inverse, and a camera matrix orbiting at planeDistance, and
 * ends with two colours and four floats. The companion's create returns an instance with all
 * arguments preset, and every instance reports the companion uid as its program id.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HeightMapReflectLightGL : ImageGeomTransformGL() {
    /**
     * Only the children need copying, because the class declares no fields of its own.
     */
    override fun copy() : Filter {
        val result = HeightMapReflectLightGL()
        copyChildren(result)
        return result
    }
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getTileSize(): Int
        = 256
    override fun isIntensityBlendable() : Boolean
        = true

    /**
     * Returning true makes completeProgram upload the inverse model matrix as well.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    /**
     * Ignores args; the class-qualified name resolves to this class's own companion uid.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return HeightMapReflectLightGL.uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float) {
        // The order of these add calls fixes the sequence the program receives; each getter's
        // third argument is the fallback passed to it.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))

        // Modelview matrix.
        val x = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val y = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val yaw = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val pitch = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val z = Filter.getFloat(StringDecoder2.decode(""), args, 1f)
        // Read but not applied to the model matrix.
        val roll = Filter.getFloat(StringDecoder2.decode(""), args, 0f)

        // Post-multiplication gives T·Ry·Rx: pitch first, then yaw, then the move by (x, y, -z).
        // Pitch is negated and scaled by 60, so a pitch of 0.5 turns the model -30 degrees about
        // x.
        val modelMatrix = Matrix4f().apply {
            translate(x, y, -z)
            rotate(yaw * 60.0f, 0f, 1f, 0f)
            rotate(-pitch * 60.0f, 1f, 0f, 0f)
        }
        // Inverted in place from the model matrix's values; the ignored boolean from inverse()
        // cannot signal failure here, since translation and rotation are always invertible.
        val inverseModelMatrix = Matrix4f(modelMatrix.array).apply {
            inverse()
        }
        program.add(StringDecoder2.decode(""), 34, modelMatrix.array)
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, inverseModelMatrix.array)
        }

        // Camera matrix.
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        val planeDistance = Filter.getFloat(StringDecoder2.decode(""), args, 10f)
        program.add(StringDecoder2.decode(""), 21, planeDistance)
        val eye_x = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val eye_y = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // Radians are converted to degrees, so eye_x = π/4 gives 45; the z translation by
        // planeDistance applies to a point before both rotations.
        val cameraMatrix = Matrix4f().apply {
            rotate(eye_y * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
            rotate(eye_x * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
            translate(0f, 0f, planeDistance)
        }
        program.add(StringDecoder2.decode(""), 34, cameraMatrix.array)

        // Miscellaneous.
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(Filter.getInt(StringDecoder2.decode(""), args,-7829368)))
        program.add(StringDecoder2.decode(""), 24, colorToFloat4(Filter.getInt(StringDecoder2.decode(""), args, -7829368)))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))
    }

    companion object {
        val TAG = HeightMapReflectLightGL::class.java.toString()
        /**
         * Created once at companion initialisation and shared by every instance through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Sets 23 arguments, one fewer than HeightMapReflectGL.create because no detail mode is
         * set. The caller's rx, ry, scale and intensity go in Constant wrappers, and black colours
         * and plain floats come last.
         */
        @JvmStatic
        fun create(
                source: Filter,
                rx: Float,
                ry: Float,
                scale: Float,
                intensity: Float): Filter {
            return HeightMapReflectLightGL().apply {
                setArg(StringDecoder2.decode(""), source)
                setArg(StringDecoder2.decode(""), Constant(1f))
                setArg(StringDecoder2.decode(""), Constant(rx))
                setArg(StringDecoder2.decode(""), Constant(ry))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(scale))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Constant(intensity))
                setArg(StringDecoder2.decode(""), Constant(0f))
                setArg(StringDecoder2.decode(""), Color.BLACK)
                setArg(StringDecoder2.decode(""), Color.BLACK)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 100f)
                setArg(StringDecoder2.decode(""), 100f)
                setArg(StringDecoder2.decode(""), 0f)
                setArg(StringDecoder2.decode(""), 10f)
                setArg(StringDecoder2.decode(""), 0.4f)
                setArg(StringDecoder2.decode(""), 0.4f)
            }
        }
    }
}
