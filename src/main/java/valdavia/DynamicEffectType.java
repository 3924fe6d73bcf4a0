/*
 * Builds an effect whose filter comes from a generator that is evaluated again on every apply and
 * cached in the filter field. apply clips that filter to the model's area of effect and stops if
 * the result is null. Otherwise it sets the result as an argument on the model's result filter,
 * points the model's angle and perspective refs at the filter, and calls super.apply. Per-mode
 * functions in delegatedFiltersFn decide what getDelegationFilters returns, and modes without an
 * entry fall back to the cached filter. Builder methods return this for chaining.
 */
package valdavia;

import android.view.View;

import zenderex.Collections;
import zenderex.Generator;
import zenderex.TypedFunction0;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.filter.Filters;
import zpfr.filter.blur.GaussianBlurTwoPass3;
import zpfr.filter.color.ColorAdjustGL;
import zpfr.model.Model;
import zpfr.ui.FragmentMain.DelegationMode;

public class DynamicEffectType extends EffectType {

	public DynamicEffectType(String name, Generator<Filter> filterGenerator) {
		super(name);
		this.filterGenerator = filterGenerator;
	}
	public DynamicEffectType(String name, Generator<Filter> filterGenerator, String[] disablablesInput) {
		super(name,disablablesInput);
		this.filterGenerator = filterGenerator;
	}
	public DynamicEffectType(String name, Generator<Filter> filterGenerator, String disablable, String... disablablesInput) {
		this(name, filterGenerator, prepend(disablable, disablablesInput));
	}
	public DynamicEffectType(String name, Generator<Filter> filterGenerator, View[] disables, String... disablablesInput) {
		super(name,disables,disablablesInput);
		this.filterGenerator = filterGenerator;
	}

