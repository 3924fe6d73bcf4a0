/*
 * Defines a black-and-white channel mixer that matches BWChannelMixerGL in its arguments,
 * parameters and init steps. The one difference is that it passes ChannelDesaturateGL.NORMALIZED
 * instead of UNBOUND, so the two classes differ only in that mode flag.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.vb
import zpfr.filter.Filter
import zpfr.filter.color.ChannelDesaturateGL
import zpfr.model.Model
import zpfr.ui.Parameters

class BWChannelMixerNormalizedGL(model: Model) :
    DynamicEffectType(
        vb.fm(""), object : Generator<Filter> {
            override fun eval(): Filter = ChannelDesaturateGL.create(
                model.preFilter,
                100f,
                0f,
                20f,
                100f,
                ChannelDesaturateGL.NORMALIZED
            )
        }, Parameters.INTENSITY, Parameters.RED, Parameters.GREEN, Parameters.BLUE
    ) {

    init {
        val updateMode = vb.fm("")
        applySetRefAction(model, vb.fm(""), updateMode)
        applySetRefAction(model, vb.fm(""), updateMode)
        setPro()
    }
}
