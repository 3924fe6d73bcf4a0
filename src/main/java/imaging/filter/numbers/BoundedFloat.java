/*
 * Float function that clamps its input between the bounds given to create. Those bounds are stored
 * before init links the input.
 */
package imaging.filter.numbers;

import core.filter.numbers.FloatFunction;

import zpfr.filter.Filter;

// The float of its argument, kept within [min, max]
public class BoundedFloat extends FloatFunction {

    protected float min, max;

    public static BoundedFloat create(String argName, Filter input, float min, float max) {
        BoundedFloat b = new BoundedFloat();
        b.min = min;
        b.max = max;
        return (BoundedFloat) b.init(argName, input);
    }

    @Override
    protected float apply(float x) {
        // With range [0, 1], 1.5 gives 1 and -2 gives 0. If min exceeds max, every input gives
        // min.
        return Math.max(min, Math.min(max, x));
    }

    @Override
    protected FloatFunction newInstance() {
        // Copies carry the same bounds, so they clamp identically.
        BoundedFloat b = new BoundedFloat();
        b.min = min;
        b.max = max;
        return b;
    }

    @Override
    public String getName() {
        return super.getName() + " " + min + " " + max;
    }
}
