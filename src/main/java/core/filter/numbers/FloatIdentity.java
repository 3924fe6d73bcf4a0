/*
 * Passes its argument's float through unchanged; create binds the input through init, whose return
 * value is this same object, so the cast always holds.
 */
package core.filter.numbers;

import zpfr.filter.Filter;

// The float of its argument, unchanged (lets one value drive several filters)
public class FloatIdentity extends FloatFunction {

    public static FloatIdentity create(String argName, Filter input) {
        return (FloatIdentity) new FloatIdentity().init(argName, input);
    }

    @Override
    protected float apply(float x) {
        return x;
    }

    @Override
    protected FloatFunction newInstance() {
        return new FloatIdentity();
    }
}
