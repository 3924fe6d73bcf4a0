/*
 * Sets up a dynamic glitch effect whose filter comes from the glitch RadialStreak factory, fed
 * with the model's pre-filter, and pairs it with an on-screen circular manipulator. The init block
 * ties the manipulator to apply and cancel, fixes the picture referential, and registers
 * references, a combined translation-and-scaling handle and one checked entry.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import unnamed.StringDecoder
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

/**
 * The filter lambda reads model.preFilter only when the superclass invokes it, not while this
 * constructor runs.
 */
class RadialStreak(model: Model, main: FragmentMain) : DynamicEffectType(
	StringDecoder.decode(""),
	{zpfr.filter.glitch.RadialStreak.create(model.preFilter, 25F, 1F, 0F)},
	Parameters.Utils.COUNT_1_1000,
	Parameters.Utils.INTENSITY,
	Parameters.Utils.MODEL_ANGLE,
	StringDecoder.decode("")
) {
	init {
		// The manipulator is a local captured by both Runnables below, so applying starts and
		// cancelling stops the same instance.
		val manipulator = CircularManipulator(main.objectLayerView2, this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
		applyAction(Runnable { manipulator.start() })
		cancelAction(Runnable { manipulator.stop() })
		setPictureReferential(PictureReferential.HEIGHT2)
		val refName = StringDecoder.decode("")
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		applySetRefAction(model, StringDecoder.decode(""), refName)
		// Translation and scaling go through one combined call in ScaleAndPanShape mode, where the
		// other effects here use Window-mode calls.
		add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false, false)
		addChecked(*arrayOf(StringDecoder.decode("")))
	}
}
