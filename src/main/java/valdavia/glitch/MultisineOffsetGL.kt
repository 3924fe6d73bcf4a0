/*
 * Builds a dynamic effect whose generator loads an image by asset key and feeds it to
 * zpfr.filter.glitch.MultisineOffsetGL. The constructor takes no FragmentMain, unlike the locus
 * effects. Init points three references at one shared target and a fourth at a target of its own,
 * then adds window translation, scaling and a checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import sbzr.DataProvider

import unnamed.StringDecoder2

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.LoadImage
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class MultisineOffsetGL(model: Model): DynamicEffectType(StringDecoder2.decode(""), Generator<Filter> {
    // image loaded from a bundled asset
    val image = LoadImage()
    /**
     * The asset key is looked up and set on the image before the image is attached to the filter
     * below.
     */
    val key = DataProvider.getKey(DataProvider.Asset(StringDecoder2.decode("")))
    image.setArg(StringDecoder2.decode(""), Constant(key))
    /**
     * Four float start values follow preFilter.
     */
    val filter = zpfr.filter.glitch.MultisineOffsetGL.create(model.preFilter, 45f, 0f, 0f, 40f)
    /**
     * The same image instance is both set as an argument and added as a reference. The lambda's
     * last expression, filter, is what the generator returns.
     */
    filter.setArg(StringDecoder2.decode(""), image)
    filter.addRef(StringDecoder2.decode(""), image)
    filter
},
    Parameters.INTENSITY_RELATIVE, Parameters.DISPERSION, Parameters.GRADIENT_ITEM, StringDecoder2.decode("")) {
    init {
        // the first three references point to the same target
        val ref = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        // This fourth reference passes its own decoded target instead of the shared ref.
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        add2xTranslation(
            FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
    }
}
