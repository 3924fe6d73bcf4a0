/*
 * Builds a catalogue of grayscale shape filters (half-plane and smooth linear gradients, radial
 * and ring gradients, squares, a spiral and flat gray levels) and exposes each as a NamedFilter
 * preset. Each shape has a factory that creates a filter and fills in its arguments through setArg
 * with Constant values, and a matching "Gen" method that wraps the call in a Generator, so a
 * preset builds a new filter on each eval instead of holding one. Further helpers take an existing
 * filter and wrap it in displacement noise, blur, spiral, tiling, kaleidoscope or blend stages, so
 * shapes can be composed. The presets array gathers the static NamedFilters, and loadedFromAssets
 * registers an asset with a DataProvider and wraps a LoadImage in a NamedFilter.
 */
package zpfr.model;

import android.content.Context;
import android.graphics.Color;

import zenderex.Generator;

import sbzr.DataProvider;

import unnamed.StringDecoder2;

import zpfr.filter.Blend;
import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.filter.LoadImage;
import zpfr.filter.NamedFilter;
import zpfr.filter.blur.GaussianBlurTwoPass3;
import zpfr.filter.distort.DisplacementMapGL;
import imaging.filter.generator.LinearGradientGL;
import imaging.filter.generator.NoiseImage;
import imaging.filter.generator.RadialGradientGL;
import imaging.filter.generator.RoundedRectangleGL;
import zpfr.filter.mirror.KaleidoscopeGL;
import zpfr.filter.mirror.RectTilesGL;
import zpfr.filter.polar.Spiral1GL;

public class Shapes {

    public static final float PERTURBATE_ROUGH = 27f;

