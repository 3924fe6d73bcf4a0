/*
 * Each class records the arguments of one Selectors factory call and runs that call only when
 * eval() is reached, so a parameter group builds no views until an effect asks for it.
 * DeclaredViewGroup turns the factory's pair of button and optional selector into the Pair<View,
 * View> that FragmentMain.declaredViewGroups holds and FunctionalViewGroup is built from. The
 * subclasses differ only in which factory they call and which of their constructor values they
 * forward.
 */
package zpfr.ui

import android.view.View
import cyberen.Toolbar
import zenderex.Pair
import zenderex.TypedFunction0
import zenderex.TypedThunk1
import zpfr.filter.Filter
import zpfr.filter.NamedFilter
import zpfr.ui.util.SelectorBuilder

/**
 * A parameter group that the main screen declares and builds only when an effect first shows it:
 * eval() makes its button and selector (through Selectors.Utils) and answers them.
 */
abstract class DeclaredViewGroup : TypedFunction0<Pair<View, View>> {
    /**
     * The left view is the button, the right one the selector, or null for groups that are only a
     * button.
     */
    protected abstract fun make(): Pair<out View, out View?>

    override fun eval(): Pair<View, View> {
        // make() runs again on every eval(), building new views each time.
        val made = make()
        // Rewrapped because the factory's pair type uses out projections and a nullable right; the
        // right view may still be null.
        return Pair<View, View>(made.left, made.right)
    }
}

class DeclaredFloatSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val size: Float, private val min: Float, private val max: Float,
        private val name: String, private val shortName: String?, private val filter: Filter,
        private val argName: String, private val resId: Int, private val intMode: Boolean,
        private val intModeMultiple: Int, private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * Passes false for the log mode that DeclaredFloatSelectorLog lets the caller choose;
     * everything else is forwarded unchanged.
     */
    override fun make() = Selectors.makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name,
            shortName, filter, argName, resId, intMode, false, intModeMultiple, proMode)
}

class DeclaredFloatSelectorLog(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val size: Float, private val min: Float, private val max: Float,
        private val name: String, private val shortName: String?, private val filter: Filter,
        private val argName: String, private val resId: Int, private val intMode: Boolean,
        private val logMode: Boolean, private val intModeMultiple: Int,
        private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * Same call as DeclaredFloatSelector, except that logMode comes from the constructor.
     */
    override fun make() = Selectors.makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name,
            shortName, filter, argName, resId, intMode, logMode, intModeMultiple, proMode)
}

class DeclaredAngleInDegreesSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val minAngle: Float, private val maxAngle: Float,
        private val name: String, private val shortName: String?, private val filter: Filter,
        private val argName: String, private val resId: Int, private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * Degree and radian versions differ only in the factory called; minAngle and maxAngle are
     * passed on unchanged, in whatever unit that factory expects.
     */
    override fun make() = Selectors.makeAngleInDegreesSelector(selectorName, fragment, toolbar, placer, minAngle,
            maxAngle, name, shortName, filter, argName, resId, proMode)
}

class DeclaredAngleInRadiansSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val minAngle: Float, private val maxAngle: Float,
        private val name: String, private val shortName: String?, private val filter: Filter,
        private val argName: String, private val resId: Int, private val proMode: Boolean) : DeclaredViewGroup() {
    override fun make() = Selectors.makeAngleInRadiansSelector(selectorName, fragment, toolbar, placer, minAngle,
            maxAngle, name, shortName, filter, argName, resId, proMode)
}

class DeclaredColorSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val name: String, private val shortName: String?,
        private val colorSet: ArrayList<Int>, private val filter: Filter, private val argName: String,
        private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * colorSet is handed over as given, not copied here.
     */
    override fun make() = Selectors.makeColorSelector(selectorName, fragment, toolbar, placer, name, shortName,
            colorSet, filter, argName, proMode)
}

class DeclaredMultiModeColorSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val name: String, private val shortName: String?,
        private val filter: Filter, private val argName: String,
        private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * proMode is passed by name, so the factory's remaining parameters keep their defaults.
     */
    override fun make() = Selectors.makeMultiModeColorSelector(selectorName, fragment, toolbar, placer, name,
            shortName, filter, argName, proMode = proMode)
}

class DeclaredHueSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val name: String, private val shortName: String?,
        private val filter: Filter, private val argName: String, private val resId: Int,
        private val proMode: Boolean) : DeclaredViewGroup() {
    override fun make() = Selectors.makeHueSelector(selectorName, fragment, toolbar, placer, name, shortName,
            filter, argName, resId, proMode)
}

class DeclaredItemSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val name: String, private val shortName: String?,
        private val itemSet: ArrayList<SelectorBuilder.Item>, private val filter: Filter,
        private val argName: String, private val resId: Int, private val proMode: Boolean) : DeclaredViewGroup() {
    override fun make() = Selectors.makeItemSelector(selectorName, fragment, toolbar, placer, name, shortName,
            itemSet, filter, argName, resId, proMode)
}

class DeclaredBookmarkSelector(
        private val selectorName: String, private val fragment: FragmentMain, private val toolbar: Toolbar,
        private val placer: TypedThunk1<View>, private val name: String,
        private val extraFilters: TypedFunction0<ArrayList<NamedFilter>>, private val filter: Filter,
        private val argName: String, private val resId: Int, private val proMode: Boolean) : DeclaredViewGroup() {
    /**
     * extraFilters is handed over unevaluated, so the factory can read the list when it needs it.
     */
    override fun make() = Selectors.makeBookmarkSelector(selectorName, fragment, toolbar, placer, name,
            extraFilters, filter, argName, resId, proMode)
}

class DeclaredMoveAndScaleButton(
        private val name: String, private val fragment: FragmentMain, private val resId: Int,
        private val mode: FragmentMain.DelegationMode) : DeclaredViewGroup() {
    /**
     * A button with no selector, so the right side of the pair is null; DeclaredTraceButton works
     * the same way.
     */
    override fun make() = Pair<View, View?>(Selectors.makeMoveAndScaleButton(name, fragment, resId, mode), null)
}

class DeclaredTraceButton(
        private val name: String, private val fragment: FragmentMain, private val resId: Int,
        private val mode: FragmentMain.DelegationMode) : DeclaredViewGroup() {
    override fun make() = Pair<View, View?>(Selectors.makeTraceButton(name, fragment, resId, mode), null)
}
