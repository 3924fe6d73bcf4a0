/*
 * Defines a locus effect whose filter builds gradient normals from the model's pre-filter and a
 * blur of it. Its parameter list includes dampening, mode, smoothing, thickness, a locus mode and
 * two colours. The init block adds six ref actions, a Window translation, a Window scaling, a
 * checked entry and the pro flag.
 */
package valdavia.structural

import valdavia.DynamicEffectType
import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.structural.GradientNormals
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

/**
 * The count parameter is chosen only once, while the parameter array is built: COUNT_1_100 when
 * main.model.settings.hasDev() is true, otherwise COUNT_1_10. Changing the settings afterwards
 * does not affect an instance that already exists.
 */
class Sketch(model: Model, main: FragmentMain) : LocusEffectType(
model,
main,
StringDecoder2.decode(""),
object : Generator<Filter> {
/**
 * As in the contour effect, each eval creates its own blur with 5f, uses it as GradientNormals'
 * second input and attaches it to the result with addRef.
 */
override fun eval(): Filter {
val blur = DynamicEffectType.makeBlur(model, model.preFilter, 5f)
return GradientNormals.create(
model.preFilter,
blur,
3,
-0x000001,
-0x1000000
).also { it.addRef(StringDecoder2.decode(""), blur) }
}
},
arrayOf(
if (main.model.settings.hasDev()) Parameters.COUNT_1_100 else Parameters.COUNT_1_10,
Parameters.DAMPENING,
Parameters.MODE,
Parameters.SMOOTHING,
Parameters.THICKNESS,
Parameters.LOCUS_MODE_WITH_CD,
Parameters.COLOR1A_PRO,
Parameters.COLOR2A_PRO,
StringDecoder2.decode(""),
StringDecoder2.decode("")
)) {
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))

        // Both this call and the scaling below pass true as their final flag.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        // Spreading a one-element array passes the single decoded string as the vararg, just as
        // passing it directly would.
        addChecked(*arrayOf(StringDecoder2.decode("")))
        setPro()
    }
}
