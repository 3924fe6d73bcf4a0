/*
 * Defines a dynamic effect whose filter comes from zpfr's ShapeTargets shape filter, built on the
 * model's pre-filter, together with the parameters it exposes. The superclass receives a decoded
 * string, a generator and that parameter array. The init block then adds nine ref actions, a
 * translation and a scaling for the Window delegation mode, a checked entry and the pro flag, in
 * that order.
 */
package valdavia.shape

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ShapeTargets(model: Model) : DynamicEffectType(
StringDecoder2.decode(""),
object : Generator<Filter> {
    /**
     * The generator captures the constructor's model, so every eval call reads model.preFilter at
     * that moment and passes it to create with fixed literal arguments.
     */
    override fun eval(): Filter =
        zpfr.filter.shapes.ShapeTargets.create(model.preFilter, 10f, 5f, .75f, -0xff0001, 60f)
},
arrayOf(
Parameters.MODE_0_4095,
Parameters.THICKNESS,
Parameters.COLOR1A,
Parameters.MODEL_ANGLE,
Parameters.GLOW,
StringDecoder2.decode("")
)) {
    // Runs after the superclass constructor has finished, so these calls act on a fully built
    // effect; the translation and scaling both pass false as their final flag.
    init {
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
