/*
 * Shape mode named after Shapes.SMOOTH_STAR that supplies both header and inside code, each
 * produced by StringDecoder2.decode on a fixed literal.
 */
package zpfr.filter.shapes.modes

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class SmoothStar : Mode() {
    override fun getName(): String
        = Shapes.SMOOTH_STAR.toString()

    /**
     * Neither args nor evalContext is read, so every call returns the same text.
     */
    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String =
            StringDecoder2.decode("")
    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String =
            StringDecoder2.decode("")
}
