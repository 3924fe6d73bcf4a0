/*
 * Describes a kind of picture effect: a name, a pro flag, the buttons and functional view groups
 * it uses, and the rules for delegating drag and pinch gestures to filter fields. Subclasses
 * supply the filter through getFilter(), and the preview and finalized filters default to it.
 * Chained builder calls fill two maps, translations and scalings, keyed either by a DelegationMode
 * or by a mode-less key from StringDecoder2. Each getter and applyDelegation first looks up the
 * entry for the given mode and falls back to the mode-less entry. apply() and cancel() run
 * caller-registered Runnables in insertion order.
 */
package valdavia;

import android.view.View;

import valdavia.delegation.DelegationMultiplierTranslation;
import valdavia.delegation.DelegationTranslationWithRotation;

import zenderex.Collections;
import zenderex.Function1;
import zenderex.TypedFunction1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.model.PictureReferential;
import zpfr.ui.FragmentMain;
import zpfr.ui.FragmentMain.DelegationMode;
import zpfr.ui.PapActivity;
import zpfr.ui.util.FunctionalViewGroup;

public abstract class EffectType {
	
	/**
	 * Class.toString() prefixes the qualified name with "class ", so this tag is not the simple
	 * class name.
	 */
	public static final String TAG = EffectType.class.toString();
	public String name;
	/**
	 * Starts false and is only switched on by setPro(); nothing here switches it back.
	 */
	public boolean isPro;

	public EffectType(String name) {
		this.name = name;
	}
	
	/**
	 * visibleButtons is assigned only by the constructors that take buttons and stays null
	 * otherwise, which is why uses() checks it for null.
	 */
	public EffectType(String name, View... buttons) {
		this.name = name;
		visibleButtons = Collections.arrayList(buttons);
	}
	
	/**
	 * Field initializers run before this body, so the list assigned here replaces the empty
	 * default list.
	 */
	public EffectType(String name, String... fvgs) {
		this.name = name;
		functionalViewGroups = Collections.arrayList(fvgs);
	}
	
	public EffectType(String name, ArrayList<String> fvgs) {
		this.name = name;
		functionalViewGroups = Collections.arrayList(fvgs);
	}
	
	public EffectType(String name, View[] buttons, String... fvgs) {
		this.name = name;
		visibleButtons = Collections.arrayList(buttons);
		functionalViewGroups = Collections.arrayList(fvgs);
	}
	
	/**
	 * A button counts as used when it is listed directly or when it is the activation button of
	 * one of this effect's groups, looked up by id in the fragment. Ids the fragment does not know
	 * are skipped, not treated as errors.
	 */
	public boolean uses(FragmentMain fragment, View button) {
		if (visibleButtons != null && visibleButtons.contains(button)) return true;
		if (functionalViewGroups != null) 
			for (String group : functionalViewGroups) {
				FunctionalViewGroup fvg = fragment.functionalViewGroups.get(group);
				if (fvg != null && button == fvg.getActivationButton()) return true;
			}
		return false;
	}
	
	/**
	 * Matches either the View instance itself or its registered name in fragment.viewNames, so a
	 * check added by name still applies if the fragment rebuilds the View object.
	 */
	public boolean hasChecked(FragmentMain fragment, View button) {
		String name = fragment.viewNames.get(button);
		return checkedButtons.contains(button) || (name != null && checkedButtonsByName.contains(name));
	}

	public abstract Filter getFilter();
	
	/**
	 * Goes through getPreviewFilter() rather than getFilter(), so a subclass that overrides the
	 * preview filter changes only what the preview shows.
	 */
	public void computePreviewBitmap(PapActivity activity, int width, int height, Function1 onPreview) {
		activity.computePreviewBitmap(getPreviewFilter(), width, height, onPreview);
	}


	/**
	 * Holds group ids, in order; getFunctionalViewGroupIndex relies on that order.
	 */
	public ArrayList<String> functionalViewGroups = new ArrayList<String>();
	public HashSet<View> checkedButtons = new HashSet<View>();
	public HashSet<String> checkedButtonsByName = new HashSet<String>();
	public ArrayList<View> visibleButtons;

	/**
	 * Each addChecked overload returns this so it can be chained with the other builder calls.
	 */
	public EffectType addChecked(View... buttons) {
		for (View button : buttons) checkedButtons.add(button);
		return this;
	}
	
