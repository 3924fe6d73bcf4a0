/*
 * Float function that turns a scale into a proportional blur radius. create starts it on a
 * constant scale of 1, which gives radius 4.
 */
package imaging.filter.numbers;

import core.filter.numbers.FloatFunction;

import zpfr.filter.Constant;

// A blur radius that follows the scale held by its argument (so a zoomed picture keeps the same blur)
public class ScaleToRadiusConverterForBlur extends FloatFunction {

    // radius at scale 1, the blur intensity the presets use
    public static final float RADIUS_AT_SCALE_1 = 4f;

    public static ScaleToRadiusConverterForBlur create(String argName) {
        return (ScaleToRadiusConverterForBlur) new ScaleToRadiusConverterForBlur().init(argName, new Constant(1f));
    }

    @Override
    protected float apply(float scale) {
        // Linear: scale 2.5 gives radius 10, and scale 0 gives 0.
        return RADIUS_AT_SCALE_1 * scale;
    }

    @Override
    protected FloatFunction newInstance() {
        // Stateless, so a copy needs no fields.
        return new ScaleToRadiusConverterForBlur();
    }
}
