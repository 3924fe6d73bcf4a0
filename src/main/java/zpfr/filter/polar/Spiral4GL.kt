/*
 * Defines a GL geometry-transform filter whose completeProgram reads settings from the evaluated
 * argument map, with defaults, and adds them as named entries to a
 * GLFrameBufferWorker.DefaultProgram. It adds centre, intensity and mirror values, then a matrix
 * fitted from the pattern bitmap's aspect ratio to the output's, then two further floats. The
 * companion's create factories assemble a filter by setting arguments in a fixed order. All
 * instances share one program uid.
 */
package zpfr.filter.polar

import android.graphics.Bitmap

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import kotlin.jvm.JvmStatic

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class Spiral4GL : ImageGeomTransformGL() {
    override fun getName(): String = StringDecoder2.decode("")
    override fun getProgramFileName(): String = StringDecoder2.decode("")
    /**
     * Returns the companion's uid whatever args hold, so every instance reports the same value.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,  args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // The defaults are 0f for the centre, getDefaultIntensity() for intensity and false for
        // the mirror flag.
        val pCenterX = getFloat(StringDecoder2.decode(""), args, 0f)
        val pCenterY = getFloat(StringDecoder2.decode(""), args, 0f)
        val pIntensity = getFloat(StringDecoder2.decode(""), args, getDefaultIntensity())
        val pMirror = getBoolean(StringDecoder2.decode(""), args, false)

        program.add(StringDecoder2.decode(""), 21, pCenterX)

        program.add(StringDecoder2.decode(""), 21, pCenterY)

        program.add(StringDecoder2.decode(""), 21, pIntensity)

        // The mirror flag goes in as an Int, 1 or 0, under code 10, while the float entries use
        // 21.
        program.add(StringDecoder2.decode(""), 10, if (pMirror) 1 else 0)

        // Called without a default; only the width and height are read from the result.
        val pPattern: Bitmap = getBitmap(StringDecoder2.decode(""), args)

        val texW = pPattern.width.toFloat()
        val texH = pPattern.height.toFloat()

        val pAngle = getFloat(StringDecoder2.decode(""), args, 0f)
        val pPanX = getFloat(StringDecoder2.decode(""), args, 0f)
        val pScale = getFloat(StringDecoder2.decode(""), args, 1f)
        val pPanY = getFloat(StringDecoder2.decode(""), args, 0f)

        // Uses texW/texH against outWidth/outHeight; for example, a 1000x500 pattern gives 2.0 and
        // an 800x800 output gives 1.0. The third argument stays 0f while pAngle is added on its
        // own afterwards. A zero height yields Infinity or NaN rather than throwing.
        val mat = ImageTransformGL.getFitTransform(texW/texH, outWidth/outHeight, 0f, pPanX, pScale, pPanY)
        // The matrix is added through its array property under code 33.
        program.add(StringDecoder2.decode(""), 33, mat.array)

        program.add(StringDecoder2.decode(""), 21, pAngle)
        // This float, read with a 0f default, is added after the angle as the last entry of the
        // program.
        val pStarPoints = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, pStarPoints)
    }

    override fun supplyInverseModelTransform(): Boolean = true
    override fun isIntensityBlendable(): Boolean = true

    /**
     * Builds a new instance and passes it to copyChildren before returning it.
     */
    override fun copy(): Filter = Spiral4GL().also { copyChildren(it) }

    companion object {
        /**
         * Class.toString yields "class " followed by the qualified name.
         */
        val TAG = Spiral4GL::class.java.toString()
        /**
         * Generated once at companion initialisation; since it is a mutable var, reassigning it
         * changes what getProgramUid returns for every instance.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val pix = Spiral4GL()
            pix.setArg(StringDecoder2.decode(""), source)
            pix.setArg(StringDecoder2.decode(""), Constant(scale))
            pix.setArg(StringDecoder2.decode(""), 0f)
            pix.setArg(StringDecoder2.decode(""), Constant(tx))
            pix.setArg(StringDecoder2.decode(""), Constant(ty))
            pix.setArg(StringDecoder2.decode(""), 1f)
            pix.setArg(StringDecoder2.decode(""), 0f)
            pix.setArg(StringDecoder2.decode(""), 0f)
            pix.setArg(StringDecoder2.decode(""), 0f)
            pix.setArg(StringDecoder2.decode(""), Constant(intensity))
            pix.setArg(StringDecoder2.decode(""), count)
            pix.setArg(StringDecoder2.decode(""), Constant(0f))
            pix.setArg(StringDecoder2.decode(""), Constant(1f))
            pix.setArg(StringDecoder2.decode(""), mirror)
            return pix
        }

        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, angle: Float, intensity: Float, count: Float, mirror: Boolean): Filter {
            val pix = create(source, tx, ty, scale, intensity, count, mirror)
            pix.setArg(StringDecoder2.decode(""), angle)
            return pix
        }
    }
}
