/*
 * Defines the hexagonal-tiles effect: a generator that builds a HexTilesGL filter, and a parameter
 * list led by intensity, distortion and pixelation. The init block applies six set-ref actions
 * that share one id. It then adds translation and scaling for the window mode only, so no
 * ScaleAndPanShape delegation is added, and finishes with a checked entry and setPro.
 */
package valdavia.mirror

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HexTilesGL(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * All three numeric arguments start at 10f; preFilter is read from the captured model
             * each time eval runs.
             */
            override fun eval(): Filter =
                    zpfr.filter.mirror.HexTilesGL.create(model.preFilter, 10f, 10f, 10f)
        },
        arrayOf(
                Parameters.Utils.INTENSITY,
                Parameters.Utils.DISTORTION,
                Parameters.Utils.PIXELATION,
                Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.Utils.VIEW_ANGLE,
                Parameters.Utils.PERSPECTIVE,
                StringDecoder2.decode(""))) {

    init {
        // The six applySetRefAction calls below all pass this one setId.
        val setId = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        applySetRefAction(model, StringDecoder2.decode(""), setId)
        // Window is the only delegation mode this effect sets up for translation and scaling.
        add2xTranslation(FragmentMain.DelegationMode.Window,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                true,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""))

        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}
