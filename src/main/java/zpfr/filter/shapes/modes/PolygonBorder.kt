/*
 * A shape mode named by Shapes.POLYGON_BORDER that overrides both the header code and the inside
 * code with decoded text.
 */
package zpfr.filter.shapes.modes

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class PolygonBorder : Mode()
{
    override fun getName() = Shapes.POLYGON_BORDER.toString()

    /**
     * Neither args nor evalContext reaches the decoder, so the header and inside text stay the
     * same for any arguments.
     */
    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = StringDecoder2.decode("")
    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = StringDecoder2.decode("")
}
