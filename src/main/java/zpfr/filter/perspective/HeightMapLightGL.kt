/*
 * Configures a GL shader program with two intensity floats plus a model matrix and its inverse
 * built from translation, yaw, pitch and zoom arguments, each read with a default when absent. The
 * matrix steps match HeightMapGlitchy's, but there are no bitmaps, light, colour or mask values,
 * and the tile size is left to the base class. The uid is shared class-wide, and create sets a
 * fixed argument list.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2.decode

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class HeightMapLightGL : ImageGeomTransformGL() {

    override fun getName(): String = decode("")

    override fun getProgramFileName(): String {
        return decode("")
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val defaultIntensity = getDefaultIntensity()
        // The first value falls back to the base class's default intensity.
        program.add(decode(""), 21, getFloat(decode(""), args, defaultIntensity))
        program.add(decode(""), 21, getFloat(decode(""), args, 0f))

        val translateX = getFloat(decode(""), args, 0f)
        val translateY = getFloat(decode(""), args, 0f)
        val yaw = getFloat(decode(""), args, 0f)
        val pitch = getFloat(decode(""), args, 0f)
        val zoom = getFloat(decode(""), args, 1f)
        // read but not applied to the model transform
        getFloat(decode(""), args, 0f)
        // Translates by (x, y, -zoom), then rotates about Y and then X. Each angle is multiplied
        // by 60 to give degrees, so pitch 0.5 becomes -30° after negation.
        val m = Matrix4f()
        m.translate(translateX, translateY, -zoom)
        m.rotate(yaw * 60f, 0f, 1f, 0f)
        m.rotate(-pitch * 60f, 1f, 0f, 0f)
        // Copying m's array keeps m intact while the copy is inverted in place.
        val inv = Matrix4f(m.array)
        inv.inverse()

        program.add(decode(""), 34, m.array)
        // This class returns true, so the inverse is always added second.
        if (supplyInverseModelTransform()) {
            program.add(decode(""), 34, inv.array)
        }
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The same uid is returned for any args, since this filter has one program variant.
        return uid
    }

    override fun copy(): Filter {
        val c = HeightMapLightGL()
        copyChildren(c)
        return c
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG = HeightMapLightGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            val f = HeightMapLightGL()
            f.setArg(decode(""), source)
            f.setArg(decode(""), Constant(1f))
            f.setArg(decode(""), Constant(rx))
            f.setArg(decode(""), Constant(ry))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(scale))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), Constant(intensity))
            f.setArg(decode(""), Constant(0f))
            return f
        }
    }
}