	public EffectType addChecked(String... buttons) {
		for (String button : buttons) checkedButtonsByName.add(button);
		return this;
	}
	
	/**
	 * Wraps the single scaling field in a one-element array, and the translation entry keeps no
	 * link to that field.
	 */
	public EffectType addTranslationAndScaling(String x, String y, String scaling) {
		addTranslation(x, y);
		return addScaling(new String[]{scaling});
	}
	
	public EffectType addTranslationAndScaling(DelegationMode mode, String x, String y, String scaling) {
		addTranslation(mode, x, y);
		return addScaling(mode, new String[]{scaling});
	}
	
	public EffectType addTranslationAndScaling(DelegationMode mode, String x, String y, String scaling, boolean translationInvert, boolean scalingInvert) {
		addTranslation(mode, x, y, translationInvert);
		return addScaling(mode, new String[]{scaling}, scalingInvert);
	}
	
	/**
	 * Also passes the scaling field to the translation as translationScalingField, so
	 * Delegation.apply uses applyScalingTranslation instead of plain applyTranslation.
	 */
	public EffectType addScaledTranslationAndScaling(String x, String y, String scaling) {
		addTranslation(x, y, false, scaling);
		return addScaling(new String[]{scaling});
	}
	
	public EffectType addScaledTranslationAndScaling(DelegationMode mode, String x, String y, String scaling) {
		addTranslation(mode, x, y, false, scaling);
		return addScaling(mode, new String[]{scaling});
	}
	
	public EffectType addScaledTranslationAndScaling(DelegationMode mode, String x, String y, String scaling, boolean translationInvert, boolean scalingInvert) {
		addTranslation(mode, x, y, translationInvert, scaling);
		return addScaling(mode, new String[]{scaling}, scalingInvert);
	}
	
	/**
	 * Differs from add2xTranslationAndScaling only in handing the scaling field to the doubled
	 * translation as well.
	 */
	public EffectType addScaled2xTranslationAndScaling(DelegationMode mode, String x, String y, String scaling, boolean translationInvert, boolean scalingInvert) {
		add2xTranslation(mode, x, y, translationInvert, scaling);
		return addScaling(mode, new String[]{scaling}, scalingInvert);
	}
	
	public EffectType add2xTranslationAndScaling(DelegationMode mode, String x, String y, String scaling, boolean translationInvert, boolean scalingInvert) {
		add2xTranslation(mode, x, y, translationInvert);
		return addScaling(mode, new String[]{scaling}, scalingInvert);
	}
	
	/**
	 * One delegation rule: the filter fields that receive a gesture, whether the delta sign is
	 * kept, an optional scaling field for translation, and an optional function that picks the
	 * target filter.
	 */
	public static class Delegation {
		
		public Delegation(String[] fields) {
			this.fields = fields;
		}
		public Delegation(String[] fields, boolean invert) {
			this.fields = fields;
			this.invert = invert;
		}
		public Delegation(String[] fields, boolean invert, String translationScalingField) {
			this.fields = fields;
			this.invert = invert;
			this.translationScalingField = translationScalingField;
		}
		
