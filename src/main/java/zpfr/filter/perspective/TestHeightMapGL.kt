/*
 * Configures a GPU height-map filter that selects one of fourteen program ids and shader sources
 * from a single integer argument, then feeds the program uniforms read from the filter's
 * arguments. completeProgram adds an intensity, an integer and a float, then builds a model matrix
 * from a translation and two rotations and adds both it and its inverse. getProgramUid and
 * getProgramFileName read the same integer, so the cached program id and the loaded shader source
 * stay paired. The pass handler loads that source from a raw resource, and create fills the
 * arguments in a fixed order.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities

import java.io.IOException
import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransform
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

class TestHeightMapGL : ImageGeomTransformGL() {
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Intensity falls back to the base class's defaultIntensity when the argument is absent;
        // the next reads default to 100 and 0.
        val intensity = Filter.getFloat(StringDecoder2.decode(""), args, defaultIntensity)
        program.add(StringDecoder2.decode(""), 21, intensity)
        program.add(StringDecoder2.decode(""), 10, Filter.getInt(StringDecoder2.decode(""), args, 100))
        program.add(StringDecoder2.decode(""), 21, Filter.getFloat(StringDecoder2.decode(""), args, 0f))

        val tx = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val ty = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val roty = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val rotx = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        val rotz = Filter.getFloat(StringDecoder2.decode(""), args, 1f)
        val rottheta = Filter.getFloat(StringDecoder2.decode(""), args, 0f)
        // Matrix4f post-multiplies, so mat = T·Ry·Rx: a point is rotated about x, then about y,
        // then translated. Each rotation argument is scaled by 60 into degrees, so rotx 0.5 gives
        // −30° about x and roty 1 gives 60° about y. The z offset is the negated argument, so its
        // default of 1 places the model at z = −1.
        val mat = Matrix4f()
        mat.translate(tx, ty, -rotz)
        mat.rotate(roty * 60f, 0f, 1f, 0f)
        mat.rotate(-rotx * 60f, 1f, 0f, 0f)

        // inverse model transform
        val invMat = Matrix4f(mat.array)
        invMat.inverse()

        program.add(StringDecoder2.decode(""), 34, mat.array)
        // This class returns true, so the model matrix and then its inverse are both added.
        if (supplyInverseModelTransform()) {
            program.add(StringDecoder2.decode(""), 34, invMat.array)
        }
    }

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler
        = TestMultiPassHandler()

    /**
     * The class keeps no fields of its own, so a fresh instance plus copyChildren makes the copy.
     */
    override public fun copy(): Filter {
        val clone = TestHeightMapGL()
        copyChildren(clone)
        return clone
    }

    /**
     * Valid codes are 1 to 14, which map to uids[0] through uids[13]; code 3 gives uids[2]. A
     * missing argument reads as 0 and indexes −1, which throws ArrayIndexOutOfBoundsException.
     */
    override fun getProgramUid(args: HashMap<String, Value>):Long {
        val code = ImageTransform.getInt(StringDecoder2.decode(""), args, 0)
        return uids[code - 1]
    }

    /**
     * Reads the same argument as getProgramUid, so the name always matches the uid; code 3 yields
     * the decoded prefix followed by "3".
     */
    fun getProgramFileName(args: HashMap<String, Value>): String {
        val code = ImageTransform.getInt(StringDecoder2.decode(""), args, 0)
        return StringDecoder2.decode("") + code
    }

    override public fun getName(): String {
        return StringDecoder2.decode("")
    }

    override public fun isIntensityBlendable(): Boolean
        {
            return true
        }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    inner class TestMultiPassHandler : ImageTransformGL.MultiPassHandler() {
        override fun getProgramString(
                args: HashMap<String, Value>, evalContext: EvalContext): String {
            // getIdentifier returns 0 for an unknown name, and openRawResource then throws
            // Resources.NotFoundException, which this method does not catch; only IOException from
            // reading is rethrown unchecked with the filter name appended.
            val res = evalContext.context.resources.openRawResource(
                    evalContext.context.resources.getIdentifier(
                            getProgramFileName(args), StringDecoder2.decode(""), evalContext.context.packageName))
            try {
                return GLUtilities.getCodeFromInputStream(res, evalContext)
            } catch (e: IOException) {
                throw RuntimeException(StringDecoder2.decode("") + name)
            }

        }
    }

    /**
     * The fourteen ids are generated once, when the companion is initialised, and are shared by
     * every instance, so equal codes reuse one program id.
     */
    companion object {

        val TAG = TestHeightMapGL::class.java.toString()

        // one program uid per shader variant, looked up by code - 1
        internal var uids = arrayOf(
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid(),
                GLUtilities.generateUid())

        /**
         * Sets fifteen arguments in a fixed order: source first and the raw mode last, with every
         * value in between wrapped in a Constant, 1 second and rx, ry, scale, intensity and count
         * at set positions.
         */
        @JvmStatic
        fun create(
                source: Filter, mode: Int, rx: Float, ry: Float,
                scale: Float, intensity: Float, count: Int): Filter {
            val fil = TestHeightMapGL()
            fil.setArg(StringDecoder2.decode(""), source)
            fil.setArg(StringDecoder2.decode(""), Constant(1f))
            fil.setArg(StringDecoder2.decode(""), Constant(rx))
            fil.setArg(StringDecoder2.decode(""), Constant(ry))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(scale))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), Constant(intensity))
            fil.setArg(StringDecoder2.decode(""), Constant(count))
            fil.setArg(StringDecoder2.decode(""), Constant(0f))
            fil.setArg(StringDecoder2.decode(""), mode)
            return fil
        }
    }
}
