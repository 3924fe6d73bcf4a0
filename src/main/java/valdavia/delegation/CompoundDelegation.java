/*
 * Combines several delegations into one, so a single drag event updates each of them in turn.
 */
package valdavia.delegation;

import valdavia.EffectType;

import zpfr.model.Model;
import zpfr.ui.FragmentMain;

public class CompoundDelegation extends EffectType.Delegation {

	EffectType.Delegation[] subDelegates;
	
	public CompoundDelegation(EffectType.Delegation... delegates) { 
		super(null);
		subDelegates = delegates;
	}
	
	public void apply(EffectType et, FragmentMain.DelegationMode dm, Model model, 
			float delX1, float delY1, float delX2, float delY2, float totaldelx, float totaldely) {
		// Sub-delegates run in array order with identical arguments; an empty array makes apply do
		// nothing.
		for (EffectType.Delegation delegate : subDelegates)
			delegate.apply(et, dm, model, delX1, delY1, delX2, delY2, totaldelx, totaldely);
	}
	
}
