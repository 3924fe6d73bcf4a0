/*
 * Builds a GL geometric image transform that uses one fixed program file and one uid shared by all
 * instances. create fills the argument map with the caller's rotation and scale plus fixed
 * defaults for plane type, three numeric settings and three colours. completeProgram reads these
 * back, falling back to its own defaults. It then uploads a model matrix and its inverse, one
 * float, three remapped or raw settings, an integer mode derived from the plane type, and three
 * colours.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker.DefaultProgram
import zenderex.GLUtilities.generateUid

import java.util.HashMap

import unnamed.StringDecoder2.decode

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4
import zpfr.filter.constants.Constants

/**
 * Map to the surface of a torus.
 */
class TorusGL : ImageGeomTransformGL() {
    companion object {

        /**
         * Only rotation and scale come from the caller. Plane type, the remaining numbers and the
         * three colours are fixed, with colours stored as packed Int values.
         */
        @JvmStatic
        fun create(source: Filter,

                   rx: Float,
                   ry: Float,
                   scale: Float
        ): Filter {

            val gl = TorusGL()


            with(gl) {

                setArg(decode(""), source)
                setArg(decode(""), Constants.DOUBLE_PLANE)
                setArg(decode(""), Constant(2f))

                setArg(decode(""), Constant(rx))
                setArg(decode(""), Constant(ry))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))

                setArg(decode(""), Constant(scale))

                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))

                setArg(decode(""), 1)
                setArg(decode(""), 50.0)
                setArg(decode(""), 25.0)
                setArg(decode(""), 35.0)

                setArg(decode(""), Color.GRAY)
                setArg(decode(""), Color.BLACK)
                setArg(decode(""), Color.GRAY)
            }

            return gl

        }


        val TAG = TorusGL::class.java.toString()
        /**
         * Generated once for the class, so every TorusGL instance reports this uid whatever its
         * args.
         */
        internal var uid = generateUid()
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: DefaultProgram, args: HashMap<String,Value>, outWidth: Float, outHeight: Float) {


        val x = Filter.getFloat(decode(""), args, 0f)
        val y = Filter.getFloat(decode(""), args, 0f)
        val angle = Filter.getFloat(decode(""), args, 0f)
        val angleX = Filter.getFloat(decode(""), args, 0f)

        val scale = Filter.getFloat(decode(""), args, 1f)
        val perspective = Filter.getFloat(decode(""), args, 0f)

        // The model is translated scale units along negative z, then rotated 60 degrees per unit
        // of angle about Y and of angleX about X. For example, angle -1 turns -60 degrees, and
        // reordering these calls changes the result.
        val m = Matrix4f()
        m.translate(x, y, -scale)
        m.rotate(60f * angle, 0f, 1f, 0f)
        m.rotate(-60f * angleX, 1f, 0f, 0f)

        // The inverse is computed on a matrix built from m's values, so m itself is uploaded
        // unchanged.
        val invM = Matrix4f(m.array)
        invM.inverse()

        program.add(decode(""), 34, m.array)
        if (supplyInverseModelTransform()) {
            program.add(decode(""), 34, invM.array)
        }


        val floatParam = Filter.getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, floatParam)

        val contentTypeRadius = Filter.getFloat(decode(""), args, 0f)
        // Uploaded as 100 minus twice the argument, e.g. 25 becomes 50 and 0 becomes 100.
        program.add(decode(""), 21, 100f - (2f * (contentTypeRadius)))

        val contentTypeAspect = Filter.getFloat(decode(""), args, 0f)
        // Same remapping as the line above, e.g. 35 becomes 30.
        program.add(decode(""), 21,  100f - (2f * (contentTypeAspect)))

        val contentTypeDepth = Filter.getFloat(decode(""), args, 0f)
        // Passed through unchanged, unlike the two settings above.
        program.add(decode(""), 21, contentTypeDepth)


        // Defaults to DOUBLE_PLANE, the same value create stores, so an absent plane type uploads
        // mode 1.
        val planeType = Filter.getString(decode(""), args, Constants.DOUBLE_PLANE)

        // Any unrecognised plane type falls back to mode 0
        val mode = when (planeType) {
            Constants.DOUBLE_PLANE -> 1
            Constants.BOX_MAP -> 2
            else -> 0
        }
        program.add(decode(""), 10, mode)

        // Each colour defaults to Color.GRAY when absent and is converted by colorToFloat4 before
        // upload. They are uploaded in the order colorD, colorH, colorV.
        val colorD =Filter.getInt(decode(""), args, Color.GRAY)
        program.add(decode(""), 24, colorD.colorToFloat4())
        val colorH = Filter.getInt(decode(""), args, Color.GRAY)
        program.add(decode(""), 24, colorH.colorToFloat4())
        val colorV = Filter.getInt(decode(""), args, Color.GRAY)
        program.add(decode(""), 24, colorV.colorToFloat4())

    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    override fun getName(): String = decode("")

    /**
     * The program name does not depend on args, which matches the single class-wide uid returned
     * by getProgramUid.
     */
    override fun getProgramFileName(): String = decode("")


    override fun copy(): Filter {
        // The clone starts as a fresh instance; its arguments come only from what copyChildren
        // copies.
        val cloneFilter = TorusGL()
        copyChildren(cloneFilter)
        return cloneFilter
    }

    override fun getProgramUid(args: HashMap<String,Value>): Long {
        return uid
    }

    /**
     * Returning true makes completeProgram also upload invM.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

}
