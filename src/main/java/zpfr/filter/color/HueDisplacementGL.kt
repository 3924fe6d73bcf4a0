/*
 * Configures a GPU filter program from a filter's argument map. completeProgram reads four float
 * arguments, squares and scales the first, and registers each with the program under code 21. When
 * a bitmap argument is present, it also attaches the bitmap as texture 1, using a fit transform
 * built from the bitmap and output aspect ratios. The companion create overloads build instances
 * by setting ten arguments in a fixed order. getProgramUid returns one shared uid whatever the
 * arguments, so every instance reports the same program id.
 */
package zpfr.filter.color

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class HueDisplacementGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float, outHeight: Float
    ) {
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        // Squaring makes the response nonlinear: an intensity of 10 gives 10 × 10 × 0.01 = 1.0, an
        // intensity of 5 gives 0.25, and a negative intensity gives the same value as its positive
        // counterpart.
        val scaledIntensity = intensity * intensity * 0.01f
        program.add(StringDecoder2.decode(""), 21, scaledIntensity)

        val firstValue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, firstValue)

        val secondValue = getFloat(StringDecoder2.decode(""), args, 0f)
        program.add(StringDecoder2.decode(""), 21, secondValue)

        // This read defaults to 50 rather than 0, and each create overload also passes 50f among
        // its arguments.
        val thirdValue = getFloat(StringDecoder2.decode(""), args, 50f)
        program.add(StringDecoder2.decode(""), 21, thirdValue)

        // The bitmap is optional; when it is absent no texture is added, and only the four float
        // values are registered.
        val bitmap = getBitmap(StringDecoder2.decode(""), args, null)
        if (bitmap != null) {
            // Fits the bitmap's aspect ratio into the output frame
            val bitmapAspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
            // Example: a 200×100 bitmap gives 2.0 and a 1080×1920 output gives 0.5625. Both ratios
            // use float division, so a zero height yields infinity or NaN rather than an
            // exception.
            val frame2widthOverHeight = outWidth / outHeight
            val texCoord = ImageTransformGL.getFitTransform(
                bitmapAspectRatio,
                frame2widthOverHeight,
                0f, 0f, 1f , 0f
            )

            // Texture slot 1 receives the bitmap together with the fit transform's array.
            program.addTexture(1, bitmap, texCoord.array)
        }
    }

    override fun copy(): Filter {
        // The fresh instance gets from this filter only what the inherited copyChildren transfers.
        val ret = HueDisplacementGL()
        copyChildren(ret)
        return ret
    }

    /**
     * The args are ignored and the companion uid is always returned, so every HueDisplacementGL
     * instance maps to the same program id.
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

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        /**
         * The uid is generated once when the companion is initialized; because it is a var,
         * reassigning it changes the id returned by all instances.
         */
        internal var uid : Long = GLUtilities.generateUid()
        val TAG = HueDisplacementGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float) : Filter {
            val ret = HueDisplacementGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), intensity)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 1f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 50f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            return ret
        }

        @JvmStatic
        fun create(source: Filter,
                   source2: Filter,
                   intensity: Float) : Filter {
            val ret = HueDisplacementGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), source2)
            ret.setArg(StringDecoder2.decode(""), intensity)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 1f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 50f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            return ret
        }

        @JvmStatic
        fun create(source: Filter, source2: Filter,
                   intensity: Float,
                   scale: Float) : Filter {
            val ret = HueDisplacementGL()
            ret.setArg(StringDecoder2.decode(""), source)
            ret.setArg(StringDecoder2.decode(""), source2)
            ret.setArg(StringDecoder2.decode(""), intensity)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), scale)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            ret.setArg(StringDecoder2.decode(""), 50f)
            ret.setArg(StringDecoder2.decode(""), 0f)
            return ret
        }
    }
}