	/**
	 * For example, prepend("a", {"b","c"}) gives {"a","b","c"}, and an empty rest gives a
	 * one-element array.
	 */
	static String[] prepend(String first, String[] rest) {
		String[] all = new String[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	/**
	 * Registers six locus modes with the same three ref names: four through
	 * add2xTranslationAndScaling and two through addScaled2xTranslationAndScaling. Locus4 passes
	 * true only as its last flag, and Locus5 passes true for both flags.
	 */
	public void addLocusHandling() {
		String distanceRef      = StringDecoder2.decode("");
		String angleRef         = StringDecoder2.decode("");
		String perspectiveRef   = StringDecoder2.decode("");

		add2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus1, distanceRef, angleRef, perspectiveRef, false,false);

		add2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus2, distanceRef, angleRef, perspectiveRef, false,false);
		add2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus3, distanceRef, angleRef, perspectiveRef, false,false);
		add2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus4, distanceRef, angleRef, perspectiveRef, false, true  );

		addScaled2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus5, distanceRef, angleRef, perspectiveRef, true, true  );

		addScaled2xTranslationAndScaling(DelegationMode.ScaleAndPanLocus6, distanceRef, angleRef, perspectiveRef, false,false);
	}
	public DynamicEffectType(String name, Generator<Filter> filterGenerator, ArrayList<String> disablablesArr) {
		super(name,disablablesArr);
		this.filterGenerator = filterGenerator;
	}
	public DynamicEffectType(String name, Generator<Filter> filterGenerator, View... disablablesInput) {
		super(name,disablablesInput);
		this.filterGenerator = filterGenerator;
	}
	public Generator<Filter> filterGenerator;
	/**
	 * Latest generated filter, written under this object's lock by apply and getFilter; the
	 * delegation functions read it directly.
	 */
	protected Filter filter;
	@Override public void apply(Model m,int priority) {
		// Shares the lock with the synchronized getFilter, so generating and storing a filter
		// cannot interleave with the lazy fill there.
		synchronized (this) {
			filter = filterGenerator.eval();
		}

		Filter effectFilter = m.getFilterWithAreaOfEffect(filter);
		// When there is no area-of-effect filter, nothing is attached to the result and
		// super.apply is skipped as well.
		if (effectFilter == null){
			return;
		}

		Filter currentResult    = m.resultFilter;
		HashMap<String,Object> map = priority == 0 ? Filter.PRIORITY_0 : Filter.PRIORITY_1;
        currentResult.setArg(StringDecoder2.decode(""), effectFilter, map);
        m.angleRef.setRef((getFilter()));
        m.perspectiveRef.setRef((getFilter()));

		super.apply(m,priority);
	}
	
	public DynamicEffectType applyAction(Runnable r){
		applyActions.add(r);
		return this;
	}
	
	public DynamicEffectType cancelAction(Runnable r){
		cancelActions.add(r);
		return this;
	}
	/**
	 * Queues an action that looks up filterName inside the current filter when it runs; if that
	 * lookup is null, the model's ref called name keeps its old target.
	 */
	public DynamicEffectType applySetRefAction(final Model m, final String name, final String filterName){
		applyAction(new Runnable() {
			
			@Override
			public void run() {
				Filter f = getFilter().getRef(filterName);
				if (f!=null)m.getRef(name).setRef(f);
			}
		});
		return this;
	}

	@Override public void cancel() {
		
		super.cancel();
	}
	public HashMap<DelegationMode, TypedFunction0<Filter[]>> delegatedFiltersFn = new HashMap<DelegationMode, TypedFunction0<Filter[]>>();
	
	@Override public Filter[] getDelegationFilters(DelegationMode mode){
		// Modes without a registered function return the cached field as a one-element array
		// without generating it.
		return delegatedFiltersFn.containsKey(mode) ? delegatedFiltersFn.get(mode).eval() : new Filter[]{filter};
	}

	/**
	 * Refs are resolved against getFilter at each evaluation, so they follow whichever filter is
	 * current. The array goes through Collections.removeNullsProbablyBugged only when some lookup
	 * returned null.
	 */
	public DynamicEffectType setAsDelegatedFilters(DelegationMode mode, final String... refs) {
		delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
			@Override public Filter[] eval() {
				Filter[] ret = new Filter[refs.length];
				boolean hasNulls = false;
				for (int i = 0; i < refs.length; i++) {
					ret[i] = getFilter().getRef(refs[i]);
					if (ret[i]==null)hasNulls = true;
				}
				return hasNulls ? Collections.removeNullsProbablyBugged(ret) : ret;
			}
		});
		return this;
	}

	/**
	 * Reads the field directly rather than getFilter, so it never triggers generation. Each int is
	 * a position handed to Filters.getNthSource.
	 */
	public DynamicEffectType setNthSourcesAsDelegatedFilters(DelegationMode mode, final int... ins) {
		delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
			@Override public Filter[] eval() {
				Filter[] ret = new Filter[ins.length];
				boolean hasNulls = false;
				for (int i = 0; i < ins.length; i++) {
					ret[i] = Filters.getNthSource(filter, ins[i]);
					if (ret[i]==null)hasNulls = true;
				}
				return hasNulls ? Collections.removeNullsProbablyBugged(ret) : ret;
			}
		});
		return this;
	}

	/**
	 * Returns the nth source's argument as a one-element array, or an empty array when either the
	 * source or the argument is missing. It never returns null.
	 */
	public DynamicEffectType setNthSourceThenSourceMaskAsDelegatedFilters(DelegationMode mode, final int n) {
		delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
			@Override public Filter[] eval() {
				Filter nth = Filters.getNthSource(filter, n);
				Filter[] ret;
				Filter maskNth;
				if (nth != null && (maskNth = nth.getArg(StringDecoder2.decode("")))!=null) {
					ret = new Filter[] {maskNth};
				}
				else {
					ret = new Filter[] {};
				}

				return ret;
			}
		});
		return this;
	}

	/**
	 * Yields zero or one filter, depending on whether Filters.getSourceOfClass finds a match for
	 * the given class.
	 */
	public DynamicEffectType setAsDelegatedFilters(DelegationMode mode, final Class excluded) {
		delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
			@Override public Filter[] eval() {
				Filter[] ret;
				Filter src = Filters.getSourceOfClass(filter,excluded);
				if (src == null) ret = new Filter[] {};
				else ret = new Filter[] {src};
				return ret;
			}
		});
		return this;
	}
	public DynamicEffectType setAsDelegatedFilters(DelegationMode mode, final TypedFunction0<Filter[]> fn) {

		// HashMap.put replaces any earlier entry, so the last setter called for a mode wins.
		delegatedFiltersFn.put(mode, fn);
		return this;
	}
	@Override public synchronized Filter getFilter() {
		// Fills the cache on first use when apply has not yet run.
		if (filter == null)filter = filterGenerator.eval();
		return filter;
	}


	public static Filter makeBlur(Model m, Filter f, float rad) {
		{
		// When noRenderscript() is true, the two-pass Gaussian blur is used; otherwise
		// ColorAdjustGL is given eight zeros followed by rad.
		return	m.getSettings().noRenderscript() ? GaussianBlurTwoPass3.create(f, rad) : ColorAdjustGL.create(f,0,0,0,0,0,0,0,0,rad) ; 
		}
	}
	@Override
	public Filter getPreviewFilter() {
		// Evaluates the generator fresh without storing the result, so a preview leaves the cached
		// filter used by apply and delegation untouched.
		return filterGenerator.eval();
	}
}
