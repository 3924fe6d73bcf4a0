/*
 * Defines the border shape mode: its name is Shapes.BORDER as a string, and getInsideCode returns
 * one fixed decoded string that ignores args and evalContext.
 */
package zpfr.filter.shapes.modes

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class Border : Mode() {
    override fun getName(): String {
       return Shapes.BORDER.toString()
    }

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
        return StringDecoder2.decode("")
    }
}
