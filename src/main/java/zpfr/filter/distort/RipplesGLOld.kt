/*
 * Renders a ripple distortion of a bitmap on the GPU in a single call to eval. eval reads
 * wavelength, a center point and intensity from the argument map, builds a 3x3 model matrix that
 * places the source in a unit square, and assembles a GLFrameBufferWorker program whose shader
 * text is read from an app raw resource. The program gets the source as texture 0 plus those
 * values, runs at the source's own size, and its bitmap or its error becomes eval's result. Timing
 * and debug logging happen only while LOG is true.
 */
package zpfr.filter.distort

import android.content.res.Resources
import android.graphics.Bitmap

import zenderex.Chrono
import zenderex.Files
import zenderex.GLFrameBuffer
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.Generator
import zenderex.Log

import java.io.IOException
import java.util.HashMap

import sbzr.Task

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageTransform
import zpfr.filter.Value

class RipplesGLOld() : ImageTransform() {

    /**
     * Off by default; every logging and timing step in eval checks it, which is why the chrono!!
     * calls never meet a null chrono.
     */
    internal var LOG: Boolean = false


    @Throws(EvalException::class)
    public override fun eval(task: Task?, source: Bitmap, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap {

        if (LOG) Log.d(TAG, StringDecoder2.decode(""))
        val chrono = if (LOG) Chrono(StringDecoder2.decode("")) else null
        if (LOG) chrono!!.setPrefix(StringDecoder2.decode(""))


        // the argument specifies wave length
        val wavelength = getFloat(StringDecoder2.decode(""), args, 0.75f)
        val center_X = getFloat("", args, 0f)
        val center_Y = getFloat("", args, 0f)
        val intensity = getFloat(StringDecoder2.decode(""), args, defaultIntensity)

        val WIDTH = source.width
        val HEIGHT = source.height

        if (LOG) Log.d(TAG, StringDecoder2.decode("") + WIDTH + " " + HEIGHT)

        val src_ratio = source.width.toFloat() / source.height.toFloat()

        // create transformation matrix to fit and center source image
        // into a unit square
        val matrix = android.renderscript.Matrix3f()
        matrix.scale(0.5f / src_ratio, 0.5f )
        matrix.translate(src_ratio, 1f)
        // WIDTH and HEIGHT are the source's own size, so src_ratio is divided by itself: a 200x100
        // source gives 2 / 2 = 1, and for any nonzero size the last scale step leaves the matrix
        // unchanged.
        val scale = Math.min(1f, src_ratio / (WIDTH.toFloat() / HEIGHT.toFloat()))
        matrix.scale(scale, scale)

        val modelTransform = matrix.array

        /////////////////////////////////////////////////////////////////
        // define a code generator for the target program
        val program_generator = object : Generator<String> {

            // Called to obtain the shader source: the raw resource is looked up by name in the
            // app's package and read whole, and an IOException becomes a RuntimeException carrying
            // the filter name.
            override fun eval(): String {
                val res: Resources = evalContext.context.resources
                val resource_id = res.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.packageName)
                val fs = res.openRawResource(resource_id)
                try {
                    return Files.inputStreamToString(fs)
                } catch (x: IOException) {
                    throw RuntimeException(StringDecoder2.decode("") + name)
                }

            }
        }
        val program = GLFrameBufferWorker.DefaultProgram(program_generator)
        program.setUid(uid)
        program.addTexture(0, source, modelTransform)

        val center = floatArrayOf(center_X, center_Y)
        program.add(StringDecoder2.decode(""), 22, center)
        program.add(StringDecoder2.decode(""), 21, wavelength)
        program.add(StringDecoder2.decode(""), 21, intensity)

        if (LOG) chrono!!.start(StringDecoder2.decode(""))

        // This local shadows the task parameter, so runProgram receives the task held by
        // evalContext.
        val task = evalContext.task
        // Built from this instance's hash code, so repeated evals on one instance pass the same id
        // to the worker.
        val task_unique_id = hashCode().toString()
        val result = GLFrameBufferWorker.runProgram(task, task_unique_id, program, WIDTH, HEIGHT)

        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)

        // An EvalException from the worker is rethrown as is; any other throwable is replaced by a
        // new EvalException with no cause, and the bitmap is returned only when no error came
        // back.
        if (result.throwable != null) {
            if (result.throwable is EvalException == false)
                throw EvalException()
            throw result.throwable
        }

        return result.bitmap
    }


    public override fun copy(): Filter {
        val mf = RipplesGLOld()
        copyChildren(mf)
        return mf
    }


    override fun getName(): String {
        return StringDecoder2.decode("")
    }

    val defaultIntensity: Float
        get() = 50f

    override fun isBlendable(): Boolean {
        return true
    }

    companion object {

        internal var glFrameBuffer = GLFrameBuffer()
        /**
         * Generated once for the class and shared by all instances, so every program built in eval
         * gets the same uid.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = RipplesGLOld::class.java.toString()

        /**
         * Source is stored as given, while each of the five numbers is wrapped in a Constant
         * before being set as an argument.
         */
        fun create(source: Filter,
                   tx: Float, ty: Float,
                   scale: Float,
                   intensity: Float, balance: Float): Filter {
            val mf = RipplesGLOld()
            mf.setArg(StringDecoder2.decode(""), source)
            mf.setArg(StringDecoder2.decode(""), Constant(scale))
            mf.setArg("", Constant(tx))
            mf.setArg("", Constant(ty))
            mf.setArg(StringDecoder2.decode(""), Constant(intensity))
            mf.setArg(StringDecoder2.decode(""), Constant(balance))
            return mf
        }
    }

}
