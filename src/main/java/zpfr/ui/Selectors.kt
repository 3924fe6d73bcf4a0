/*
 * Builds the toolbar controls that edit one named argument of a filter: float sliders, degree and
 * radian angle sliders, palette, multi-mode and hue color pickers, item and bookmark vignette
 * pickers, and two plain mode buttons. Each make function creates the selector view, places it
 * through the caller's placer, and creates a toolbar toggle button bound to it. It then links
 * selector and filter so each follows the other, and registers button and selector with the
 * fragment's view manager and functional view groups under names derived from selectorName. Each
 * matching declare function only stores a Declared object in fragment.declaredViewGroups under the
 * same name, so the controls can be built later.
 */
package zpfr.ui

import android.content.Context
import android.view.View

import zenderex.Pair
import zenderex.TypedFunction0
import zenderex.TypedFunction1
import zenderex.TypedThunk1

import java.util.ArrayList

import cyberen.AndroidUtils
import cyberen.FluidSelector
import cyberen.HueSelector
import cyberen.MultiModeColorSelector
import cyberen.SelectableColor
import cyberen.Toolbar
import cyberen.ToolbarToggleButton
import cyberen.ViewManager

import unnamed.vb

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.NamedFilter
import zpfr.filter.type.Type
import zpfr.ui.util.FunctionalViewGroup
import zpfr.ui.util.SelectorBuilder

/**
 * Holds no state of its own; all behavior lives in the companion object, and every piece of state
 * it touches belongs to the FragmentMain passed in.
 */
class Selectors {

