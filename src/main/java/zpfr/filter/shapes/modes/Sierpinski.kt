/*
 * A shape mode named by Shapes.SIERPINSKI whose whole program text is read from a raw resource
 * found by name and passed through GLUtilities.
 */
package zpfr.filter.shapes.modes

import java.io.IOException
import java.util.HashMap

import zenderex.GLUtilities

import unnamed.StringDecoder2

import zpfr.filter.EvalContext
import zpfr.filter.Value
import zpfr.filter.shapes.Mode
import zpfr.filter.shapes.Shapes

class Sierpinski : Mode()
{
    override fun getName() = Shapes.SIERPINSKI.toString()

    // The whole program is read from a raw resource instead of being assembled from code parts.
    override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String
    {
        val resources = evalContext.context.resources
        // The resource is looked up by name and type in this app's package; getIdentifier returns
        // 0 when nothing matches, and openRawResource then throws Resources.NotFoundException.
        val streamID = resources.getIdentifier(StringDecoder2.decode(""), StringDecoder2.decode(""), evalContext.context.packageName)
        val inputStream = resources.openRawResource(streamID)
        try
        {
            return GLUtilities.getCodeFromInputStream(inputStream, evalContext)
        }
        catch (e: IOException)
        {
            // A read failure becomes an unchecked RuntimeException, so callers need not handle
            // IOException.
            throw RuntimeException(StringDecoder2.decode(""))
        }
    }
}
