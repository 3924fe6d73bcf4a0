/*
 * Sets up a second GL spiral effect whose Kotlin code matches `Spiral1GL`, apart from the class it
 * creates and its own program uid. `create` fills args, and the eight-parameter overload adds one
 * for `angle`. `completeProgram` then adds center, intensity, a mirror Int, an image-to-clip fit
 * matrix and the angle to the shader program. The fit matrix comes from the bitmap's aspect ratio
 * and the output's aspect ratio, fed to `ImageTransformGL.getFitTransform`.
 */
package zpfr.filter.polar

import android.graphics.Bitmap
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class Spiral2GL : ImageGeomTransformGL() {
    companion object {
        /**
         * Generated separately from `Spiral1GL`'s uid. `getProgramUid` returns it for any args, so
         * all `Spiral2GL` instances share this program.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = Spiral2GL::class.java.toString()
        @JvmStatic
        fun create(source : Filter, tx : Float, ty : Float, scale : Float, intensity : Float, count : Float, mirror : Boolean) : Filter {
            // Fourteen `setArg` calls. Some values are wrapped in `Constant`, while raw Floats,
            // `count` and `mirror` are passed as they are. The decoded key of each call decides
            // which slot it fills.
            val f = Spiral2GL()
            f.setArg(StringDecoder2.decode(""), source)
            f.setArg(StringDecoder2.decode(""), Constant(scale))
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), Constant(tx))
            f.setArg(StringDecoder2.decode(""), Constant(ty))
            f.setArg(StringDecoder2.decode(""), 1f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), 0f)
            f.setArg(StringDecoder2.decode(""), Constant(intensity))
            f.setArg(StringDecoder2.decode(""), count)
            f.setArg(StringDecoder2.decode(""), Constant(0f))
            f.setArg(StringDecoder2.decode(""), Constant(1f))
            f.setArg(StringDecoder2.decode(""), mirror)
            return f
        }
        @JvmStatic
        fun create(source : Filter, tx : Float, ty : Float, scale : Float, angle : Float, intensity : Float, count : Float, mirror : Boolean) : Filter {
            // Delegates to the seven-parameter overload for the shared args and then sets one
            // extra arg from `angle`.
            val f = create(source, tx, ty, scale, intensity, count, mirror)
            f.setArg(StringDecoder2.decode(""), angle)
            return f
        }
    }
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName() = StringDecoder2.decode("")

    override fun getName() = StringDecoder2.decode("")

    override fun isIntensityBlendable() = true

    override fun supplyInverseModelTransform() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,outWidth: Float, outHeight: Float) {
        val xcenter = getFloat(StringDecoder2.decode(""), args, 0f)
        val ycenter = getFloat(StringDecoder2.decode(""), args, 0f)
        val defaultIntensity = getDefaultIntensity()
        // The default comes from `getDefaultIntensity()`, so a missing intensity arg follows the
        // base class default instead of 0.
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        val mirror = getBoolean(StringDecoder2.decode(""), args, false)
        program.add(StringDecoder2.decode(""), 21, xcenter)
        program.add(StringDecoder2.decode(""), 21, ycenter)
        program.add(StringDecoder2.decode(""), 21, intensity)
        // `mirror` goes to the program as 1 or 0.
        program.add(StringDecoder2.decode(""), 10, if (mirror) 1 else 0)
        val bitmap: Bitmap = getBitmap(StringDecoder2.decode(""), args)
        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()
        // Example: a 1080x1920 portrait bitmap gives an aspect of 0.5625. A zero bitmap height
        // gives Infinity or NaN, since float division does not throw.
        val aspect = imageWidth/imageHeight
        val angle = getFloat(StringDecoder2.decode(""),args,0f)
        val offset = getFloat(StringDecoder2.decode(""),args,0f)
        val scale = getFloat(StringDecoder2.decode(""),args,1f)
        val rotation = getFloat(StringDecoder2.decode(""),args,0f)
        // The output aspect is `outWidth/outHeight`, so an 800x400 output passes 2. The third
        // argument is always 0.
        val imageToClip = ImageTransformGL.getFitTransform(aspect,outWidth/outHeight,0f,offset,scale,rotation).array
        program.add(StringDecoder2.decode(""),33,imageToClip)
        program.add(StringDecoder2.decode(""),21,angle)
    }

    /**
     * Creates a fresh `Spiral2GL` and hands it to `copyChildren`. No uid is generated for it, so
     * it keeps the class-wide program id.
     */
    override fun copy(): Filter {
        val f: Filter = Spiral2GL()
        copyChildren(f)
        return f
    }
}
