/*
 * Dynamic effect type bound to a FragmentMain. Both constructors pass the name, filter generator
 * and disablable inputs to the superclass, keep main, and then call addLocusHandling.
 */
package valdavia;

import zenderex.Generator;

import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;

public class LocusEffectType extends DynamicEffectType {

	private final FragmentMain main;

	public LocusEffectType(Model model, FragmentMain main, String name, Generator<Filter> filterGenerator, String[] disablablesInput) {
		super(name, filterGenerator, disablablesInput);
		this.main = main;
		// Runs after main is assigned, in both constructors.
		addLocusHandling();
	}

	public LocusEffectType(Model model, FragmentMain main, String name, Generator<Filter> filterGenerator, String disablable, String... disablablesInput) {
		super(name, filterGenerator, disablable, disablablesInput);
		this.main = main;
		addLocusHandling();
	}

	// the locus chosen on the locus-mode selector (ValueWithLocusDelegation) takes the gestures
	@Override public void update() {
		// setDelegationMode returns something runnable, and it is run at once. The mode is read
		// from main on every update, so a change to locusDelegationMode takes effect.
		main.setDelegationMode(main.locusDelegationMode).run();
	}
}
