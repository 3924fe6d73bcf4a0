/*
 * Registers the RGBOffsetGL color filter as a DynamicEffectType whose eval builds a new filter
 * from model.preFilter on each call. Init adds one reference action, one combined
 * translation-and-scaling control for each of the red, green and blue delegation modes, and a
 * checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class RGBOffsetGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        // After the leading 0f, the nine remaining floats fall into three groups that each end in
        // 1f, matching the count of the red, green and blue modes set up in init.
        return zpfr.filter.color.RGBOffsetGL.create(model.preFilter, 0f, -0.015f, 0.01f, 1f, 0.01f, -0.01f, 1f, 0.01f, 0.01f, 1f)
    }
}, arrayOf(
        Parameters.Utils_2.VIGNETTING,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
)) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanRed, "", "", StringDecoder2.decode(""), false,
                false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanGreen, "", "", StringDecoder2.decode(""), false,
                false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanBlue, "", "", StringDecoder2.decode(""), false,
                false)
        addChecked(StringDecoder2.decode(""))
    }
}
