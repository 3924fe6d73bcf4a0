/*
 * Builds the inputs for a shader program named by getProgramFileName by reading parameters from an
 * argument map and uploading them, together with a fit matrix for the source bitmap.
 * completeProgram fetches each value with a default and passes it to program.add in a set order,
 * ending with the matrix and angle. The create helper fills seventeen argument slots and takes no
 * blend parameter. A single program id in the companion is shared by every instance.
 */
package zpfr.filter.polar

import android.graphics.Bitmap
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class PolarInverseGL : ImageGeomTransformGL() {

    override fun getProgramFileName(): String
        = StringDecoder2.decode("")

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float
    ) {
        // No x value is read here, so only y, zoom and mirror are sent before the bitmap, one
        // fewer than in PolarGL.
        val y = getFloat(StringDecoder2.decode(""), args, 0f)
        // Without a stored zoom, the base class's defaultIntensity is used.
        val zoom = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val mirror = getBoolean(StringDecoder2.decode(""), args, false)
        program.add(StringDecoder2.decode(""), 21, y)
        program.add(StringDecoder2.decode(""), 21, zoom)
        // The mirror flag is sent as the integer 1 or 0 with code 10, while y and zoom above use
        // code 21.
        program.add(StringDecoder2.decode(""), 10, if (mirror) 1 else 0)
        val bitmap: Bitmap = getBitmap(StringDecoder2.decode(""), args)
        // This is Float-by-Int division, so a 1080×1920 portrait bitmap gives 0.5625. A zero
        // height gives Infinity or NaN rather than an exception.
        val sourceAspectRatio = bitmap.width.toFloat() / bitmap.height
        val angle = getFloat(StringDecoder2.decode(""), args, 0f)
        val shiftX = getFloat(StringDecoder2.decode(""), args, 0f)
        val scale = getFloat(StringDecoder2.decode(""), args, 1f)
        val shiftY = getFloat(StringDecoder2.decode(""), args, 0f)
        // the angle is passed to the shader separately, the fit transform itself is unrotated
        val mt = ImageTransformGL.getFitTransform(sourceAspectRatio, outWidth / outHeight, 0f, shiftX, scale, shiftY)
        // The fit matrix goes in as an array with code 33.
        program.add(StringDecoder2.decode(""), 33, mt.array)
        program.add(StringDecoder2.decode(""), 21, angle)
    }

    /**
     * Ignores args and returns the shared companion value, so all instances report one id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * The new PolarInverseGL is passed through copyChildren before being returned.
     */
    public override fun copy(): Filter {
        val filter = PolarInverseGL()
        copyChildren(filter)
        return filter
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform() = true

    companion object {
        val TAG: String = PolarInverseGL::class.java.toString()
        /**
         * Generated once on companion initialisation. As an internal var it can be reassigned
         * within the module.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * Sets seventeen arguments in sequence: source and mirror unchanged, most fixed numbers as
         * raw floats, and scale, tx, ty, intensity and the last two fixed values wrapped in
         * Constant.
         */
        @JvmStatic
        fun create(
            source: Filter?,
            tx: Float,
            ty: Float,
            scale: Float,
            intensity: Float,
            mirror: Boolean
        ): Filter {
            val gl = PolarInverseGL()
            gl.setArg(StringDecoder2.decode(""), source)
            gl.setArg(StringDecoder2.decode(""), Constant(scale))
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), Constant(tx))
            gl.setArg(StringDecoder2.decode(""), Constant(ty))
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            // Unlike the other two create helpers, no blend argument is taken, and the slots from
            // here on up to intensity are fixed raw floats.
            gl.setArg(StringDecoder2.decode(""), 1f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), 0f)
            gl.setArg(StringDecoder2.decode(""), Constant(intensity))
            gl.setArg(StringDecoder2.decode(""), Constant(0f))
            gl.setArg(StringDecoder2.decode(""), Constant(1f))
            gl.setArg(StringDecoder2.decode(""), mirror)
            return gl
        }

    }
}
