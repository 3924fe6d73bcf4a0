/*
 * Builds a four-tone effect with NToneGL.createQuadtone over the model's pre-filter, seeded with
 * three numbers and three colors. It exposes intensity, saturation, normalize and three color
 * parameters. Init registers four reference actions that share algoNA and then calls setPro.
 */
package valdavia.color

import android.graphics.Color
import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.NToneGL
import zpfr.model.Model
import zpfr.ui.Parameters

class QuadToneGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        /**
         * The seed colors are Color.MAGENTA, Color.RED and Color.rgb(255, 128, 0), which is full
         * red mixed with half green.
         */
        NToneGL.createQuadtone(
            model.preFilter,
            100f,
            50f,
            100f,
            Color.MAGENTA,
            Color.RED,
            Color.rgb(255, 128, 0))
    },
    Parameters.INTENSITY,
    Parameters.SATURATION,
    Parameters.NORMALIZE,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.COLOR3A
)
{
    init
    {
        val algoNA = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        setPro()
    }
}
