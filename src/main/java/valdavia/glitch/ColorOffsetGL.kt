/*
 * Builds a color-offset effect and ties it to two toolbar color buttons. The Runnable given to
 * applyAction installs a ToggleAction on each button, and each action re-registers translation and
 * scaling with the ScaleAndPanShape mode. The Runnable given to cancelAction clears those actions
 * by passing null. The init block also registers that translation and scaling once directly, then
 * adds four reference actions and a checked item. setToggleActionOnColorButton is the shared
 * helper that finds a button by item name and attaches or clears the action.
 */
package valdavia.glitch

import android.view.View
import valdavia.DynamicEffectType
import zenderex.Generator
import cyberen.ToggleAction
import cyberen.ToolbarToggleColorButton
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.FunctionalViewGroup

class ColorOffsetGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // The color-offset filter comes from the color package, not the glitch package used by
            // the other effects; it is built from the model's pre-filter on each eval.
            return zpfr.filter.color.ColorOffsetGL.create(model.preFilter, 0.0f, -0xff0001, -0xff01, -0.015f, 0.01f, 1.0f, 0.01f, -0.01f, 1.0f)
        }
    },
    Parameters.Utils.VIGNETTING, Parameters.Utils.BLUR, Parameters.Utils.COLOR1A, Parameters.Utils.COLOR2A, StringDecoder2.decode("")
) {
    init {
        // The body runs only when the base class invokes this Runnable; constructing the effect
        // does not touch the buttons.
        applyAction(object : Runnable {
            override fun run() {
                setToggleActionOnColorButton(fragment, StringDecoder2.decode(""), object : ToggleAction {
                    override fun run(toggleButton: View, newState: Boolean) {
                        // Each button press repeats the same registration that init performs
                        // directly below, with the identical mode, names and false flags.
                        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                            "",
                            "",
                            StringDecoder2.decode(""),
                            false,
                            false
                        )
                    }
                })
                setToggleActionOnColorButton(fragment, StringDecoder2.decode(""), object : ToggleAction {
                    override fun run(toggleButton: View, newState: Boolean) {
                        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                            "",
                            "",
                            StringDecoder2.decode(""),
                            false,
                            false
                        )
                    }
                })
            }
        })
        // Passing null through the same helper removes the extra toggle action that applyAction
        // installed on each button.
        cancelAction(object : Runnable {
            override fun run() {
                setToggleActionOnColorButton(fragment, StringDecoder2.decode(""), null)
                setToggleActionOnColorButton(fragment, StringDecoder2.decode(""), null)
            }
        })
        // This registers translation and scaling at construction time, so they are in place before
        // any button is toggled.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            "",
            "",
            StringDecoder2.decode(""),
            false,
            false
        )
        // Despite its name, this string is only the shared target name for the four reference
        // actions that follow.
        val backgroundOpacity: String = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), backgroundOpacity)
        applySetRefAction(model, StringDecoder2.decode(""), backgroundOpacity)
        applySetRefAction(model, StringDecoder2.decode(""), backgroundOpacity)
        applySetRefAction(model, StringDecoder2.decode(""), backgroundOpacity)
        addChecked(StringDecoder2.decode(""))
    }

    // Does nothing when the fragment has no view group under toggleItemName or when that group has
    // no activation button. A null toggleAction is passed through unchanged.
    fun setToggleActionOnColorButton(
        fragment: FragmentMain,
        toggleItemName: String,
        toggleAction: ToggleAction?
    ) {
        val functionalViewGroup: FunctionalViewGroup? = fragment.functionalViewGroups[toggleItemName]
        if (functionalViewGroup != null) {
            val button: View? = functionalViewGroup.activationButton
            if (button != null) {
                // The button is assumed to be a ToolbarToggleColorButton; any other View type
                // would make this cast throw ClassCastException.
                val extraEffectToggleName: String = StringDecoder2.decode("")
                (button as ToolbarToggleColorButton).setExtraToggleAction(extraEffectToggleName, toggleAction)
            }
        }
    }
}