		public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields) {
			this.delegateFilter = delegateFilter;
			this.fields = fields;
		}
		public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields, boolean invert) {
			this.delegateFilter = delegateFilter;
			this.fields = fields;
			this.invert = invert;
		}
		public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields, boolean invert, String translationScalingField) {
			this.delegateFilter = delegateFilter;
			this.fields = fields;
			this.invert = invert;
			this.translationScalingField = translationScalingField;
		}
		
		/**
		 * The first two entries of fields name the x and y targets, so a translation delegation
		 * needs at least two fields. With invert false, dx=3 and dy=-2 give delta (-3, 2); with
		 * invert true the values pass through unchanged.
		 */
		public void apply(EffectType type, DelegationMode mode, Model model, float x, float y, float width, float height, float dx, float dy) {
			float[] delta;
			if (invert) delta = new float[]{dx, dy};
			else delta = new float[]{-dx, -dy};
			
			// When delegateFilter is set, only the filter it derives from getFilter() is changed
			// and the per-mode delegation filters are ignored.
			if (delegateFilter != null) {
				Filter filter = delegateFilter.eval(type.getFilter());
				if (translationScalingField == null) model.applyTranslation(filter, delta[0], delta[1], fields[0], fields[1]);
				else model.applyScalingTranslation(filter, delta[0], delta[1], fields[0], fields[1], translationScalingField);
			} else {
				// Without delegateFilter, the same delta goes to every filter registered for the
				// mode, or only to getFilter() when none are registered.
				for (Filter filter : type.getDelegationFilters(mode))
					if (translationScalingField == null) model.applyTranslation(filter, delta[0], delta[1], fields[0], fields[1]);
					else model.applyScalingTranslation(filter, delta[0], delta[1], fields[0], fields[1], translationScalingField);
			}
		}
		
		public String[] fields;
		public boolean invert = false;
		public String translationScalingField = null;
		public TypedFunction1<Filter, Filter> delegateFilter = null;
	}
	
	/**
	 * Filled by setDelegationFilters and read by getDelegationFilters; it is keyed by mode only,
	 * with no mode-less fallback.
	 */
	public HashMap<DelegationMode, Filter[]> delegationFilters = new HashMap<DelegationMode, Filter[]>();
	
	/**
	 * Keys are either DelegationMode values or the mode-less key, so a mode-specific entry and a
	 * default entry can coexist. A second put under the same key replaces the earlier delegation.
	 */
	public HashMap<Object, Delegation> translations = new HashMap<Object, Delegation>();
	public HashMap<Object, Delegation> scalings = new HashMap<Object, Delegation>();
	
	public EffectType addTranslation(Delegation d) {
		// Every overload without a mode stores its entry under this key, which is the fallback
		// that the getters and applyDelegation look up.
		translations.put(StringDecoder2.decode(""), d);
		return this;
	}
	
	public EffectType addTranslation(String x, String y) {
		translations.put(StringDecoder2.decode(""), new Delegation(new String[]{x, y}));
		return this;
	}
	public EffectType add2xTranslation(String x, String y) {
		// Same fields as addTranslation(x, y) but with a DelegationTranslationWithRotation that
		// doubles both axes.
		translations.put(StringDecoder2.decode(""), new DelegationTranslationWithRotation(x, y, false).setTranslationMultipliers(2, 2));
		return this;
	}
	public EffectType addTranslation(String x, String y, boolean invert) {
		translations.put(StringDecoder2.decode(""), new Delegation(new String[]{x, y}, invert));
		return this;
	}
	public EffectType addTranslation(String x, String y, boolean invert, String scaling) {
		translations.put(StringDecoder2.decode(""), new Delegation(new String[]{x, y}, invert, scaling));
		return this;
	}
	
	public EffectType addTranslation(DelegationMode mode, Delegation d) {
		translations.put(mode, d);
		return this;
	}
	public EffectType addTranslation(DelegationMode mode, String x, String y) {
		translations.put(mode, new Delegation(new String[]{x, y}));
		return this;
	}
	public EffectType addTranslation(DelegationMode mode, String x, String y, boolean invert) {
		translations.put(mode, new Delegation(new String[]{x, y}, invert));
		return this;
	}
	public EffectType add2xTranslation(DelegationMode mode, String x, String y, boolean invert) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, invert).setTranslationMultipliers(2, 2));
		return this;
	}
	/**
	 * Applies the single factor m to both axes; add2xTranslation is the case m = 2.
	 */
	public EffectType addTranslationWithMultiplier(DelegationMode mode, String x, String y, boolean invert, float m) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, invert).setTranslationMultipliers(m, m));
		return this;
	}
	public EffectType add2xTranslation(String x, String y, boolean invert) {
		translations.put(StringDecoder2.decode(""), new DelegationTranslationWithRotation(x, y, invert).setTranslationMultipliers(2, 2));
		return this;
	}
	public EffectType addTranslation(DelegationMode mode, String x, String y, boolean invert, String scaling) {
		translations.put(mode, new Delegation(new String[]{x, y}, invert, scaling));
		return this;
	}
	public EffectType add2xTranslation(String x, String y, boolean invert, String scaling) {
		translations.put(StringDecoder2.decode(""), new DelegationTranslationWithRotation(x, y, invert, scaling).setTranslationMultipliers(2, 2));
		return this;
	}
	public EffectType add2xTranslation(DelegationMode mode, String x, String y) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, false).setTranslationMultipliers(2, 2));
		return this;
	}
	public EffectType add2xTranslation(DelegationMode mode, String x, String y, boolean invert, String scaling) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, invert, scaling).setTranslationMultipliers(2, 2));
		return this;
	}
	
	/**
	 * Uses DelegationMultiplierTranslation with one multiplier, not the per-axis pair that
	 * DelegationTranslationWithRotation takes.
	 */
	public EffectType addXTranslation(DelegationMode mode, String x, String y, boolean invert, String scaling, float mult) {
		translations.put(mode, new DelegationMultiplierTranslation(x, y, invert, scaling).setTranslationMultipliers(mult));
		return this;
	}
	
	public EffectType addTranslation(DelegationMode mode, String x, String y, boolean invert, String scaling, String rotation) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, invert, scaling, rotation));
		return this;
	}
	
	public EffectType add2xTranslation(DelegationMode mode, String x, String y, boolean invert, String scaling, String rotation) {
		translations.put(mode, new DelegationTranslationWithRotation(x, y, invert, scaling, rotation).setTranslationMultipliers(2, 2));
		return this;
	}
	
	/**
	 * Scaling entries follow the same keying and replacement rules as translations, but only
	 * getScaling and getScalingFields read them.
	 */
	public EffectType addScaling(Delegation d) {
		scalings.put(StringDecoder2.decode(""), d);
		return this;
	}
	
	public EffectType addScaling(String[] fields) {
		scalings.put(StringDecoder2.decode(""), new Delegation(fields));
		return this;
	}
	
	public EffectType addScaling(String field) {
		scalings.put(StringDecoder2.decode(""), new Delegation(new String[]{field}));
		return this;
	}
	
	public EffectType addScaling(String field, boolean invert) {
		scalings.put(StringDecoder2.decode(""), new Delegation(new String[]{field}, invert));
		return this;
	}	
	public EffectType addScaling(String[] fields, boolean invert) {
		scalings.put(StringDecoder2.decode(""), new Delegation(fields, invert));
		return this;
	}
	
	public EffectType addScaling(DelegationMode mode, Delegation d) {
		scalings.put(mode, d);
		return this;
	}
	
	public EffectType addScaling(DelegationMode mode, String[] fields) {
		scalings.put(mode, new Delegation(fields));
		return this;
	}
	
	public EffectType addScaling(DelegationMode mode, String field) {
		scalings.put(mode, new Delegation(new String[]{field}));
		return this;
	}
	
	public EffectType addScaling(DelegationMode mode, String field, boolean invert) {
		scalings.put(mode, new Delegation(new String[]{field}, invert));
		return this;
	}	
	public EffectType addScaling(DelegationMode mode, String[] fields, boolean invert) {
		scalings.put(mode, new Delegation(fields, invert));
		return this;
	}	
	/**
	 * The function derives the target filter from getFilter(), which lets a scaling act on a
	 * filter other than the effect's own.
	 */
	public EffectType addScaling(DelegationMode mode, TypedFunction1<Filter, Filter> filter, String field, boolean invert) {
		scalings.put(mode, new Delegation(filter, new String[]{field}, invert));
		return this;
	}
	public EffectType addScaling(DelegationMode mode, TypedFunction1<Filter, Filter> filter, String[] fields, boolean invert) {
		scalings.put(mode, new Delegation(filter, fields, invert));
		return this;
	}	
	
	/**
	 * Stores the varargs array as given; calling this again for the same mode replaces the earlier
	 * filters.
	 */
	public EffectType setDelegationFilters(DelegationMode mode, Filter... filters) {
		delegationFilters.put(mode, filters);
		return this;
	}
	
	public EffectType setPro() {
		isPro = true;
		return this;
	}
	
	/**
	 * Always returns at least one filter: the registered array when the mode has one, otherwise a
	 * fresh one-element array around getFilter().
	 */
	public Filter[] getDelegationFilters(DelegationMode mode) {
		if (delegationFilters.containsKey(mode)) return delegationFilters.get(mode);
		else return new Filter[]{getFilter()};
	}
	
	/**
	 * Returns null when neither the mode nor the mode-less key has a translation entry.
	 */
	public String[] getTranslationFields(DelegationMode mode) {
		Delegation delegation = translations.get(mode);
		if (delegation == null) delegation = translations.get(StringDecoder2.decode(""));
		return delegation == null ? null : delegation.fields;
	}
	
	/**
	 * Only the last two values and the invert flag shape the result: fx=4, fy=1 give (-4, -1), or
	 * (4, 1) when inverted. The result is null when no translation is registered.
	 */
	public float[] getTranslation(DelegationMode mode, float vx, float vy, float dx, float dy, float fx, float fy) {
		Delegation delegation = translations.get(mode);
		if (delegation == null) delegation = translations.get(StringDecoder2.decode(""));
		return delegation == null ? null : delegation.invert ? new float[]{fx, fy} : new float[]{-fx, -fy};
	}
	
	/**
	 * A non-null result means the translation is scaled by this field, matching the choice
	 * Delegation.apply makes between its two model calls.
	 */
	public String getTranslationScalingField(DelegationMode mode) {
		Delegation delegation = translations.get(mode);
		if (delegation == null) delegation = translations.get(StringDecoder2.decode(""));
		return delegation == null ? null : delegation.translationScalingField;
	}
	
	/**
	 * With no scaling entry the result is 0, so callers can tell "no scaling" apart from a factor
	 * of 1. With invert, a pinch of 2 becomes 0.5.
	 */
	public float getScaling(DelegationMode mode, float scaling) {
		Delegation delegation = scalings.get(mode);
		if (delegation == null) delegation = scalings.get(StringDecoder2.decode(""));
		return delegation == null ? 0 : delegation.invert ? 1 / scaling : scaling;
	}
	
	public String[] getScalingFields(DelegationMode mode) {
		Delegation delegation = scalings.get(mode);
		if (delegation == null) delegation = scalings.get(StringDecoder2.decode(""));
		return delegation == null ? null : delegation.fields;
	}
	
	/**
	 * The arguments are passed on in order, so Delegation.apply receives fx and fy as its own dx
	 * and dy, and those are what move the fields. Nothing happens when no translation is
	 * registered.
	 */
	public void applyDelegation(DelegationMode mode, Model model, float vx, float vy, float dx, float dy, float fx, float fy) {
		Delegation delegation = translations.get(mode);
		if (delegation == null) delegation = translations.get(StringDecoder2.decode(""));
		if (delegation != null) delegation.apply(this, mode, model, vx, vy, dx, dy, fx, fy);
	}
	
	/**
	 * Appends without checking for duplicates; getFunctionalViewGroupIndex then reports the first
	 * occurrence.
	 */
	public EffectType addFunctionalViewGroup(String id) {
		functionalViewGroups.add(id);
		return this;
	}
	
	/**
	 * Used by apply() on every call, so setPictureReferential only takes effect the next time the
	 * effect is applied.
	 */
	public PictureReferential pictureReferential = PictureReferential.MAX_WIDTH_HEIGHT;
	
	public EffectType setPictureReferential(PictureReferential referential) {
		pictureReferential = referential;
		return this;
	}
	
	public Filter getPreviewFilter() {
		return getFilter();
	}
	
	/**
	 * Defaults to the same filter as getFilter(); subclasses can override it to give a different
	 * filter for the final result.
	 */
	public Filter getFinalizedFilter() {
		return getFilter();
	}
	
	public void update() {
		//Nothing to do. Redefine when necessary, or replace getPreviewFilter() or getFilter()
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Sets the model's picture referential before running the actions, so each action sees it
	 * already in place.
	 */
	public void apply(Model model, int option) {
		model.setPictureReferential(pictureReferential);
		
		for (Runnable r : applyActions) r.run();
	}
	public ArrayList<Runnable> applyActions = new ArrayList<Runnable>();
	
	/**
	 * Runs only the registered cancel actions and leaves the model's picture referential as it is.
	 */
	public void cancel() {
		for (Runnable r : cancelActions) r.run();
	}
	public ArrayList<Runnable> cancelActions = new ArrayList<Runnable>();

	/**
	 * Returns -1 when the id is not in the list, following ArrayList.indexOf.
	 */
	public int getFunctionalViewGroupIndex(String id) {
		return functionalViewGroups.indexOf(id);
	}
	
	public EffectType addManipulator(String id, String rotationId, String mirrorId, String shifterId) {
		return this;
	}
	
}
