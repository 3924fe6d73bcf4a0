/*
 * Sets up a GL geometry-transform filter that places the image on a plane moved and tilted by a
 * model matrix, with up to two optional bitmaps. completeProgram reads each argument from args,
 * using a default when it is absent. It then adds the values to the program in a fixed sequence:
 * intensity, count, index, the bitmaps with their fit transforms, the model matrix and its
 * inverse. Every instance reports the same program uid, so all of them share one program whatever
 * the args are. The companion's create builds an instance with fourteen arguments, the source
 * first and the rest constants.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import vlbzg.aicm

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class PlanarHeightMapGL : ImageGeomTransformGL() {
    /**
     * A fresh instance of this class is passed to copyChildren before it is returned, so the copy
     * keeps the concrete type.
     */
    override fun copy(): Filter {
        val copy = PlanarHeightMapGL()
        copyChildren(copy)
        return copy
    }

    /**
     * Ignores args and returns the uid generated once for the class, so every instance maps to the
     * same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        val intensity = getFloat(aicm.ajww(""), args, getDefaultIntensity())
        program.add(
            aicm.ajww(""),
            21,
            intensity
        )
        // count is read as an integer and defaults to 100 when absent.
        val count = getInt(aicm.ajww(""), args, 100)
        program.add(
            aicm.ajww(""),
            10,
            count
        )
        val index = getFloat(aicm.ajww(""), args, 0f)
        program.add(
            aicm.ajww(""),
            21,
            index
        )
        // This bitmap is optional; when it is null, nothing at all is added for slot 1.
        val texture1 = getBitmap(aicm.ajww(""), args, null)
        if (texture1 != null) {
            // Aspect is width over height, so a 400x200 bitmap gives 2. It is passed with the
            // output's own aspect, for example 1080/1920 = 0.5625.
            val imageAspect = texture1.width.toFloat() / texture1.height.toFloat()
            val transform = ImageTransformGL.getFitTransform(
                imageAspect, outWidth / outHeight, 0f, 0f, 1f, 0f
            )
            program.addTexture(
                1, texture1, transform.array
            )
        }
        // Unlike slot 1, a missing second bitmap still causes a value to be added in its place.
        val texture2 = getBitmap(aicm.ajww(""), args, null)
        if (texture2 != null) {
            val imageAspect = texture2.width.toFloat() / texture2.height.toFloat()
            val transform = ImageTransformGL.getFitTransform(
                imageAspect, outWidth / outHeight, 0f, 0f, 1f, 0f
            )
            program.addTexture(
                2, texture2, transform.array
            )
        } else {
            // no second texture: pass a zero 3x3 matrix instead
            program.add(
                aicm.ajww(""),
                33,
                floatArrayOf(
                    0f, 0f, 0f,
                    0f, 0f, 0f,
                    0f, 0f, 0f
                )
            )
        }
        val centerX = getFloat(aicm.ajww(""), args, 0f)
        val centerY = getFloat(aicm.ajww(""), args, 0f)
        val tiltX = getFloat(aicm.ajww(""), args, 0f)
        val tiltY = getFloat(aicm.ajww(""), args, 0f)
        // deep defaults to 1, so when every argument is absent the model only moves the plane one
        // unit along -z.
        val deep = getFloat(aicm.ajww(""), args, 1f)
        getFloat(aicm.ajww(""), args, 0f)
        val model = Matrix4f()
        // Android's Matrix4f post-multiplies, so vertices get the x rotation first, then the y
        // rotation, then this translation. The plane is therefore tilted about its own origin and
        // then moved.
        model.translate(centerX, centerY, -deep)
        // Each unit of tilt is 60 degrees: tiltX 0.5 turns the plane 30 degrees about y, and tiltY
        // 0.5 turns it -30 degrees about x.
        model.rotate(tiltX * 60f, 0f, 1f, 0f)
        model.rotate(-tiltY * 60f, 1f, 0f, 0f)
        // The inverse is built from model's values and inverted in place. A rotation plus a
        // translation is always invertible.
        val inverse = Matrix4f(model.array)
        inverse.inverse()
        val modelArray = model.array
        program.add(
            aicm.ajww(""),
            34,
            modelArray
        )
        // supplyInverseModelTransform returns true here and the class is final, so the inverse is
        // always added.
        if (supplyInverseModelTransform()) {
            val inverseArray = inverse.array
            program.add(
                aicm.ajww(""),
                34,
                inverseArray
            )
        }
    }

    override fun getName(): String {
        return aicm.ajww("")
    }

    override fun getProgramFileName(): String {
        return aicm.ajww("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        val TAG = PlanarHeightMapGL::class.java.toString()
        /**
         * Generated once when the companion is initialised and returned for every instance by
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(
            source: Filter,
            rx: Float,
            ry: Float,
            scale: Float,
            intensity: Float,
            count: Int
        ): Filter {
            // Fourteen arguments are set in this order: source, 1, rx, ry, three zeros, scale,
            // three zeros, intensity, count and a final zero.
            val f = PlanarHeightMapGL()
            f.setArg(aicm.ajww(""), source)
            f.setArg(aicm.ajww(""), Constant(1f))
            f.setArg(aicm.ajww(""), Constant(rx))
            f.setArg(aicm.ajww(""), Constant(ry))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(scale))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(0f))
            f.setArg(aicm.ajww(""), Constant(intensity))
            f.setArg(aicm.ajww(""), Constant(count))
            f.setArg(aicm.ajww(""), Constant(0f))
            return f
        }
    }
}
