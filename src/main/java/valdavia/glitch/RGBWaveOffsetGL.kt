/*
 * Registers the RGBWaveOffsetGL glitch as a DynamicEffectType, built from model.preFilter with ten
 * float arguments on each eval call. Init follows RGBOffsetGL: one reference action, one
 * translation-and-scaling control for each of the red, green and blue delegation modes, and a
 * checked entry. It then calls setPro, which RGBOffsetGL does not.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class RGBWaveOffsetGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        return zpfr.filter.glitch.RGBWaveOffsetGL.create(model.preFilter, 0f, 0f, 0.1f, 0.1f, 0f, 0f, 0.1f, 0f, 0f, 0.1f)
    }
}, arrayOf(
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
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
        setPro()
    }
}