    /**
     * Every function here reads or mutates the given fragment, so callers need a fragment whose
     * viewManager, model and toolbar-related collections already exist.
     */
    companion object Utils {

        /**
         * The key returned here is the one each make function uses to register the toggle button
         * with the view manager, so any lookup of that button by name must derive its key the same
         * way.
         */
        fun getButtonName(selectorName: String) : String {
            return selectorName + vb.fm("")
        }

        /**
         * Companion to getButtonName for the selector view; keeping both derivations here lets
         * button and selector of one control be found from the same selectorName.
         */
        fun getSelectorName(selectorName: String) : String {
            return selectorName + vb.fm("")
        }

        /**
         * Returns the toggle button and its slider; both are already added to the toolbar, linked
         * to the filter argument and registered with the fragment, so callers only need the pair
         * for extra customization.
         */
        fun makeFloatSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                size: Float,
                min: Float,
                max: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                intMode: Boolean = false,
                logMode: Boolean,
                intModeMultiple: Int = 1,
                proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // The bounds and name go to FloatPhaseSel, which is the model the float builder turns
            // into a slider for filter's argName.
            val sel = FloatPhaseSel(filter, argName, size, min, max, name, size, min, max, vb.fm(""), name)
            // The selector is built hidden; it becomes visible through its toggle button, not at
            // construction.
            val selector = SelectorBuilder.newFloatBuilder(sel).create(fragment.papActivity).hide().build()
            // Adds plus and minus buttons that step the value by 1.0.
            selector.addPlusMinusFloatButtons(1.0f)
            // A tap reset to zero is offered only when zero lies strictly inside the range: min -1
            // and max 1 gets it, while min 0 and max 10 does not, because 0 < 0 is false.
            if (min < 0f && max > 0f) selector.setResetOnTap(0f)
            // The cast assumes the float builder produced a FluidSelector.ScaleModel; any other
            // model type throws ClassCastException here and in the int-mode branch below.
            if (logMode) {
                (selector.model as FluidSelector.ScaleModel).setLogModeExponent(1f)
            }
            // intModeMultiple only matters when intMode is true; with the default of 1 the caller
            // does not need to pass it.
            if (intMode) {
                (selector.model as FluidSelector.ScaleModel).setIntModeMultiple(intModeMultiple)
            }
            // The selector is placed in the layout before the toolbar button that toggles it is
            // created.
            placer.eval(selector)
            // Ties the button to this selector so checking the button can show the slider.
            val button = toolbar.newToggleSelector(resId, selector)
            // Label prefers the short name: shortName "rad" gives "RAD"; with shortName null and
            // name "Radius" the label is "RADIUS".
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            // The button is added but kept GONE; it is hidden here and shown only through the view
            // manager or functional view group registered below.
            button.visibility = View.GONE
            // Links the slider to the filter argument so changes flow between them.
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            // Unlike the other make functions, this always sets the restriction flag: it is true
            // only when the settings lack the full version and proMode is set, so a full-version
            // user always gets false.
            button.setShowProRestriction(!fragment.model.settings.hasFull() && proMode)

            // Registered under the derived button name so code elsewhere can find this button by
            // selectorName.
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            // Joins the button to a checked-exclusive group so checking it can uncheck the others
            // in that group.
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            // Collected with the other filter parameter buttons; the move, scale and trace buttons
            // further down are not added to this list.
            fragment.filterParameterButtons2.add(button)
            // The selector is registered separately from its button, under the derived selector
            // name.
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            // The visibility-exclusive group lets one selector being shown hide the others in its
            // group.
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            // Groups button and selector under the bare selectorName, the same key the declare
            // functions use in declaredViewGroups.
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Records how to build a float selector without building it; this overload has no logMode
         * and stores a DeclaredFloatSelector.
         */
        fun declareFloatSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                size: Float,
                min: Float,
                max: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                intMode: Boolean = false,
                intModeMultiple: Int = 1,
                proMode: Boolean = false) {
            // Keyed by selectorName, so the stored declaration and a later built group share the
            // same name.
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, intModeMultiple, proMode))
        }


        /**
         * Same as the overload above plus logMode, and stores a DeclaredFloatSelectorLog instead.
         */
        fun declareFloatSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                size: Float,
                min: Float,
                max: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                intMode: Boolean = false,
                logMode: Boolean = false,
                intModeMultiple: Int = 1,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredFloatSelectorLog(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, logMode, intModeMultiple, proMode))
        }


        /**
         * Degree-valued slider; unlike makeFloatSelector it adds no tap reset and sets neither log
         * nor int mode.
         */
        fun makeAngleInDegreesSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                minAngle: Float,
                maxAngle: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // minAngle and maxAngle serve as the range, with 1000.0f passed where the float
            // selector receives size.
            val sel = DegreesPhaseSel(filter, argName, minAngle, maxAngle, name, 1000.0f, minAngle, maxAngle, vb.fm(""), name)
            val selector = SelectorBuilder.newFloatBuilder(sel).create(fragment.papActivity).hide().build()
            // A step of 1.0 here means one degree per plus or minus press.
            selector.addPlusMinusFloatButtons(1.0f)
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            // Only users without the full version get the flag set; for full-version users
            // setShowProRestriction is not called at all, so the button keeps whatever state it
            // had.
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeAngleInDegreesSelector, stored under selectorName.
         */
        fun declareAngleInDegreesSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                minAngle: Float,
                maxAngle: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredAngleInDegreesSelector(selectorName, fragment, toolbar, placer, minAngle, maxAngle, name, shortName, filter, argName, resId, proMode))
        }


        /**
         * Radian-valued slider; the filter argument is in radians while the plus and minus step is
         * one degree.
         */
        fun makeAngleInRadiansSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                minAngle: Float,
                maxAngle: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // Same argument layout as the degree version, but RadiansPhaseSel supplies the model.
            val sel = RadiansPhaseSel(filter, argName, minAngle, maxAngle, name, 1000.0f, minAngle, maxAngle, vb.fm(""), name)
            val selector = SelectorBuilder.newFloatBuilder(sel).create(fragment.papActivity).hide().build()
            // step of one degree, in radians
            selector.addPlusMinusFloatButtons(0.017453292519943295.toFloat())
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeAngleInRadiansSelector, stored under selectorName.
         */
        fun declareAngleInRadiansSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                minAngle: Float,
                maxAngle: Float,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredAngleInRadiansSelector(selectorName, fragment, toolbar, placer, minAngle, maxAngle, name, shortName, filter, argName, resId, proMode))
        }


        /**
         * Palette picker restricted to colorSet, a list of color ints.
         */
        fun makeColorSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                colorSet: ArrayList<Int>,
                filter: Filter,
                argName: String,
                proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // colorSet is passed twice to ColorSel, so the same list serves both of those
            // arguments.
            val sel = ColorSel(filter, argName, colorSet, colorSet)
            // Uses the color builder instead of the float builder, so none of the slider options
            // such as plus and minus buttons apply.
            val selector = SelectorBuilder.newColorBuilder(sel).create(fragment.papActivity).hide().build()
            placer.eval(selector)
            // A color toggle button takes no resId, unlike the slider buttons.
            val button = toolbar.newToggleColorSelector(selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            // Besides the selector, the button itself follows the filter argument, so its color
            // can reflect the current value.
            FragmentMain.subscribeColorButtonToFilter(filter, argName, button)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeColorSelector, stored under selectorName.
         */
        fun declareColorSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                colorSet: ArrayList<Int>,
                filter: Filter,
                argName: String,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredColorSelector(selectorName, fragment, toolbar, placer, name, shortName, colorSet, filter, argName, proMode))
        }


        /**
         * Builds a MultiModeColorSelector directly instead of through SelectorBuilder, so the id,
         * visibility and filter wiring are done by hand here.
         */
        fun makeMultiModeColorSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                showAlpha:Boolean = true,
                proMode: Boolean = false): Pair<ToolbarToggleButton, MultiModeColorSelector> {
            // Needs fragment.activity to be a Context; the cast throws if activity is null.
            val selector = MultiModeColorSelector(fragment.activity as Context)
            // A fresh unique id is assigned because this view is created in code rather than
            // inflated.
            selector.id = AndroidUtils.getUniqueId()
            selector.setShowAlpha(showAlpha)
            // Matches the hide() step of the builder-made selectors: the view starts GONE.
            selector.visibility = View.GONE
            placer.eval(selector)
            val button = toolbar.newToggleColorSelector(selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            // Changes made in the picker go through this listener, which also gets the button, to
            // the filter argument.
            selector.colorModel.addListener(MultiModeColorListener(button, filter, argName))
            // The reverse direction: changes to the filter are pushed into the selector.
            filter.addListener(MultiModeFilterListener(argName, selector))
            // Copies the argument's current value into the picker now, so it starts matching the
            // filter instead of its own default color.
            syncMultiModeColorSelectorToFilter(filter, argName, selector)
            FragmentMain.subscribeColorButtonToFilter(filter, argName, button)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeMultiModeColorSelector; the declaration object gets no showAlpha
         * value.
         */
        fun declareMultiModeColorSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                showAlpha:Boolean = true,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredMultiModeColorSelector(selectorName, fragment, toolbar, placer,
                            name, shortName, filter, argName, proMode))
        }


        /**
         * Copies a color from the filter argument into the picker; it returns without change when
         * the argument is not a Constant.
         */
        fun syncMultiModeColorSelectorToFilter(
                filter: Filter,
                argName: String,
                selector: MultiModeColorSelector) {
            val arg = filter.getArg(argName)
            if (arg is Constant) {
                val v = arg.getValue().getValue()
                // An Int is used as the color directly and a SelectableColor contributes its color
                // field; any other value type is ignored and leaves the picker as it was.
                when (v) {
                    is Int -> selector.colorModel.setColor(v)
                    is SelectableColor -> selector.colorModel.setColor(v.color)
                }
            }
        }


        /**
         * Hue picker built by hand like the multi-mode color selector, but with a resId toggle
         * button and no color button subscription.
         */
        fun makeHueSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false): Pair<ToolbarToggleButton, HueSelector> {
            val selector = HueSelector(fragment.activity as Context)
            selector.id = AndroidUtils.getUniqueId()
            selector.visibility = View.GONE
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            // Hue changes in the picker are written to the filter argument; unlike the color
            // listener, this one gets no button.
            selector.colorModel.addListener(HueColorListener(filter, argName))
            // Filter changes flow back into the hue picker, keeping both directions linked.
            filter.addListener(HueFilterListener(argName, selector))
            // Seeds the picker from the current argument so it shows the filter's hue from the
            // start.
            syncHueSelectorToFilter(filter, argName, selector)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeHueSelector, stored under selectorName.
         */
        fun declareHueSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredHueSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, resId, proMode))
        }


        /**
         * Sets the picker's hue from a Constant argument; non-Constant arguments leave it
         * untouched.
         */
        fun syncHueSelectorToFilter(
                filter: Filter,
                argName: String,
                selector: HueSelector) {
            val arg = filter.getArg(argName)
            if (arg is Constant) {
                val v = arg.getValue().getValue()
                // Any Number is accepted and converted: an Int 120 becomes 120f and a Double 45.5
                // becomes 45.5f; other value types are ignored.
                when (v) {
                    is Number -> selector.colorModel.setHue(v.toFloat())
                }
            }
        }


        /**
         * Registers a move-and-scale button that has no selector: it joins the view manager and
         * the checked-exclusive group, and its functional view group holds only the button.
         */
        fun makeMoveAndScaleButton(
                name: String,
                fragment: FragmentMain,
                resId: Int,
                mode: FragmentMain.DelegationMode) : ToolbarToggleButton {
            // The fragment creates the button for the given delegation mode; this helper only
            // registers it.
            val button = fragment.makeMoveAndScaleButton(resId, mode)
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(name))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            // The group is keyed by name; the button is not added to filterParameterButtons2,
            // unlike the selector buttons.
            fragment.addFunctionalViewGroup(name, FunctionalViewGroup(button))
            return button
        }


        /**
         * Deferred form of makeMoveAndScaleButton, stored under name.
         */
        fun declareMoveAndScaleButton(
                name: String,
                fragment: FragmentMain,
                resId: Int,
                mode: FragmentMain.DelegationMode) {
            fragment.declaredViewGroups.put(name, DeclaredMoveAndScaleButton(name, fragment, resId, mode))
        }


        /**
         * Same registration as makeMoveAndScaleButton, for the fragment's trace button.
         */
        fun makeTraceButton(
                name: String,
                fragment: FragmentMain,
                resId: Int,
                mode: FragmentMain.DelegationMode) : ToolbarToggleButton {
            val button = fragment.makeTraceButton(resId, mode)
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(name))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.addFunctionalViewGroup(name, FunctionalViewGroup(button))
            return button
        }


        /**
         * Deferred form of makeTraceButton, stored under name.
         */
        fun declareTraceButton(
                name: String,
                fragment: FragmentMain,
                resId: Int,
                mode: FragmentMain.DelegationMode) {
            fragment.declaredViewGroups.put(name, DeclaredTraceButton(name, fragment, resId, mode))
        }


        /**
         * Vignette picker over itemSet; typer is optional and is passed through to ItemPhaseSel as
         * is, null by default.
         */
        fun makeItemSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                itemSet: ArrayList<SelectorBuilder.Item>,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false,
                typer : TypedFunction1<Any,Type>? = null): Pair<ToolbarToggleButton, FluidSelector> {
            // itemSet is passed twice to ItemPhaseSel, so the same list serves both of those
            // arguments.
            val sel = ItemPhaseSel(fragment, filter, argName, typer, itemSet, itemSet)
            // Built from fragment.activity directly, where the float and color builders use
            // fragment.papActivity.
            val selector = SelectorBuilder.newVignetteBuilder(sel).create(fragment.activity).hide().build()
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = shortName?.uppercase() ?: name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeItemSelector; the declaration takes no typer.
         */
        fun declareItemSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                shortName: String?,
                itemSet: ArrayList<SelectorBuilder.Item>,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredItemSelector(selectorName, fragment, toolbar, placer, name, shortName, itemSet, filter, argName, resId, proMode))
        }


        /**
         * Vignette picker over bookmarks, with extraFilters supplying more named filters; label
         * and toggle behavior differ from the other selectors.
         */
        fun makeBookmarkSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                extraFilters: TypedFunction0<ArrayList<NamedFilter>>,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean): Pair<ToolbarToggleButton, FluidSelector> {
            // Cells are 70 by 70, and an empty-set painter draws the picker when there are no
            // items; the builder is kept rather than discarded so it can be shared below.
            val builder = SelectorBuilder.newVignetteBuilder(BookmarkSel(fragment, filter, argName, extraFilters))
                    .setDimensions(70f, 70f).setEmptySetPainter(FragmentMain.getEmptyBookmarkPainter(fragment.activity)).create(fragment.activity).hide()
            val selector = builder.build()
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            // Uses name only; there is no shortName for bookmarks, so "Saved" gives "SAVED".
            button.label = name.uppercase()
            // The same builder that produced the selector goes to the toggle action, so toggling
            // the button works with that builder.
            button.setToggleAction(BookmarkToggleAction(builder))
            toolbar.add(button)
            button.visibility = View.GONE
            // The fragment model also observes through that builder, linking model changes to the
            // bookmark picker.
            fragment.model.addObserver(BookmarkObserver(fragment, builder))
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            if (!fragment.model.settings.hasFull()) {
                button.setShowProRestriction(proMode)
            }

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives(vb.fm(""), button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives(vb.fm(""), selector)

            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))

            return Pair(button, selector)
        }


        /**
         * Deferred form of makeBookmarkSelector, stored under selectorName.
         */
        fun declareBookmarkSelector(
                selectorName: String,
                fragment: FragmentMain,
                toolbar: Toolbar,
                placer: TypedThunk1<View>,
                name: String,
                extraFilters: TypedFunction0<ArrayList<NamedFilter>>,
                filter: Filter,
                argName: String,
                resId: Int,
                proMode: Boolean) {
            fragment.declaredViewGroups.put(selectorName,
                    DeclaredBookmarkSelector(selectorName, fragment, toolbar, placer, name, extraFilters, filter, argName, resId, proMode))
        }

    }
}
