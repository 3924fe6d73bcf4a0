/*
 * Builds include text by splicing the first argument string five times between six decoded pieces
 * from StringDecoder2.
 */
package imaging.filter

import zenderex.GLUtilities
import zenderex.TypedFunction1

import unnamed.StringDecoder2

object ImageTransformGLInclude2 : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * Only args.strings[0] is read, so strings needs at least one entry or indexing throws.
     */
    override fun eval(args: GLUtilities.IncludeArgs) = StringDecoder2.decode("") + args.strings[0] + StringDecoder2.decode("") +
            args.strings[0] + StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("")
}
