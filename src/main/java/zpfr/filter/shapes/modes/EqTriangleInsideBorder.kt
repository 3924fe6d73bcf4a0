/*
 * Defines the triangle inside-border mode, named from Shapes.EQ_TRIANGLE_INSIDE_BORDER. It
 * overrides both getHeaderCode and getInsideCode, and each returns one fixed decoded string that
 * ignores args and evalContext.
 */
package zpfr.filter.shapes.modes

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class EqTriangleInsideBorder : Mode() {
    override fun getName(): String {
        return Shapes.EQ_TRIANGLE_INSIDE_BORDER.toString()
    }

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
        return StringDecoder2.decode("")
    }

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
        return StringDecoder2.decode("")
    }
}
