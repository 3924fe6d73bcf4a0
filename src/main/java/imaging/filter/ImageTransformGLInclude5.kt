/*
 * Produces an argument-independent include text: each eval call returns StringDecoder2's decoding
 * of one literal.
 */
package imaging.filter

import zenderex.GLUtilities
import zenderex.TypedFunction1

import unnamed.StringDecoder2

object ImageTransformGLInclude5 : TypedFunction1<GLUtilities.IncludeArgs, String> {
    override fun eval(args: GLUtilities.IncludeArgs) = StringDecoder2.decode(
        ""
    )
}
