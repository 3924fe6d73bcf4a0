/*
 * Defines a GL filter with a geometry transform that feeds four float arguments, each defaulting
 * to 0, into its program. When a bitmap argument is present, it also binds that bitmap as a
 * texture fitted to the output's aspect ratio. create stores two source filters, an intensity and
 * four zeroed floats on a new instance, and completeProgram reads the arguments back by key while
 * the program is being completed. Every instance shares the companion's uid, so the program is
 * identified per class, not per argument set.
 */
package zpfr.filter.color

import android.graphics.Bitmap
import zenderex.GLFrameBufferWorker
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class BloomBlendGL : ImageGeomTransformGL()
{
    override fun copy() : Filter
    {
        val filter = BloomBlendGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String
    {
        return StringDecoder2.decode("☫༟睵涪築韉ⴡ")
    }

    override fun getProgramUid(args: HashMap<String, Value>) : Long
    {
        return uid
    }

    override fun getProgramFileName(): String
    {
        return StringDecoder2.decode("❖༕ⓞこ놷빌\uE294䄎\uE973䄨\uDA07\uE29B䄷捘墙窙됸崥灅끡\uF47C렉樒㎩")
    }

    /**
     * Answers true for every instance, whatever its arguments.
     */
    override fun doInverseModelTransform() : Boolean
    {
        return true
    }


    /**
     * Each float goes in with code 21 and a fallback of 0, so a filter built without these
     * arguments still sends defined values.
     */
    @Throws(EvalException::class) override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                                               args: HashMap<String, Value>, outWidth: Float, outHeight: Float)
    {
        program.add(StringDecoder2.decode("⢴๲裤灧紧朖휨땥"),
                    21, getFloat(StringDecoder2.decode("⥡溰숟頎㥿岍疱㖳"), args, 0.0f))
        program.add(StringDecoder2.decode("⍋ຬ쩽쓴삏퀇쟀킣"),
                    21, getFloat(StringDecoder2.decode("⁍่쉌촧懾촰瘙ꩶ"), args, 0.0f))
        program.add(StringDecoder2.decode("⛾ຸ졨䈫圩冕\uEBDE띥緕\uF16A"),
                    21, getFloat(StringDecoder2.decode("⬚ໟ죮值綶쑽籴ᩐ"), args, 0.0f))
        program.add(StringDecoder2.decode("☪໰亲英ᛞ\uF118᭰큖펪"),
                    21, getFloat(StringDecoder2.decode("⢪๱臇搰졇䥊ᴾ\uEF96"), args, 0.0f))

        // The bitmap argument is optional. With no bitmap, getBitmap yields null, no texture is
        // added, and only the four float values reach the program.
        val bitmap = getBitmap(StringDecoder2.decode("✧ຬ堻㦻굫쵁ꯂ"), args, null)
        if(bitmap != null)
        {
            // Width over height as a float: 1920x1080 gives about 1.78. getFitTransform compares
            // it with outWidth/outHeight, say 1000/1000 = 1.0, to build the matrix array handed to
            // addTexture with index 1.
            val imgAspect = bitmap.width.toFloat() / bitmap.height

            program.addTexture(1, bitmap,
                               ImageTransformGL.getFitTransform(imgAspect, outWidth/outHeight,
                                                                0.0f, 0.0f, 1.0f, 0.0f).array)
        }
    }

    override fun isIntensityBlendable() : Boolean
    {
        return true
    }

    companion object
    {
        val TAG = BloomBlendGL::class.java.toString()
        internal var uid = zenderex.GLUtilities.generateUid()

        @JvmStatic fun create(source: Filter, source2: Filter, intensity: Float) : Filter
        {
            val gl = BloomBlendGL()

            gl.setArg(StringDecoder2.decode("⤾ຸ逑置搽叨ﭧ盶"), source)
            gl.setArg(StringDecoder2.decode("✚଼뙾爒一＞実ꭃ"), source2)
            gl.setArg(StringDecoder2.decode("⍗຿蔖넝깬啅障귗"), intensity)
            gl.setArg(StringDecoder2.decode("⎟ຫ萱ӻ渌皱䍮㑱"), 0f)
            gl.setArg(StringDecoder2.decode("☬ൺ置쬹쀺▉悇㧪"), 0f)
            gl.setArg(StringDecoder2.decode("✚શ橠ភ玉뼷ɕ켎"), 0f)
            gl.setArg(StringDecoder2.decode("⠧໹标巫숈᱇䝡ⱴ"), 0f)

            return gl
        }
    }
}
