/*
 * Sets up a GPU image-geometry filter. completeProgram reads offset, rotation and scale arguments
 * and builds a 4x4 model matrix and its inverse from them. It adds both matrices to the shader
 * program, together with several derived scalar values and two integer flags. getProgramUid
 * returns the same class-wide uid whatever the arguments are. The create factory seeds the
 * argument map with starting values, so completeProgram's fallbacks apply only when an argument is
 * missing.
 */
package zpfr.filter.perspective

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
import zpfr.filter.constants.Constants

class InfiniteGL : ImageGeomTransformGL() {
    override fun getName(): String
        = StringDecoder2.decode("")

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    /**
     * Ignores args and returns the companion's shared uid, so every argument set maps to the same
     * program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Builds a fresh instance and passes it to the inherited copyChildren, so the caller gets a
     * separate Filter object rather than this one.
     */
    override fun copy(): Filter {
        val dgl = InfiniteGL()
        copyChildren(dgl)
        return dgl
    }

    /**
     * Reads each argument with a fallback default and adds the derived values to program in a
     * fixed order; EvalException can come from the argument reads.
     */
    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // getFloat returns the given default when a key is absent, so with no arguments the
        // offsets and rotations are 0 and the scale is 1.
        val offsetX = getFloat(StringDecoder2.decode(""), args, 0f)
        val offsetY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotY = getFloat(StringDecoder2.decode(""), args, 0f)
        val rotX = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 1f)
        getFloat(StringDecoder2.decode(""), args, 0f)

        // Order matters because translate and rotate each compose onto the current matrix: first
        // the translation, then rotation about Y, then about X. The Z offset is the negated scale,
        // so scale 2 moves by -2. Matrix4f.rotate takes degrees, so a rotation argument of 0.5
        // becomes 30 degrees.
        val modelInverseTransform = Matrix4f()
        modelInverseTransform.translate(offsetX, offsetY, -scale)
        modelInverseTransform.rotate(rotY * 60f, 0f, 1f, 0f)
        modelInverseTransform.rotate(-rotX * 60f, 1f, 0f, 0f)

        // Copies the composed matrix and inverts the copy in place, so modelInverseTransform keeps
        // the composed matrix and modelTransform holds its inverse.
        val modelTransform = Matrix4f(modelInverseTransform.array)
        modelTransform.inverse()

        program.add(StringDecoder2.decode(""), 34, modelInverseTransform.array)
        // supplyInverseModelTransform returns true in this class, so both matrices are always
        // added.
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, modelTransform.array)
        }
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Maps the argument through 100 - 2v: 25 gives 50 and 50 gives 0, while inputs above 50 go
        // negative.
        program.add(StringDecoder2.decode(""), 21, 100 - 2 * getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, 100 - 2 * getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        // Subtracts from 100 with a default of 100, so a missing argument yields 0 and 35 yields
        // 65.
        program.add(StringDecoder2.decode(""), 21, 100.0 - getFloat(StringDecoder2.decode(""), args, 100f))
        program.add(StringDecoder2.decode(""), 21, getFloat(StringDecoder2.decode(""), args, 0f))
        program.add(StringDecoder2.decode(""), 10, getInt(StringDecoder2.decode(""), args, 0))
        // Turns the mode string into an integer: DOUBLE_PLANE gives 1, BOX_MAP gives 2 and
        // anything else gives 0. A missing argument falls back to DOUBLE_PLANE and therefore to 1.
        program.add(StringDecoder2.decode(""), 10, when (getString(StringDecoder2.decode(""), args, Constants.DOUBLE_PLANE)) {
            Constants.DOUBLE_PLANE -> 1
            Constants.BOX_MAP -> 2
            else -> 0
        })
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        /**
         * Generated once when the companion is initialised and shared by every instance through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = InfiniteGL::class.java.toString()

        /**
         * Attaches source, which the signature lets be null, then stores starting values under
         * fixed keys. rx, ry, scale and the other floats are wrapped in Constant, while the
         * trailing settings are stored as raw Int and Double values.
         */
        @JvmStatic
        fun create(source: Filter?,
                   rx: Float,
                   ry: Float,
                   scale: Float): Filter {
            val filter = InfiniteGL()
            filter.setArg(StringDecoder2.decode(""), source)
            filter.setArg(StringDecoder2.decode(""), Constants.DOUBLE_PLANE)
            filter.setArg(StringDecoder2.decode(""), Constant(2f))
            filter.setArg(StringDecoder2.decode(""), Constant(rx))
            filter.setArg(StringDecoder2.decode(""), Constant(ry))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(scale))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), Constant(0f))
            filter.setArg(StringDecoder2.decode(""), 0)
            filter.setArg(StringDecoder2.decode(""), 1)
            filter.setArg(StringDecoder2.decode(""), 50.0)
            filter.setArg(StringDecoder2.decode(""), 25.0)
            filter.setArg(StringDecoder2.decode(""), 35.0)
            filter.setArg(StringDecoder2.decode(""), 0.0)
            filter.setArg(StringDecoder2.decode(""), 100.0)
            return filter
        }
    }
}
