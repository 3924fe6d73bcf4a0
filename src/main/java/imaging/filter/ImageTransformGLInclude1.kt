package imaging.filter

import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import zenderex.TypedFunction1

import unnamed.StringDecoder2

import kotlin.math.min

object ImageTransformGLInclude1 : TypedFunction1<GLUtilities.IncludeArgs, String> {
    // the requested size is capped at half of the maximum array size
    override fun eval(args: GLUtilities.IncludeArgs) = StringDecoder2.decode("") + args.strings[0] + "" +
            min(GLFrameBufferWorker.maxArraySize / 2, Integer.parseInt(args.strings[1].toString())) + ""
}
