/*
 * Base for number filters that map one float argument to another float. Subclasses supply apply
 * and a fresh instance, while init binds the argument name and the input filter, which preEval and
 * eval both read back. Both evaluation paths fall back to 0 when the argument has no value.
 */
package core.filter.numbers;

import java.util.HashMap;

import sbzr.Task;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.PreValue;
import zpfr.filter.Value;

// A number filter: its value is a function of the float held by its argument argName
public abstract class FloatFunction extends Filter {

    protected String argName;

    protected abstract float apply(float x);

    protected abstract FloatFunction newInstance();

    public FloatFunction init(String argName, Filter input) {
        this.argName = argName;
        setArg(argName, input);
        return this;
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> preValues, EvalContext context) {
        return new PreValue(apply(getFloatPreValue(argName, preValues, 0f)), null,
                zpfr.filter.type.Float.INSTANCE, 0.0);
    }

    @Override
    public Value eval(Task owner, HashMap<String, Value> values, String methodPath, EvalContext context) throws EvalException {
        return Value.createWithSig(apply(getFloat(argName, values, 0f)), getSignatureFromValues(values));
    }

    @Override
    public Filter copy() {
        // newInstance carries the subclass's own fields; argName and the child filters are copied
        // here, so init is not called again.
        FloatFunction out = newInstance();
        out.argName = argName;
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
