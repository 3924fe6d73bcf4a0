/*
 * Builds a three-color colorize effect over the model's pre-filter, with intensity, saturation and
 * three color parameters. Three CircularManipulators share the fragment's object layer view.
 * Applying the effect starts all three and hooks an extra toggle action onto each color button's
 * activation button. Each hook re-issues a translate-and-scale delegation, and cancelling stops
 * the manipulators and clears the hooks. setToggleActionOnColorButton performs both the hooking
 * and the clearing, looked up by parameter name.
 */
package valdavia.color

import android.view.View
import valdavia.DynamicEffectType
import cyberen.ToggleAction
import cyberen.ToolbarToggleColorButton
import unnamed.StringDecoder2
import zpfr.model.Model
import zpfr.model.PictureReferential
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters
import zpfr.ui.util.CircularManipulator

class TriColorizeGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
    StringDecoder2.decode(""),
    {
        /**
         * As 32-bit Android ARGB ints, -0x10000 is 0xFFFF0000 (opaque red), -0xff0100 is
         * 0xFF00FF00 (opaque green) and -0xffff01 is 0xFF0000FF (opaque blue). They are followed
         * by 75f, 50f and three triples of three floats.
         */
        zpfr.filter.color.TriColorizeGL.create(
            model.preFilter,
            -0x10000,
            -0xff0100,
            -0xffff01,
            75f,
            50f,
            0.3f, -0.3f, 1f,
            -0.3f, -0.3f, 1f,
            0f, 0.5f, 1f
        )
    },
    Parameters.INTENSITY,
    Parameters.SATURATION,
    Parameters.COLOR1A,
    Parameters.COLOR2A,
    Parameters.COLOR3A,
    StringDecoder2.decode("")
)
{
    init {
        val body = fragment.objectLayerView2
        // Each manipulator passes empty literals as its two middle arguments and differs from the
        // others only in its decoded first and last strings.
        val manip1 = CircularManipulator(body, this,
            StringDecoder2.decode(""), "", "", StringDecoder2.decode(""))
        val manip2 = CircularManipulator(body, this,
            StringDecoder2.decode(""), "", "", StringDecoder2.decode(""))
        val manip3 = CircularManipulator(body, this,
            StringDecoder2.decode(""), "", "", StringDecoder2.decode(""))

        // The toggle hooks are installed only while the effect is applied. Each hook ignores its
        // view and checked arguments, so any toggle of that color button repeats the same
        // add2xTranslationAndScaling call.
        applyAction{ manip1.start(); manip2.start(); manip3.start();
            setToggleActionOnColorButton (fragment, Parameters.COLOR1A, object : ToggleAction {
                override fun run(view: View, checked: Boolean) {
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "",
                        StringDecoder2.decode(""), false, false)
                }
            })
            setToggleActionOnColorButton (fragment, Parameters.COLOR2A, object : ToggleAction {
                override fun run(view: View, checked: Boolean) {
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "",
                        StringDecoder2.decode(""), false, false)
                }
            })
            setToggleActionOnColorButton (fragment, Parameters.COLOR3A, object : ToggleAction {
                override fun run(view: View, checked: Boolean) {
                    add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "",
                        StringDecoder2.decode(""), false, false)
                }
            })}

        // Passing null for each button undoes the hooks installed on apply, so the color buttons
        // no longer trigger the delegation after cancel.
        cancelAction{ manip1.stop(); manip2.stop(); manip3.stop()
            setToggleActionOnColorButton (fragment, Parameters.COLOR1A, null)
            setToggleActionOnColorButton (fragment, Parameters.COLOR2A, null)
            setToggleActionOnColorButton (fragment, Parameters.COLOR3A, null)
        }

        pictureReferential = PictureReferential.HEIGHT2
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))

        // This call sets up the same delegation once at construction, independent of the
        // per-button hooks added on apply.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "",
            StringDecoder2.decode(""), false, false)

        addChecked(StringDecoder2.decode(""))
    }

    // The lookup uses safe calls, so a missing view group or activation button makes this a no-op.
    // The cast is unchecked, however, so a button that is not a ToolbarToggleColorButton throws
    // ClassCastException.
    fun setToggleActionOnColorButton (fragment: FragmentMain, name: String, action: ToggleAction?)
    {
        val gr = fragment.functionalViewGroups.get(name)
        gr?.activationButton?.let { ((it as ToolbarToggleColorButton)).
            setExtraToggleAction (StringDecoder2.decode(""), action) }
    }
}
