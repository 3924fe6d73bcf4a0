/*
 * Defines an effect type that builds a LinearGhostingColoredGL glitch filter and links a
 * CircularManipulator on the main fragment's object layer to the effect's apply and cancel
 * actions. The init block creates the manipulator and registers runnables to start and stop it. It
 * then sets the HEIGHT2 picture referential, adds reference actions and a ScaleAndPanShape
 * translation-and-scaling control, and calls setPro last.
 */
package valdavia.overlay

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class LinearGhostingColoredGL(model: Model, main: FragmentMain): DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    /**
     * The eight arguments after model.preFilter are fixed, including the integer -0x10000 among
     * the floats; the pre-filter itself is read whenever eval runs.
     */
    override fun eval(): Filter = zpfr.filter.glitch.LinearGhostingColoredGL.create(model.preFilter, 5f, 100f, 0f, -0x10000, 30f, 0f, 0.5f, 1f)
},
        arrayOf(
                Parameters.DAMPENING,
                Parameters.COUNT_1_100,
                Parameters.MODEL_ANGLE_NAMED_ANGLE,
                Parameters.COLOR1A,
                Parameters.TOLERANCE,
                StringDecoder2.decode("")
        )
) {
    init {
        // Created eagerly in init with this as its owner, so both runnables below capture one and
        // the same manipulator instance.
        val man = CircularManipulator(
                main.objectLayerView2,
                this,
                StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                StringDecoder2.decode(""),
                StringDecoder2.decode("")
        )

        // Neither start nor stop runs here; each is deferred until its Runnable is invoked through
        // applyAction or cancelAction.
        applyAction(Runnable { man.start() })
        cancelAction(Runnable { man.stop() })

        setPictureReferential(PictureReferential.HEIGHT2)

        val ref = StringDecoder2.decode("")
        // Six reference actions share ref, one per decoded key.
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)
        applySetRefAction(model, StringDecoder2.decode(""), ref)

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""),
                StringDecoder2.decode(""), StringDecoder2.decode(""), false, false)

        addChecked(StringDecoder2.decode(""))

        setPro()
    }
}
