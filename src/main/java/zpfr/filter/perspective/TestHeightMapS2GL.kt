/*
 * Builds a GL geometric image transform whose program source is a raw resource picked by an
 * integer level argument. create fills the argument map. Rendering then gets a
 * TestMultiPassHandler from getPassHandler, and that handler loads the source named by
 * getProgramFileName. getProgramUid uses the same level value to pick an id from the shared uids
 * table. completeProgram uploads intensity, level, offset, an optional fitted bitmap texture, and
 * a model matrix with its inverse built from translation, scale and two rotation arguments.
 */
package zpfr.filter.perspective

import android.renderscript.Matrix4f

import zenderex.GLFrameBufferWorker.DefaultProgram
import zenderex.GLUtilities.generateUid
import zenderex.GLUtilities.getCodeFromInputStream

import java.io.IOException
import java.util.HashMap

import unnamed.StringDecoder2.decode

import zpfr.filter.Constant
import zpfr.filter.EvalContext
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransform
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value

/**
 * Height map based geometric transform whose shader program is chosen by the level count.
 */
class TestHeightMapS2GL : ImageGeomTransformGL() {

    companion object {

        /**
         * Stores every parameter as an argument. All numbers except mode are wrapped in Constant,
         * slots the caller cannot set are pinned to 0f or 1f, and mode is stored as a plain Int.
         */
        @JvmStatic
        fun create(        source: Filter,
                           mode: Int,
                           rx: Float,
                           ry: Float,
                           scale: Float,
                           intensity: Float,
                           count: Int
        ): Filter {

            val gl = TestHeightMapS2GL()


            with(gl) {

                setArg(decode(""), source)
                setArg(decode(""), Constant(1f))

                setArg(decode(""), Constant(rx))
                setArg(decode(""), Constant(ry))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(scale))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(0f))
                setArg(decode(""), Constant(intensity))
                setArg(decode(""), Constant(count))
                setArg(decode(""), Constant(0f))

                setArg(decode(""), mode)
            }


            return gl
        }

        val TAG = TestHeightMapS2GL::class.java.toString()

        /**
         * One program uid per level count; the level argument selects the entry.
         */
        internal var uids: Array<Long> = arrayOf(generateUid(), generateUid(), generateUid(), generateUid(),
                generateUid(), generateUid(), generateUid(), generateUid(),
            generateUid(), generateUid(), generateUid(), generateUid(), generateUid(), generateUid())
    }


    /**
     * Inner class, so the program text it returns can depend on each evaluation's args through the
     * owning filter's getProgramFileName and getName.
     */
    inner class TestMultiPassHandler : ImageTransformGL.MultiPassHandler() {

        override fun getProgramString(args :HashMap<String,Value>, evalContext: EvalContext): String {

            val resources = evalContext.context.resources
            // The resource id is looked up by name in the app's own package on every call. If no
            // resource has that name, getIdentifier yields 0 and openRawResource throws
            // Resources.NotFoundException before the try block is reached.
            val stream = resources.openRawResource(evalContext.context.resources.getIdentifier(getProgramFileName(args), decode(""), evalContext.context.packageName))

            try {
                return getCodeFromInputStream(stream, evalContext)
            } catch (e: IOException) {
                // Read failures are rethrown unchecked with the filter name appended, so callers
                // never see an IOException.
                throw RuntimeException(decode("") + getName())
            }

        }
    }

    /**
     * Returns a new handler on each call; the handler keeps no state of its own.
     */
    override fun getPassHandler(): ImageTransformGL.MultiPassHandler {
        return TestMultiPassHandler()
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: DefaultProgram, args: HashMap<String,Value>, outWidth: Float, outHeight: Float) {

        // Each value falls back to its default when its argument is absent, and the three are
        // uploaded in order: intensity, levels, offset.
        val intensity = Filter.getFloat(decode(""), args, defaultIntensity)
        program.add(decode(""), 21, intensity)
        val levels = Filter.getInt(decode(""), args, 100)
        program.add(decode(""), 10, levels)
        val offset = Filter.getFloat(decode(""), args, 0f)
        program.add(decode(""), 21, offset)



        // The texture is optional; with no bitmap argument, this method binds nothing to texture
        // unit 1.
        val imageArg = Filter.getBitmap(decode(""), args, null)
        if (imageArg != null) {

            // Aspect is width over height, e.g. a 400x200 bitmap gives 2.0 and a 1080x1920 output
            // gives 0.5625. getFitTransform compares the two to fit the image.
            val imageAspectTimesContentAspect = imageArg.width / imageArg.height.toFloat()
            val outAspect = outWidth / outHeight


            program.addTexture(1, imageArg, ImageTransformGL.getFitTransform(imageAspectTimesContentAspect, outAspect, 0f, 0f, 1f, 0f).array)
        }

        val x = Filter.getFloat(decode(""), args, 0f)
        val y = Filter.getFloat(decode(""), args, 0f)
        val angle = Filter.getFloat(decode(""), args, 0f)
        val angleX = Filter.getFloat(decode(""), args, 0f)

        val scale = Filter.getFloat(decode(""), args, 1f)
        val perspective = Filter.getFloat(decode(""), args, 0f)

        // Call order fixes the composition. The model moves scale units along negative z (scale 2
        // gives -2), and each rotation is 60 degrees per unit, so angle 0.5 turns 30 degrees about
        // Y and angleX 1 turns -60 degrees about X.
        val m = Matrix4f()
        m.translate(x, y, -scale)
        m.rotate(60f * angle, 0f, 1f, 0f)
        m.rotate(-60f * angleX, 1f, 0f, 0f)

        // The inverse is taken on a second matrix built from m's values, so m stays the forward
        // transform uploaded below.
        val invM = Matrix4f(m.array)
        invM.inverse()

        program.add(decode(""), 34, m.array)
        if (supplyInverseModelTransform()) {
            program.add(decode(""), 34, invM.array)
        }


    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }


    override fun getName(): String = decode("")

    @Throws(EvalException::class)
    fun getProgramFileName(args:HashMap<String,Value>): String {
        // levels defaults to 0 when absent. The name is a fixed prefix followed by the level
        // number, e.g. level 3 appends "3".
        val levels = ImageTransform.getInt(decode(""), args, 0)
        return decode("")+levels
    }


    override fun copy(): Filter {
        // The clone is a fresh instance; it shares with this one only what copyChildren transfers.
        val cloneFilter = TestHeightMapS2GL()
        copyChildren(cloneFilter)
        return cloneFilter
    }

    @Throws(EvalException::class)
    override fun getProgramUid(args: HashMap<String,Value>): Long {

        // Level n maps to uids[n-1] in the 14-entry table, so level 1 reads index 0 and level 14
        // reads index 13. The same level picks the resource in getProgramFileName, which keeps
        // program text and uid paired.
        val levels = ImageTransform.getInt(decode(""), args, 0)
        return uids[levels-1]
    }

    /**
     * Returning true makes completeProgram upload invM after m.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

}
