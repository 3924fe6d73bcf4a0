/*
 * A shape mode that supplies decoded inside code and inherits the header code from Mode.
 */
package zpfr.filter.shapes.modes

import java.util.HashMap

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class QuadraticLineGradient : Mode()
{
    /**
     * The name reported is the string form of Shapes.SPLIT3, not one derived from the class name.
     */
    override fun getName() = Shapes.SPLIT3.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = StringDecoder2.decode("")
}
