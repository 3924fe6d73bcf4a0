/*
 * Turns a packed-ARGB int array into an image one pixel tall, with one pixel per array entry. eval
 * builds the bitmap from the argument stored by create. preEval only declares that the result is a
 * bitmap, and the filter reports itself as not previewable.
 */
package zpfr.filter.palette

import android.graphics.Bitmap

import java.util.HashMap

import kotlin.jvm.JvmStatic

import sbzr.Task

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGenerator
import zpfr.filter.IncorrectArgumentException
import zpfr.filter.PreValue
import zpfr.filter.Value

@Deprecated(message = "Use PaletteToImageJ instead. This one crashes for some unknown reason.")
class PaletteToImage : ImageGenerator() {
    @Throws(EvalException::class)
    override fun eval(task: Task, width: Int, height: Int, sx: Float, sy: Float, args: HashMap<String, Value>,
                      sha1sig: String, evalContext: EvalContext): Bitmap {
        val key = StringDecoder2.decode("")
        val value = args[key]
        // A missing argument, or one whose payload is not an IntArray, is rejected here before any
        // bitmap is allocated.
        if (value == null || value.value !is IntArray) {
            throw IncorrectArgumentException(key, value)
        }
        val code = value.value as IntArray
        val out = Bitmap.createBitmap(code.size,1,Bitmap.Config.ARGB_8888)
        // Each int is written as one ARGB_8888 pixel, using the array length as the stride. For
        // example, four colours produce a 4×1 bitmap where pixel x equals code[x].
        out.setPixels(code,0,code.size,0,0,code.size,1)
        return out
    }

    override fun preEval(args: HashMap<String, PreValue>, evalContext: EvalContext): PreValue {
        // The filter's own type Bitmap, not Android's, announces the output type without running
        // eval.
        return PreValue(null, null, zpfr.filter.type.Bitmap(), 0.0)
    }

    override fun isPreviewable(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val copy = PaletteToImage()
        this.copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    companion object {
        /**
         * The colors array becomes the single argument that eval later reads back as an IntArray.
         */
        @JvmStatic fun create(colors: IntArray): Filter {
            val test = PaletteToImage()
            test.setArg(StringDecoder2.decode(""), colors)
            return test
        }
    }

}