    /**
     * Two-sample linear gradients whose angles are in degrees; opposite sides differ by 180
     * degrees, such as 0 for left and 180 for right, or 90 for top and -90 for bottom.
     */
    public static final NamedFilter HALF_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(0, 2));
    public static final NamedFilter HALF_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(180, 2));
    public static final NamedFilter HALF_TOP = new NamedFilter(StringDecoder2.decode(""), gradientGen(90, 2));
    public static final NamedFilter HALF_BOTTOM = new NamedFilter(StringDecoder2.decode(""), gradientGen(-90, 2));

    /**
     * The diagonal halves sit at 45-degree steps between the axis angles above, with the same
     * two-sample width.
     */
    public static final NamedFilter HALF_TOP_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(315, 2));
    public static final NamedFilter HALF_TOP_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(225, 2));
    public static final NamedFilter HALF_BOTTOM_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(135, 2));
    public static final NamedFilter HALF_BOTTOM_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(45, 2));

    /**
     * With outer true, circle passes white as the first colour and black as the second; the last
     * RadialGradientGL argument is width / size * 100, so 0.5 / 1 * 100 = 50 here and 0.7 / 0.8 *
     * 100 = 87.5 for the big one.
     */
    public static final NamedFilter SMALL_CIRCLE_GRADIENT = new NamedFilter(StringDecoder2.decode(""), circleGen(0.5f, 1, true));
    public static final NamedFilter BIG_CIRCLE_GRADIENT = new NamedFilter(StringDecoder2.decode(""), circleGen(0.7f, 0.8f, true));

    /**
     * Passing false swaps the colours, so these presets have black as the first colour and white
     * as the second, with the same sizes as the two above.
     */
    public static final NamedFilter SMALL_CIRCLE_GRADIENT_EXT = new NamedFilter(StringDecoder2.decode(""), circleGen(0.5f, 1, false));
    public static final NamedFilter BIG_CIRCLE_GRADIENT_EXT = new NamedFilter(StringDecoder2.decode(""), circleGen(0.7f, 0.8f, false));

    /**
     * A -90 degree two-sample gradient fed to spiralify with 2 repeats, a relative turn height of
     * 9 and angle -90.
     */
    public static final NamedFilter SPIRAL = new NamedFilter(StringDecoder2.decode(""), new Generator<Filter>() {
        @Override
        public Filter eval() {
            return spiralify(gradient(-90, 2), 2, 9, -90);
        }
    }, true);

    /**
     * square divides 1 by relSize, so 0.5 gives 2 and 0.8 gives 1.25; true places white first and
     * black second.
     */
    public static final NamedFilter SMALL_SQUARE = new NamedFilter(StringDecoder2.decode(""), squareGen(0.5f, true));
    public static final NamedFilter BIG_SQUARE = new NamedFilter(StringDecoder2.decode(""), squareGen(0.8f, true));

    public static final NamedFilter SMALL_SQUARE_CONTOUR = new NamedFilter(StringDecoder2.decode(""), squareGen(0.5f, false));
    public static final NamedFilter BIG_SQUARE_CONTOUR = new NamedFilter(StringDecoder2.decode(""), squareGen(0.8f, false));

    /**
     * radialGradient passes 0.7 / size, so 0.7 gives 1.0 and 1.1 gives about 0.636; a larger size
     * yields a smaller value.
     */
    public static final NamedFilter SMALL_CENTER = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(2, 0.7f, true));
    public static final NamedFilter BIG_CENTER = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(2, 1.1f, true));

    public static final NamedFilter SMALL_PERIPH = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(2, 0.7f, false));
    public static final NamedFilter BIG_PERIPH = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(2, 1.1f, false));

    /**
     * Same angles as the half presets but with a width of 256 samples instead of 2.
     */
    public static final NamedFilter SMOOTH_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(0, 256), true);
    public static final NamedFilter SMOOTH_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(180, 256), true);
    public static final NamedFilter SMOOTH_TOP = new NamedFilter(StringDecoder2.decode(""), gradientGen(90, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM = new NamedFilter(StringDecoder2.decode(""), gradientGen(-90, 256), true);

    public static final NamedFilter SMOOTH_TOP_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(315, 256), true);
    public static final NamedFilter SMOOTH_TOP_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(225, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM_RIGHT = new NamedFilter(StringDecoder2.decode(""), gradientGen(135, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM_LEFT = new NamedFilter(StringDecoder2.decode(""), gradientGen(45, 256), true);

    /**
     * 256 samples at size 0.8, so radialGradient passes 0.7 / 0.8 = 0.875.
     */
    public static final NamedFilter CENTER_SMOOTH = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(256, 0.8f, true), true);
    public static final NamedFilter PERIPH_SMOOTH = new NamedFilter(StringDecoder2.decode(""), radialGradientGen(256, 0.8f, false), true);

    /**
     * flat rounds density * 255: 0.25 gives 64 (from 63.75), 0.5 gives 128 (from 127.5) and 0.75
     * gives 191 (from 191.25).
     */
    public static final NamedFilter FLAT_QUARTER = new NamedFilter(StringDecoder2.decode(""), flatGen(0.25f), true);
    public static final NamedFilter FLAT_HALF = new NamedFilter(StringDecoder2.decode(""), flatGen(0.5f), false);
    public static final NamedFilter FLAT_THREE_QUARTERS = new NamedFilter(StringDecoder2.decode(""), flatGen(0.75f), false);

    /**
     * Holds all 34 static NamedFilters declared above; it must stay below them, because static
     * fields are initialised in textual order and entries declared later would still be null here.
     */
    public static NamedFilter[] presets = new NamedFilter[]{SMALL_CIRCLE_GRADIENT, BIG_CIRCLE_GRADIENT,
            SMALL_CIRCLE_GRADIENT_EXT, BIG_CIRCLE_GRADIENT_EXT, FLAT_QUARTER, FLAT_HALF, FLAT_THREE_QUARTERS,
            SMALL_CENTER, BIG_CENTER, SMALL_PERIPH, BIG_PERIPH, HALF_LEFT, HALF_RIGHT, HALF_TOP, HALF_BOTTOM,
            HALF_TOP_LEFT, HALF_TOP_RIGHT, HALF_BOTTOM_RIGHT, HALF_BOTTOM_LEFT, SPIRAL,
            SMOOTH_LEFT, SMOOTH_RIGHT, SMOOTH_TOP, SMOOTH_BOTTOM,
            SMOOTH_TOP_LEFT, SMOOTH_TOP_RIGHT, SMOOTH_BOTTOM_RIGHT, SMOOTH_BOTTOM_LEFT, CENTER_SMOOTH, PERIPH_SMOOTH,
            SMALL_SQUARE, BIG_SQUARE, SMALL_SQUARE_CONTOUR, BIG_SQUARE_CONTOUR
    };

    public static boolean useGLFilters = false;

    /**
     * Converts degrees to radians before creating the gradient, so 90 becomes about 1.5708; each
     * argument below gets its own Constant, two of value 1 and one holding the sample width.
     */
    public static Filter gradient(float angle, int widthInSamples) {
        float anglePi = (float) (angle * Math.PI / 180);
        Filter shape = LinearGradientGL.create(Color.WHITE, Color.BLACK, anglePi);

        Float one = 1f;
        Constant C = new Constant(one);
        shape.setArg(StringDecoder2.decode(""), C);

        C = new Constant(one);
        shape.setArg(StringDecoder2.decode(""), C);

        C = new Constant(widthInSamples);
        shape.setArg(StringDecoder2.decode(""), C);
        return shape;
    }

    /**
     * The Generator captures angle and width, and each eval calls gradient again, so every
     * evaluation yields a separate filter.
     */
    public static Generator<Filter> gradientGen(final float angle, final int widthInSamples) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return gradient(angle, widthInSamples);
            }
        };
    }

    /**
     * Uses the same colour for both gradient ends, so the angle of 0 has no visible effect and the
     * output is one uniform gray; density should lie in 0 to 1 so that v stays within the 0 to 255
     * that Color.rgb packs per channel.
     */
    public static Filter flat(final float density) {
        int v = Math.round(density * 255);
        int color = Color.rgb(v, v, v);
        return LinearGradientGL.create(color, color, 0);
    }

    public static Generator<Filter> flatGen(final float density) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return flat(density);
            }
        };
    }

    /**
     * True puts white first and black second, false the reverse; the sample width is set through
     * one extra argument after creation.
     */
    public static Filter radialGradient(int widthInSamples, float size, boolean intnerRing) {
        int innerColor = intnerRing ? Color.WHITE : Color.BLACK;
        int outerColor = intnerRing ? Color.BLACK : Color.WHITE;
        Filter f = RadialGradientGL.create(innerColor, outerColor, 0, 0, 0.7f / size, 0);
        Constant c = new Constant(widthInSamples);
        String key = StringDecoder2.decode("");
        f.setArg(key, c);
        return f;
    }

    public static Generator<Filter> radialGradientGen(final int widthInSamples, final float size, final boolean intnerRing) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return radialGradient(widthInSamples, size, intnerRing);
            }
        };
    }

    /**
     * The colour order follows centerSelected in the same way as radialGradient, with 0, 1 /
     * relSize, 100 and 0 as the remaining arguments.
     */
    public static Filter square(float relSize, boolean centerSelected) {
        Filter f = RoundedRectangleGL.create(centerSelected ? Color.WHITE : Color.BLACK, centerSelected ? Color.BLACK : Color.WHITE, 0, 1 / relSize, 100, 0);
        return f;
    }

    public static Generator<Filter> squareGen(final float relSize, final boolean centerSelected) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return square(relSize, centerSelected);
            }
        };
    }

    /**
     * Convenience overload that fixes the two colours to white and black.
     */
    public static Filter circle(final float width, final float size, final boolean outer) {
        return circle(width, size, outer, Color.WHITE, Color.BLACK);
    }

    /**
     * The outer flag decides which of c1 and c2 goes first; size is passed directly and also
     * divides width to scale the last argument.
     */
    public static Filter circle(final float width, final float size, final boolean outer, int c1, int c2) {
        return RadialGradientGL.create(outer ? c1 : c2, outer ? c2 : c1, 0, 0, size, width / size * 100);
    }

    public static Generator<Filter> circleGen(final float width, final float size, final boolean outer) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return circle(width, size, outer);
            }
        };
    }

    /**
     * Sets up a noise source with 20 for two of its arguments, then gives the displacement filter
     * the noise first and the shape second, followed by constants 0, 0, 1, the rough value and 3.
     */
    public static Filter perturbate(final Filter shape, final float rough) {
        Filter particles = new NoiseImage();
        // The same boxed value is wrapped in a new Constant for each of the two noise arguments.
        Integer cells = 20;
        particles.setArg(StringDecoder2.decode(""), new Constant(cells));
        particles.setArg(StringDecoder2.decode(""), new Constant(cells));

        String key;
        Filter f = new DisplacementMapGL();
        key = StringDecoder2.decode("");
        f.setArg(key, particles);
        key = StringDecoder2.decode("");
        f.setArg(key, shape);
        Float zero = 0f;
        Constant C = new Constant(zero);
        key = StringDecoder2.decode("");
        f.setArg(key, C);
        C = new Constant(zero);
        key = StringDecoder2.decode("");
        f.setArg(key, C);
        C = new Constant(1f);
        key = StringDecoder2.decode("");
        f.setArg(key, C);
        C = new Constant(rough);
        key = StringDecoder2.decode("");
        f.setArg(key, C);
        C = new Constant(3);
        key = StringDecoder2.decode("");
        f.setArg(key, C);
        return f;
    }

    /**
     * Composes gradient and perturbate inside one Generator, so each eval builds a fresh gradient
     * and a fresh noise image.
     */
    public static Generator<Filter> perturbateGradientGen(final float angle, final int widthInSamples, final float rough) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return perturbate(gradient(angle, widthInSamples), rough);
            }
        };
    }

    /**
     * The radius is handed on unchanged as the blur amount; the input filter becomes the blur's
     * source.
     */
    public static Filter soften(Filter f, float radius) {
        float amount = radius;
        Filter q = GaussianBlurTwoPass3.create(f, amount);
        return q;
    }

    /**
     * Only the angle, turn height and repeat count vary; the other arguments are fixed at 0, 0,
     * 0.01 and false.
     */
    public static Filter spiralify(Filter t, int repeats, float singleTurnHeightRelative, float angle) {
        return Spiral1GL.create(t, 0, 0, 0.01f, angle, singleTurnHeightRelative, repeats, false);
    }

    /**
     * The step count is the one varying argument to RectTilesGL, with 10 and the zeros fixed.
     */
    public static Filter discreteGradientify(Filter t, float steps) {
        return RectTilesGL.create(t, 0, 0, 10, steps, 0, 0, 0, 0);
    }

    /**
     * Fixes the 0.650 argument and a final scale of 1.6; seg and pow are passed as given.
     */
    public static Filter kaleidoscopify(final Filter f, final int seg, final float pow) {
        return KaleidoscopeGL.create(f, 0, 0.650f, 0, 0, seg, pow, 1.6f);
    }

    /**
     * Multiplies the given scale by the base 1.6, so scale 2 gives 3.2 and scale 1 matches the
     * three-argument version.
     */
    public static Filter kaleidoscopify(final Filter f, final int seg, final float pow, final float scale) {
        return KaleidoscopeGL.create(f, 0, 0.650f, 0, 0, seg, pow, scale * 1.6f);
    }

    /**
     * Sets the first input, then the second, then the mode string wrapped in a Constant, all on a
     * new Blend.
     */
    public static Filter blend(Filter f1, Filter f2, String mode) {
        Filter f = new Blend();
        String key;
        {
            key = StringDecoder2.decode("");
            f.setArg(key, f1);
            key = StringDecoder2.decode("");
            f.setArg(key, f2);
            Constant C = new Constant(mode);
            key = StringDecoder2.decode("");
            f.setArg(key, C);
        }
        return f;
    }

    /**
     * Prepends a decoded prefix to assetName, stores the resulting path in the provider and passes
     * the returned lookup name to LoadImage, so the image is read through the provider rather than
     * by path.
     */
    public static NamedFilter loadedFromAssets(Context ctx, DataProvider provider, final String assetName, final String name, boolean filterable) {
        Filter img = new LoadImage();
        String asset = StringDecoder2.decode("");
        String lookupName = provider.putData(new DataProvider.Asset(asset + assetName));
        Constant C = new Constant(lookupName);
        img.setArg(StringDecoder2.decode(""), C);
        return new NamedFilter(name, img, filterable);
    }


}
