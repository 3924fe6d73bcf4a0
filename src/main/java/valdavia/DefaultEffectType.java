/*
 * Wraps one fixed filter as an effect: apply clips it to the model's area of effect, sets it as an
 * argument on the model's result filter with the map for the requested priority, then calls the
 * superclass.
 */
package valdavia;

import android.view.View;

import java.util.HashMap;

import unnamed.StringDecoder2;

import zpfr.filter.Filter;
import zpfr.model.Model;

public class DefaultEffectType extends EffectType {
    public Filter filter;

	public DefaultEffectType(String name, Filter filter,View... disablablesInput) {
		super(name,disablablesInput);
        this.filter = filter;
	}

    @Override
    public void apply(Model m,int priority) {
        Filter currentResult = m.resultFilter;
        Filter effectFilter = m.getFilterWithAreaOfEffect(filter);
        // Priority 0 selects PRIORITY_0, and every other value, such as 1 or -1, selects
        // PRIORITY_1.
        HashMap<String,Object> map = priority == 0 ? Filter.PRIORITY_0 : Filter.PRIORITY_1;
        currentResult.setArg(StringDecoder2.decode(""), effectFilter, map);

        super.apply(m,priority);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public DefaultEffectType applyAction(Runnable r){
        applyActions.add(r);
        return this;
    }

    public DefaultEffectType cancelAction(Runnable r){
        cancelActions.add(r);
        return this;
    }

    @Override public Filter getFilter() {
        return filter;
    }
}
