/*
 * Configures a GL shader program from this filter's arguments by reading each value with a
 * fallback default and adding it to the program in a fixed sequence. The sequence is two intensity
 * floats, two optional bitmaps fitted to the output aspect ratio, a model matrix and its inverse,
 * a height, fade and light-depth group, a light matrix, three colours and mask settings.
 * completeProgram receives the program, the argument map and the output size. getProgramUid
 * returns one class-wide uid whatever the arguments, and create fills in a preset argument set.
 */
package zpfr.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2.decode

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class HeightMapGlitchy : ImageGeomTransformGL() {

    override fun getName(): String = decode("")

    /**
     * A fixed tile size; HeightMapLightGL does not override this.
     */
    override fun getTileSize(): Int {
        return 256
    }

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
        // The first value falls back to the base class's default intensity when the argument is
        // absent.
        program.add(decode(""), 21, getFloat(decode(""), args, defaultIntensity))
        program.add(decode(""), 21, getFloat(decode(""), args, 0f))

        val displacementMap = getBitmap(decode(""), args, null)
        if (displacementMap != null) {
            // Height is converted to Float so the division is floating-point: a 1024x768 map gives
            // 1.333 rather than 1. The fit transform compares this ratio with the output's.
            val mapRatio = displacementMap.width / displacementMap.height.toFloat()
            val outRatio = outWidth / outHeight
            program.addTexture(1, displacementMap, ImageTransformGL.getFitTransform(mapRatio, outRatio, 0.0f, 0f, 1f, 0f).array)
        } else {
            // Without a bitmap, nine zero floats are added in place of the texture.
            program.add(decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val lightMap = getBitmap(decode(""), args, null)
        if (lightMap != null) {
            val mapRatio = lightMap.width / lightMap.height.toFloat()
            val outRatio = outWidth / outHeight
            // Same handling as the first bitmap, but bound to texture unit 2 instead of 1.
            program.addTexture(2, lightMap, ImageTransformGL.getFitTransform(mapRatio, outRatio, 0.0f, 0f, 1f, 0f).array)
        } else {
            program.add(decode(""), 33, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val translateX = getFloat(decode(""), args, 0f)
        val translateY = getFloat(decode(""), args, 0f)
        val yaw = getFloat(decode(""), args, 0f)
        val pitch = getFloat(decode(""), args, 0f)
        val zoom = getFloat(decode(""), args, 1f)
        // read but not applied to the model transform
        getFloat(decode(""), args, 0f)
        // Translates by (x, y, -zoom), then rotates about Y and then X. Yaw and pitch are scaled
        // by 60 into degrees, so yaw 1.0 becomes 60°; pitch is negated first.
        val m = Matrix4f()
        m.translate(translateX, translateY, -zoom)
        m.rotate(yaw * 60f, 0f, 1f, 0f)
        m.rotate(-pitch * 60f, 1f, 0f, 0f)
        // Built from a copy of m's array so that inverting it in place leaves m unchanged.
        val inv = Matrix4f(m.array)
        inv.inverse()

        program.add(decode(""), 34, m.array)
        // Since this class returns true, the inverse is always added after the model matrix.
        if (supplyInverseModelTransform()) {
            program.add(decode(""), 34, inv.array)
        }

        val heightScale = getFloat(decode(""), args, 10f)
        program.add(decode(""), 21, heightScale)
        val farZFade = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, farZFade)
        val lightDepth = getFloat(decode(""), args, 10f)
        program.add(decode(""), 21, lightDepth)

        val pitchLight = getFloat(decode(""), args, 0f)
        val yawLight = getFloat(decode(""), args, 0f)
        val ml = Matrix4f()
        // The light angles are converted from radians to degrees, so pitchLight π/2 becomes 90°.
        // The rotation is followed by a push of lightDepth along Z, so lightDepth is both added on
        // its own and baked into this matrix.
        ml.rotate(yawLight * 180f / Math.PI.toFloat(), 0f, 1f, 0f)
        ml.rotate(pitchLight * 180f / Math.PI.toFloat(), 1f, 0f, 0f)
        ml.translate(0f, 0f, lightDepth)
        program.add(decode(""), 34, ml.array)

        // Each colour defaults to white when unset and is converted to four floats before being
        // added.
        val color0 = colorToFloat4(getInt(decode(""), args, Color.WHITE))
        program.add(decode(""), 24, color0)
        val color1 = colorToFloat4(getInt(decode(""), args, Color.WHITE))
        program.add(decode(""), 24, color1)
        val color2 = colorToFloat4(getInt(decode(""), args, Color.WHITE))
        program.add(decode(""), 24, color2)

        // Read as an Int defaulting to 1, unlike the float mask values around it.
        val maskShape = getInt(decode(""), args, 1)
        program.add(decode(""), 21, maskShape)
        val maskScale1 = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, maskScale1)
        val maskScale2 = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, maskScale2)

        val maskScale3 = getFloat(decode(""), args, 100f)
        program.add(decode(""), 21, maskScale3)
        val fadeValue = getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, fadeValue)
    }

    /**
     * Every instance shares this uid regardless of args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun copy(): Filter {
        val c = HeightMapGlitchy()
        // The new instance starts empty and gets this filter's children via copyChildren.
        copyChildren(c)
        return c
    }

    companion object {
        /**
         * Generated once when the companion is initialised and shared by all instances.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = HeightMapGlitchy::class.java.toString()

        @JvmStatic
        fun create(source: Filter, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
            val f = HeightMapGlitchy()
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
            f.setArg(decode(""), count)
            f.setArg(decode(""), Constant(intensity))
            f.setArg(decode(""), Constant(0f))
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), Color.BLACK)
            f.setArg(decode(""), Color.GRAY)
            f.setArg(decode(""), 0f)
            f.setArg(decode(""), 0f)
            return f
        }
    }
}
