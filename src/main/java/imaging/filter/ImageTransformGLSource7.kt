/*
 * Builds a text string by splicing args.strings[0] between decoded fragments, with a longer
 * template when useAntiAliasing is set.
 */
package imaging.filter

import zenderex.GLUtilities
import zenderex.TypedFunction1
import unnamed.StringDecoder2

internal object ImageTransformGLSource7 : TypedFunction1<GLUtilities.IncludeArgs, String> {
    override fun eval(args: GLUtilities.IncludeArgs): String = if (args.useAntiAliasing)
        /**
         * Five copies of strings[0] alternate with six decoded fragments, and this result is not
         * trimmed.
         */
        StringDecoder2.decode("") +
            args.strings[0] + StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("") + args.strings[0] +
            StringDecoder2.decode("") +
            args.strings[0] +
            StringDecoder2.decode("")
    else (StringDecoder2.decode("") +
            args.strings[0] +
            StringDecoder2.decode("")).trimIndent()
}
