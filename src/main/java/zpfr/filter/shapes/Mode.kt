/*
 * Mode is the base for shape modes that build GL program source from ShapesGL.program. The main
 * call is chosen by a style string read from the args, and each distinct style gets its own lazily
 * created id.
 */
package zpfr.filter.shapes

import zenderex.GLUtilities

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value

abstract class Mode {

    abstract fun getName(): String
    /**
     * Maps a style string to its id and is filled only by getUid, so a repeated style gets the
     * same id for the life of this object.
     */
    val uids = HashMap<String, Long>()

    fun getUid(args: HashMap<String, Value>): Long {
        val style = getStyle(args)
        return uids[style] ?: GLUtilities.generateUid().also { uids[style] = it }
    }

    private fun getStyle(args: HashMap<String, Value>): String {
        return args[StringDecoder2.decode("")]?.value as?String ?: StringDecoder2.decode("")
    }

    open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
        val style = getStyle(args)
        // Any style other than COLOR_ADJUST, DISPLACEMENT included, selects shapeTransformed. The
        // eval result is cast with as String, so a non-String result throws ClassCastException.
        val mainCall = when {
            style == ShapesGL.DISPLACEMENT -> ShapesGL.shapeTransformed
            style == ShapesGL.COLOR_ADJUST -> ShapesGL.shapeColorAdjusted
            else -> ShapesGL.shapeTransformed
        }
        return GLUtilities.decodeLines(ShapesGL.program.eval(getInsideCode(args, evalContext), getHeaderCode(args, evalContext), mainCall) as String, evalContext)
    }

    open fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = ""
    open fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """"""
}
