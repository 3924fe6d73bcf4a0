/*
 * Wraps args.strings[0] between a decoded prefix and a decoded suffix, with the suffix chosen by
 * useAntiAliasing.
 */
package imaging.filter

import zenderex.GLUtilities
import zenderex.TypedFunction1
import unnamed.StringDecoder2

internal object ImageTransformGLSource9 : TypedFunction1<GLUtilities.IncludeArgs, String> {
    override fun eval(args: GLUtilities.IncludeArgs): String {
        val useAntiAliasing = args.useAntiAliasing
        // The prefix is decoded once and shared by both branches, and neither branch applies
        // trimIndent.
        val prefix = StringDecoder2.decode("")
        return if (useAntiAliasing)
            prefix + args.strings[0] +
                StringDecoder2.decode("")
        else prefix + args.strings[0] +
                StringDecoder2.decode("")
    }
}
