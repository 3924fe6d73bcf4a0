/*
 * Sets up a GL filter over a single source. completeProgram appends two float settings, each
 * defaulting to 0f, to the shader program. create stores the source, intensity and radius
 * arguments in that order and then calls initLocusFields. The program uid ignores the arguments,
 * so all instances share one compiled program.
 */
package zpfr.filter.glitch

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.Value

class CrtContrast : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        // Both settings fall back to 0f when missing. This filter adds no texture and no colour.
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))
        program.add(StringDecoder2.fm(""), 21,
                getFloat(StringDecoder2.fm(""), args, 0f))
    }

    override fun getName(): String
        = StringDecoder2.fm("")
    override fun getProgramFileName(): String
        = StringDecoder2.fm("")
    override fun isIntensityBlendable(): Boolean
        = true
    override fun doInverseModelTransform(): Boolean = true

    override fun copy(): Filter =
            CrtContrast().also { copyChildren(it) }

    /**
     * The uid comes from the companion and does not depend on args.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    companion object{
        internal var uid = GLUtilities.generateUid()

        val TAG = CrtContrast::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float, radius: Float): Filter{
            // The arguments are set in the order source, intensity, radius, and initLocusFields
            // runs only after all three are present.
            val contrast = CrtContrast().apply {
                setArg(StringDecoder2.fm(""), source)
                setArg(StringDecoder2.fm(""), intensity)
                setArg(StringDecoder2.fm(""), radius)
            }
            contrast.initLocusFields()
            return contrast
        }
    }
}
