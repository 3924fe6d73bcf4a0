/*
 * Builds preset image-effect chains, each a graph of Filter stages rooted in the preFilter of a
 * MirrorModel. Every factory method takes the model and wraps its preFilter in distortion, tiling,
 * kaleidoscope, fractal, color or mask stages, then returns the outermost stage; makeDiscoPlanet
 * reaches the preFilter through makeHexTiles1. Stages are linked either through create arguments
 * or through setArg calls whose keys mostly come from StringDecoder2.decode, and several presets
 * also pass intermediate stages to addRef. Methods that read the model's source property adapt
 * radius, crop or center to the image's aspect ratio, and fall back to fixed values or skip the
 * crop when that property is not a Dimensions. Presets holds no state besides RND and TAG.
 */
package melnora;

import zenderex.Dimensions;

import java.util.Random;

import unnamed.StringDecoder2;

import zpfr.filter.ConcentricTransformImage;
import zpfr.filter.Constant;
import zpfr.filter.CroppedImage;
import zpfr.filter.CutoutMirrorImage;
import zpfr.filter.Filter;
import zpfr.filter.MaskBlend;
import zpfr.filter.MirrorImage;
import zpfr.filter.ScaledImage;
import zpfr.filter.blur.GaussianBlurTwoPass3;
import zpfr.filter.color.ColorAdjustGL;
import zpfr.filter.constants.Constants;
import zpfr.filter.distort.BumpGL;
import zpfr.filter.distort.DisplacementMapGL;
import zpfr.filter.distort.DoubleSineGL;
import zpfr.filter.distort.DropsGL;
import zpfr.filter.distort.FlowerGL;
import zpfr.filter.distort.GlobeGL;
import zpfr.filter.distort.LinearRipplesGL;
import zpfr.filter.distort.MarbleGL;
import zpfr.filter.distort.RipplesGL;
import zpfr.filter.distort.StretchGL;
import zpfr.filter.distort.WhirlGL;
import core.filter.fractal.MandelbrotContinuousGL;
import imaging.filter.generator.LinearGradientGL;
import imaging.filter.generator.RandomTriangleImage;
import zpfr.filter.mirror.CentralSymmetryGL;
import zpfr.filter.mirror.HexKaleidoscopeGL;
import zpfr.filter.mirror.HexTilesGL;
import zpfr.filter.mirror.KaleidoscopeGL;
import zpfr.filter.mirror.RectTilesGL;
import zpfr.filter.mirror.TriangleTilesGL;
import imaging.filter.misc.PokerBorder;
import imaging.filter.numbers.BoundedFloat;
import core.filter.numbers.FloatIdentity;
import imaging.filter.numbers.ScaleToRadiusConverterForBlur;
import zpfr.filter.perspective.AvgCubeGL;
import zpfr.filter.perspective.HeightMapGL;
import zpfr.filter.perspective.HeightMapShadowedGL;
import zpfr.filter.perspective.PlanarHeightMapGL;
import zpfr.filter.perspective.SphereGlobeGL;
import zpfr.filter.polar.PolarGL;
import zpfr.filter.polar.Spiral4GL;
import zpfr.filter.progressive.PixelSortedImage;
import zpfr.filter.transform.Rotate;
import zpfr.model.Shapes;

/**
 * Factory methods building the preset filter chains.
 */
public class Presets {

    /**
     * Shared by every caller and created without a fixed seed, so the value and suit that
     * makePokerCard draws from it vary between runs.
     */
    final public static Random RND = new Random();

    /**
     * Class.toString yields "class " followed by the fully qualified name, so this holds "class
     * melnora.Presets" rather than the simple class name.
     */
    final public static String TAG = Presets.class.toString();

    public static Filter makeBumpedGlass1(MirrorModel mirrorModel) {
        // A single DoubleSineGL pass over the preFilter; makeFunnyFace builds the same stage and
        // differs only in the third and fourth values.
        return DoubleSineGL.create(mirrorModel.preFilter, 0.0f, 0.0f, .0022f, 20.0f, 0.0f);
    }

    public static Filter makeRectTiles3(MirrorModel mirrorModel) {
        // RectTilesGL with eight numeric values; makePerspective uses the same factory but sets
        // the last two to 0.2f and 0.7f instead of zero.
        return RectTilesGL.create(mirrorModel.preFilter, 1.0f, 1.0f, 3.0f, 45.0f, 45.0f, 0.0f, 0.0f, 0.0f);
    }

    public static Filter makeTriangleTiles1(MirrorModel mirrorModel) {
        // The same TriangleTilesGL arguments are repeated inline in makeKaleidoscope2, so editing
        // this preset does not change that one; the two stay in step only by hand.
        return TriangleTilesGL.create(mirrorModel.preFilter, 3.5f, 37.0f, 16.0f, 0.0f, 0.0f, 50.0f);
    }

    public static Filter makeKaleidoscope2(MirrorModel mirrorModel) {
        final Filter filter;
        // Three nested stages applied inside out: the triangle tiling with makeTriangleTiles1's
        // values, a PolarGL mapping of it, then KaleidoscopeGL. In (float) Math.PI / 10 the cast
        // binds before the division, so the angle is computed in float, about 0.314.
        filter = KaleidoscopeGL.create(
                PolarGL.create(
                        TriangleTilesGL.create(mirrorModel.preFilter, 3.5f, 37.0f, 16.0f, 0.0f, 0.0f, 50.0f),
                        0.0f,
                        0.f,
                        0.5f,
                        -47.0f,
                        26.0f,
                        false
                ),
                -0.15f,
                0.0f,
                0.0f,
                0.0f,
                6.0f,
                (float) Math.PI / 10,
                1.0f
        );
        return filter;
    }

    public static Filter makeHexTiles1(MirrorModel mirrorModel) {
        final Filter filter;
        // Tiles the preFilter twice: the inner HexTilesGL takes three values (3.5f, 0, 320.0f) and
        // the outer one six, so two overloads of create are used. makeDiscoPlanet builds on this
        // method, so any edit here also reshapes that preset.
        filter = HexTilesGL.create(
                HexTilesGL.create(mirrorModel.preFilter, 3.5f, 0, 320.0f),
                5.0f, 0, 16.0f, 10.0f, 10.0f, -100.0f);
        return filter;
    }

    public static Filter makeHexTiles2(MirrorModel mirrorModel) {
        final Filter filter;
        // The same three-value HexTilesGL call is repeated inline by makeHexGlobe as the input to
        // its globe.
        filter = HexTilesGL.create(mirrorModel.preFilter, 10.0f, 10.0f, 6.0f);
        return filter;
    }

    public static Filter makeHexGlobe(MirrorModel mirrorModel) {
        // Wraps the makeHexTiles2 tiling in a GlobeGL; the tiling is rebuilt here rather than
        // obtained by calling makeHexTiles2.
        return GlobeGL.create(
                HexTilesGL.create(mirrorModel.preFilter, 10.0f, 10.0f, 6.0f),
                0.0f, 0.0f, 0.95f, -30.0f
        );
    }

    public static Filter makeGlobe1(MirrorModel mirrorModel) {
        final Filter filter;
        filter = GlobeGL.create(mirrorModel.preFilter, 0.0f, -1.75f, 1.8f, -12.5f);
        // An extra float argument is set after construction, so the four numbers given to create
        // are not the whole configuration of this globe.
        filter.setArg(StringDecoder2.decode(""), 0.0f);
        return filter;
    }

    public static Filter makeMandelKaleidoscope(MirrorModel mirrorModel) {
        final Filter filter;
        // Runs MandelbrotContinuousGL over the preFilter and folds the result with KaleidoscopeGL;
        // the minus sits outside the cast, so -(float) Math.PI / 3 is about -1.047 in float.
        filter = KaleidoscopeGL.create(
                MandelbrotContinuousGL.create(mirrorModel.preFilter, 4, 1.5f, 0.0f, 0.0f, 2.0f, 0.0f),
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                6.0f,
                -(float) Math.PI / 3,
                1.0f
        );
        return filter;
    }

    public static Filter makeSimpleKaleidoscope(MirrorModel mirrorModel) {
        final Filter filter;
        // Starts from the one-value KaleidoscopeGL overload and then sets six more arguments one
        // by one.
        filter = KaleidoscopeGL.create(mirrorModel.preFilter, 6.0f);
        // The preFilter is supplied a second time here under a decoded key, in addition to being
        // the create input.
        filter.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        // Math.PI / 12 is a double, so this Constant receives a double (about 0.2618) while the
        // later constants receive floats.
        filter.setArg(StringDecoder2.decode(""), new Constant(Math.PI / 12));
        filter.setArg(StringDecoder2.decode(""), new Constant(-0.5f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.75f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        return filter;
    }

    public static Filter makeStrangeKaleidoscope(MirrorModel mirrorModel) {
        final Filter filter;
        // Same step-by-step setup as makeSimpleKaleidoscope, but from 2.0f and with different
        // constants, and without supplying the preFilter again.
        filter = KaleidoscopeGL.create(mirrorModel.preFilter, 2.0f);
        filter.setArg(StringDecoder2.decode(""), new Constant(-Math.PI / 4));
        // (float) -3 * Math.PI / 4 casts only the literal -3; multiplying by the double Math.PI
        // promotes the rest, so this Constant gets a double of about -2.356, not a float.
        filter.setArg(StringDecoder2.decode(""), new Constant((float) -3 * Math.PI / 4));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(-0.33f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        return filter;
    }

    public static Filter makeBorderKaleidoscope(MirrorModel mirrorModel) {
        final Filter filter;
        // Configures the kaleidoscope with five follow-up constants, then blends it with the
        // untouched image.
        filter = KaleidoscopeGL.create(mirrorModel.preFilter, 6.0f);
        filter.setArg(StringDecoder2.decode(""), new Constant(-Math.PI / 12));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(-0.33f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));

        // MaskBlend gets five arguments in this order: the kaleidoscope, the original preFilter, a
        // Shapes mask, a decoded string constant and false. makeBorderKaleidoscope3, makeGlory and
        // makePeripheralHueShift repeat this sequence and change only the first and third values.
        Filter mask = new MaskBlend();
        mask.setArg(StringDecoder2.decode(""), filter);
        mask.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        final Filter radialGradient = Shapes.radialGradient(2, 1.1f, true);
        mask.setArg(StringDecoder2.decode(""), radialGradient);
        mask.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        mask.setArg(StringDecoder2.decode(""), new Constant(false));
        return mask;
    }

    public static Filter makeBorderKaleidoscope3(MirrorModel mirrorModel) {
        final Filter filter;
        // Same seven-value kaleidoscope as makeStretchKaleidoscope, used here as the first input
        // of a mask.
        filter = KaleidoscopeGL.create(mirrorModel.preFilter, -0.5f, 0.0f, 0.0f, 0.0f, 6.0f, (float) Math.PI / 12, 1.75f);

        Filter mask = new MaskBlend();
        mask.setArg(StringDecoder2.decode(""), filter);
        mask.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        // The mask is derived in three steps: Shapes.gradient(270.0f, 2), quantized by
        // Shapes.discreteGradientify with 18.0f, then passed through Shapes.kaleidoscopify with 6
        // and two further values.
        final Filter gradient =
                Shapes.gradient(270.0f, 2);
        final Filter gradientToDiscrete =
                Shapes.discreteGradientify(gradient, 18.0f);
        final Filter kaleidoscopedTriangle =
                Shapes.kaleidoscopify(
                        gradientToDiscrete,
                        6, 4.241593f, 1.65f);
        mask.setArg(StringDecoder2.decode(""), kaleidoscopedTriangle);
        mask.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        mask.setArg(StringDecoder2.decode(""), new Constant(false));
        return mask;
    }

    public static Filter makeSimpleHexKaleidoscope(MirrorModel mirrorModel) {
        final Filter filter;
        // One-value HexKaleidoscopeGL followed by seven setArg calls, all with constant values.
        filter = HexKaleidoscopeGL.create(mirrorModel.preFilter, 1.0f);
        filter.setArg(StringDecoder2.decode(""), new Constant(-Math.PI / 12));
        filter.setArg("", new Constant(0.0f));
        filter.setArg("", new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(5.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        return filter;
    }

    public static Filter makeStretchKaleidoscope(MirrorModel mirrorModel) {
        // The kaleidoscope matches the one in makeBorderKaleidoscope3 and feeds StretchGL;
        // makeExplosion and makePlanet2 use StretchGL with the same first three values (0, 0,
        // 0.2f) and differ in the fourth.
        final Filter kaleidoscope = KaleidoscopeGL.create(mirrorModel.preFilter, -0.5f, 0.0f, 0.0f, 0.0f, 6.0f,
                (float) Math.PI / 12, 1.75f);
        final Filter stretch = StretchGL.create(
                kaleidoscope,
                0.0f, // center x
                0.0f, // center y
                0.2f,
                26.5f,
                0.0f
        );
        return stretch;
    }

    public static Filter makeExplosion(MirrorModel mirrorModel) {
        final Filter randomTriangles = new RandomTriangleImage();
        // Both integer arguments are 40*40 = 1600, computed as int at compile time.
        randomTriangles.setArg(StringDecoder2.decode(""), 40*40);
        randomTriangles.setArg(StringDecoder2.decode(""), 40*40);
        // The random triangles serve as the displacement source for the preFilter, with 15.0f and
        // 2.0f, and the displaced image then goes through StretchGL.
        final Filter displacementMap = DisplacementMapGL.create(
                mirrorModel.preFilter,
                randomTriangles,
                15.0f,
                2.0f

        );
        final Filter stretch = StretchGL.create(
                displacementMap,
                0.0f, // center x
                0.0f, // center y
                0.2f,
                22.5f,
                0.0f
        );
        return stretch;
    }

    public static Filter makeSimpleStretch(MirrorModel mirrorModel) {
        final Filter filter;
        // StretchGL whose first value is 0.02f, where the other stretch presets pass 0.0f as
        // center x, and whose third value is 0.02f rather than 0.2f.
        filter = StretchGL.create(mirrorModel.preFilter, 0.02f, 0.0f, 0.02f, 50.0f, 0.0f);
        return filter;
    }

    public static Filter makeSimpleQuadratic(MirrorModel mirrorModel) {
        final Filter filter;
        // MandelbrotContinuousGL with integer 2; makeJulia and makeJulia2 also pass 2 and 2.0f but
        // change the other values.
        filter = MandelbrotContinuousGL.create(mirrorModel.preFilter, 2, 1.5f, -0.5f, 0.0f, 2.0f, 0.0f);
        return filter;
    }

    public static Filter makePuddle(MirrorModel mirrorModel) {
        final Filter filter;
        // Three nested RipplesGL passes share their last three values (24, 80, 100) and differ in
        // the first three; the innermost runs first and each outer pass distorts its output.
        filter = RipplesGL.create(
                RipplesGL.create(
                        RipplesGL.create(mirrorModel.preFilter, -0.525f, -0.3f, 0.8f, 24.0f, 80.0f, 100.0f),
                        0.6f, -0.525f, 0.65f, 24.0f, 80.0f, 100.0f
                ),
                -0.075f, 0.75f, 0.85f, 24.0f, 80.0f, 100.0f
        );
        return filter;
    }

    @SuppressWarnings("unused")
    public static Filter makeNausea(MirrorModel mirrorModel) {
        final Filter filter;
        // Uses the four-value WhirlGL overload; makeWhirlSort uses a five-value one.
        filter = WhirlGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 2.25f, 3.0f);
        return filter;
    }

    public static Filter makePlanet1(MirrorModel mirrorModel) {
        final Filter filter;
        // PolarGL with true as its last argument, which makePlanet2 repeats; makeKaleidoscope2,
        // makeFlowerPlanet and makeDiscoPlanet pass false. (float) -55.0 casts a double literal
        // and equals -55.0f, and the int 0 widens to float.
        filter = PolarGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 1.0f, (float) -55.0, 0, true);
        return filter;
    }

    public static Filter makePlanet2(MirrorModel mirrorModel) {
        final Filter filter;
        // Rebuilds the makePlanet1 polar stage rather than calling it, and stretches it with
        // 46.0f.
        filter =
                StretchGL.create(
                        PolarGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 1.0f, (float) -55.0, 0, true),
                        0, 0, 0.2f, 46.0f, 0
                );
        return filter;
    }

    public static Filter makeFlowerPlanet(MirrorModel mirrorModel) {
        final Filter filter;
        // Triangle tiling with 18.0f, 10.0f and 8.0f feeding PolarGL with -47.0f and 26.0f, the
        // same polar values used in makeKaleidoscope2 except the third (1.0f versus 0.5f).
        filter = PolarGL.create(
                TriangleTilesGL.create(mirrorModel.preFilter, 18.0f, 10.0f, 8.0f, 0.0f, 0.0f, 0.0f),
                0.0f, 0.f, 1.0f, -47.0f, 26.0f, false
        );
        return filter;
    }

    public static Filter makeDiscoPlanet(MirrorModel mirrorModel) {
        final Filter filter;
        // Calls makeHexTiles1 to build its input, so it shares that preset's double hex tiling.
        filter = PolarGL.create(makeHexTiles1(mirrorModel), 0.0f, 0.f, 1.0f, -50.0f, 13.0f, false);
        return filter;
    }

    public static Filter makeConcentricCircles(MirrorModel mirrorModel) {
        final ConcentricTransformImage filter;
        // Constructed directly rather than through a factory, so the preFilter is attached with
        // setArg like the other values; the declared ConcentricTransformImage is returned as a
        // Filter.
        filter = new ConcentricTransformImage();
        filter.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        filter.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        filter.setArg("", new Constant(0.0f));
        filter.setArg("", new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.5f));
        filter.setArg(StringDecoder2.decode(""), new Constant(100.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        filter.setArg(StringDecoder2.decode(""), new Constant(0.6f));
        filter.setArg(StringDecoder2.decode(""), new Constant(5));
        return filter;
    }

    public static Filter makeSuperPinch(MirrorModel mirrorModel) {
        final Filter filter;
        // One BumpGL pass with a negative fourth value of -34.0f.
        filter = BumpGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 1.15f, -34.0f, 0.0f);
        return filter;
    }

    public static Filter makeLakeReflection(MirrorModel mirrorModel) {
        final Filter mirror = new MirrorImage();
        mirror.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        mirror.setArg(StringDecoder2.decode(""), new Constant(false));
        // 3 / 4.0f is float division and gives 0.75f; written as 3 / 4 it would be integer 0.
        mirror.setArg(StringDecoder2.decode(""), new Constant(3 / 4.0f));
        mirror.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        mirror.setArg(StringDecoder2.decode(""), new Constant(0.0f));
        mirror.setArg(StringDecoder2.decode(""), new Constant(false));
        mirror.setArg(StringDecoder2.decode(""), new Constant(false));
        mirror.setArg(StringDecoder2.decode(""), new Constant(false));
        mirror.setArg(StringDecoder2.decode(""), new Constant(true));
        mirror.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        final Filter filter;
        // Ripples the mirrored image with LinearRipplesGL at (float) Math.PI / 6, about 0.524.
        filter = LinearRipplesGL.create(mirror, 0.0f, 0.0f, 1.0f, 30.0f, (float) Math.PI / 6);
        return filter;
    }

    public static Filter makeBlackAndWhite(MirrorModel mirrorModel) {
        final Filter filter;
        // Single ColorAdjustGL pass with saturation at -100.0f, contrast 35.0f and small
        // pre-saturation and hue values.
        filter = ColorAdjustGL.create(mirrorModel.preFilter,
                0.0f, // preBrightness
                0.0f, // preContrast
                5.0f, // preSaturation
                12.0f, // hue
                -100.0f, // saturation
                0.0f, // brightness
                35.0f, // contrast
                0.0f, // gamma
                0.f); // colorize
        return filter;
    }

    public static Filter makeFlashback(MirrorModel mirrorModel) {
        final Filter ripples;
        // The ripples run first, so the color adjustment acts on the already distorted image.
        ripples = RipplesGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 2.5f, 35.0f, 100.0f, -58.0f);
        final Filter filter;
        filter = ColorAdjustGL.create(ripples,
                0.0f, // preBrightness
                0.0f, // preContrast
                0.0f, // preSaturation
                2.0f, // hue
                -75.0f, // saturation
                0.0f, // brightness
                75.0f, // contrast
                60.0f, // gamma
                0.f); // colorize
        return filter;
    }

    public static Filter makeGlassMarble(MirrorModel mirrorModel) {
        // When the property is not a Dimensions, including null because instanceof is false for
        // null, the radius stays 0.8f and no crop stage is added.
        Object sourceProperty = mirrorModel.getSourceProperty(StringDecoder2.decode(""));
        float radius = 0.8f;
        if (sourceProperty instanceof Dimensions) {
            Dimensions dimensions = (Dimensions) sourceProperty;
            float k = Math.min(dimensions.width, dimensions.height);
            // radius = 0.8 * min(w, h) / h. For 1920x1080, k = 1080 and the radius stays 0.8; for
            // 1080x1920, k = 1080 and the radius becomes 0.8 * 1080 / 1920 = 0.45.
            radius *= k / dimensions.height;
        }
        final Filter filter;
        filter = GlobeGL.create(mirrorModel.preFilter, 0.0f, 0.0f, radius, 100f);
        final String srcKey = StringDecoder2.decode("");

        // crop to a centered square given as left, top, right, bottom relative to the image width
        Filter finalFilter = filter;
        // Square images match neither branch and keep the uncropped globe; integer halves round
        // down, so width 1921 and height 1080 give cropX = 960 - 540 = 420.
        if (sourceProperty instanceof Dimensions) {
            Dimensions dimensions = (Dimensions) sourceProperty;
            // For 1920x1080: cropX = 960 - 540 = 420 and cropRight = 1080 + 420 = 1500, so the
            // constants are 420/1920 = 0.21875, 0, 1500/1920 = 0.78125 and 1080/1920 = 0.5625.
            if (dimensions.width > dimensions.height) {
                int cropHeight = dimensions.height;
                int cropX = dimensions.width / 2 - dimensions.height / 2;
                int cropRight = dimensions.height + cropX;
                int cropY = 0;
                float imageWidth = dimensions.width;
                finalFilter = new CroppedImage();
                finalFilter.setArg(srcKey, filter);
                finalFilter.setArg("", new Constant(cropX / imageWidth));
                finalFilter.setArg("", new Constant(cropY / imageWidth));
                finalFilter.setArg("", new Constant(cropRight / imageWidth));
                finalFilter.setArg("", new Constant(cropHeight / imageWidth));
            } else if (dimensions.height > dimensions.width) {
                int cropX = 0;
                // For 1080x1920: cropY = 960 - 540 = 420 and cropBottom = 1080 + 420 = 1500;
                // dividing by the width 1080 gives 0, about 0.389, 1.0 and about 1.389, so values
                // above 1 occur in this branch.
                int cropY = dimensions.height / 2 - dimensions.width / 2;
                int cropBottom = dimensions.width + cropY;
                int cropWidth = dimensions.width;
                float imageWidth = dimensions.width;
                finalFilter = new CroppedImage();
                finalFilter.setArg(srcKey, filter);
                finalFilter.setArg("", new Constant(cropX / imageWidth));
                finalFilter.setArg("", new Constant(cropY / imageWidth));
                finalFilter.setArg("", new Constant(cropWidth / imageWidth));
                finalFilter.setArg("", new Constant(cropBottom / imageWidth));
            }
        }

        final Filter refFilter;
        // Rotate takes the cropped or uncropped globe under the same srcKey used by CroppedImage,
        // with the integer constant 180.
        refFilter = new Rotate();
        refFilter.setArg(srcKey, finalFilter);
        refFilter.setArg(StringDecoder2.decode(""), new Constant(180));

        final Filter colorAdjusted;
        // The color adjustment is the outermost stage, so it works on the rotated result.
        colorAdjusted = ColorAdjustGL.create(refFilter,
                0.0f, // preBrightness
                0.0f, // preContrast
                12.0f, // preSaturation
                12.0f, // hue
                0.0f, // saturation
                0.f, // brightness
                35.0f, // contrast
                40.f, // gamma
                0.0f); // colorize
        return colorAdjusted;
    }

    public static Filter makeMarble(MirrorModel mirrorModel) {
        final Filter filter;
        // MarbleGL with 40.0f, 3.33f and integer 5; makeVignettedMarble builds the identical stage
        // and then adds a shadow source.
        filter = MarbleGL.create(mirrorModel.preFilter, 40.0f, 3.33f, 5);
        return filter;
    }

    public static Filter makeSaturatedSquare(MirrorModel mirrorModel) {
        final Filter preFilter = mirrorModel.preFilter;
        // filter starts as the preFilter and is replaced only when a crop applies, so square
        // images and models without Dimensions go straight to the color adjustment.
        Filter filter = preFilter;
        Object sourceProperty = mirrorModel.getSourceProperty(StringDecoder2.decode(""));
        final String srcKey = StringDecoder2.decode("");
        // crop to a centered square given as left, top, right, bottom relative to the image width
        if (sourceProperty instanceof Dimensions) {
            Dimensions dimensions = (Dimensions) sourceProperty;
            // Same centered-square arithmetic as makeGlassMarble, applied here to the raw
            // preFilter before any effect and again divided by the image width.
            if (dimensions.width > dimensions.height) {
                int cropHeight = dimensions.height;
                int cropX = dimensions.width / 2 - dimensions.height / 2;
                int cropRight = dimensions.height + cropX;
                int cropY = 0;
                float imageWidth = dimensions.width;
                filter = new CroppedImage();
                filter.setArg(srcKey, preFilter);
                filter.setArg("", new Constant(cropX / imageWidth));
                filter.setArg("", new Constant(cropY / imageWidth));
                filter.setArg("", new Constant(cropRight / imageWidth));
                filter.setArg("", new Constant(cropHeight / imageWidth));
            } else if (dimensions.height > dimensions.width) {
                int cropX = 0;
                int cropY = dimensions.height / 2 - dimensions.width / 2;
                int cropBottom = dimensions.width + cropY;
                int cropWidth = dimensions.width;
                float imageWidth = dimensions.width;
                filter = new CroppedImage();
                filter.setArg(srcKey, preFilter);
                filter.setArg("", new Constant(cropX / imageWidth));
                filter.setArg("", new Constant(cropY / imageWidth));
                filter.setArg("", new Constant(cropWidth / imageWidth));
                filter.setArg("", new Constant(cropBottom / imageWidth));
            }
        }

        // Reassigning filter makes the CutoutMirrorImage below receive the adjusted, possibly
        // cropped image.
        filter = ColorAdjustGL.create(filter,
                0.0f, // preBrightness
                0.0f, // preContrast
                0.0f, // preSaturation
                12.0f, // hue
                7.0f, // saturation
                -10.f, // brightness
                35.0f, // contrast
                0.0f, // gamma
                0.0f); // colorize

        // flip
        final Filter filter1 = new CutoutMirrorImage();
        // The cutout stage is fed under srcKey, the key shared with the crop stage, and then
        // fifteen more constants are set in a fixed order of floats and booleans.
        filter1.setArg(srcKey, filter);
        filter1.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        filter1.setArg("", new Constant(0.0f));
        filter1.setArg("", new Constant(0.0f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(1.0f));
        filter1.setArg("", new Constant(0.0f));
        filter1.setArg("", new Constant(0.0f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(1.05f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(true));
        filter1.setArg(StringDecoder2.decode(""), new Constant(false));
        filter1.setArg(StringDecoder2.decode(""), new Constant(false));
        filter1.setArg(StringDecoder2.decode(""), new Constant(false));
        filter1.setArg(StringDecoder2.decode(""), new Constant(50.f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(0.f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(0.f));
        filter1.setArg(StringDecoder2.decode(""), new Constant(0.9f));
        return filter1;
    }

    public static Filter makeTriangleOpArt(MirrorModel mirrorModel) {
        // Two TriangleTilesGL passes: the inner one with 10.0f and 100.0f as its third and last
        // values, the outer one with 20.0f / 3.0f (about 6.667 in float) and 0.01f as its fourth
        // and fifth values.
        final Filter filter =
                TriangleTilesGL.create(
                        TriangleTilesGL.create(mirrorModel.preFilter, 0.0f, 0, 10.0f, 0.0f, 0f, 100.0f),
                        5.0f, 0, 20.0f / 3.0f, 0.01f, 0.01f, 0f
                );
        return filter;
    }

    public static Filter makeTriangleBumpyPixels(MirrorModel mirrorModel, float intensity) {
        // Both tilings use 0.5f / intensity as their third value: intensity 2 gives 0.25f and
        // intensity 0.5 gives 1.0f; float division by an intensity of 0 gives Infinity instead of
        // throwing.
        final Filter filter =
                TriangleTilesGL.create(
                        TriangleTilesGL.create(mirrorModel.preFilter, 0.0f, 0, 0.5f / intensity, 0.0f, 0.0f, 100.0f),
                        0.0f, 30.f, 0.5f / intensity, 0.0f, 0.0f, 0.0f
                );
        return filter;
    }

    public static Filter makeRadialBumps(MirrorModel mirrorModel, float intensity, float zoom) {
        // FlowerGL and RipplesGL share the center, 4.0f, 300.0f * intensity and zoom, and differ
        // only in the last value (-35.0f versus -10.0f); intensity 0.5 gives 150.0f for both.
        final Filter flower =
                FlowerGL.create(mirrorModel.preFilter, 0.0f, 0, 4.0f, 300.0f * intensity, zoom, -35.0f);
        final Filter filter =
                RipplesGL.create(flower, 0.0f, 0, 4.0f, 300.0f * intensity, zoom, -10.0f);
        return filter;
    }

    public static Filter makeGlory(MirrorModel mirrorModel, float intensity, float zoom) {
        // Defaults to 0.6f; with Dimensions it becomes height * 0.6 / width, so 1920x1080 gives
        // 1080 * 0.6 / 1920 = 0.3375 and 1080x1920 gives about 1.0667.
        float imageHeightRatio = 0.6f;
        Object sourceProperty = mirrorModel.getSourceProperty(StringDecoder2.decode(""));
        if (sourceProperty instanceof Dimensions) {
            Dimensions dimensions = (Dimensions) sourceProperty;
            imageHeightRatio = dimensions.height * 0.6f / dimensions.width;
        }
        final float r =
                imageHeightRatio;
        // Both stages sit at y = r * 2, which is 0.675 for the 1920x1080 example and 1.2 with the
        // fallback 0.6f.
        final Filter flower =
                FlowerGL.create(mirrorModel.preFilter, 0.0f, r * 2, 4.0f, 300.0f * intensity, zoom, 0.0f);
        final Filter filter =
                RipplesGL.create(flower, 0.0f, r * 2, 4.0f, 300.0f * intensity, zoom, 20.0f);
        // The rippled flower is blended with the preFilter through Shapes.gradient(270.0f, 256),
        // the call used in makeBorderKaleidoscope3 but with 256 instead of 2.
        MaskBlend mask = new MaskBlend();
        mask.setArg(StringDecoder2.decode(""), filter);
        mask.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        final Filter gradient =
                Shapes.gradient(270.0f, 256);
        mask.setArg(StringDecoder2.decode(""), gradient);
        mask.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        mask.setArg(StringDecoder2.decode(""), new Constant(false));
        return mask;
    }

    public static Filter makePeripheralHueShift(MirrorModel mirrorModel) {
        final Filter filter;
        // Changes only brightness, by -90.0f; the mask below takes this darkened copy and the
        // original as its two images, with Shapes.circle(1.0f, 1.4f, true) as the mask.
        filter =
                ColorAdjustGL.create(mirrorModel.preFilter,
                        0.0f, // preBrightness
                        0.0f, // preContrast
                        0.0f, // preSaturation
                        0.0f, // hue
                        0.0f, // saturation
                        -90.0f, // brightness
                        0.0f, // contrast
                        0.0f, // gamma
                        0.0f); // colorize

        MaskBlend mask = new MaskBlend();
        mask.setArg(StringDecoder2.decode(""), filter);
        mask.setArg(StringDecoder2.decode(""), mirrorModel.preFilter);
        final Filter radialGradient = Shapes.circle(1.0f, 1.4f, true);
        mask.setArg(StringDecoder2.decode(""), radialGradient);
        mask.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        mask.setArg(StringDecoder2.decode(""), new Constant(false));
        return mask;
    }

    public static Filter makePerspective(MirrorModel mirrorModel) {
        final Filter filter;
        // The int literals widen to float; apart from zeros only the third value 1 and the last
        // two, 0.2f and 0.7f, are set.
        filter =
                RectTilesGL.create(mirrorModel.preFilter, 0f, 0, 1, 0, 0, 0, 0.2f, 0.7f);
        final Filter colorAdjust =
                ColorAdjustGL.create(filter,
                        0.0f, // preBrightness
                        0.0f, // preContrast
                        17.0f, // preSaturation
                        14.0f, // hue
                        0.0f, // saturation
                        0.f, // brightness
                        40.0f, // contrast
                        40.0f, // gamma
                        0.0f); // colorize
        return colorAdjust;
    }

    public static Filter makePokerCard(MirrorModel mirrorModel) {
        // nextInt(3) returns 0, 1 or 2 with equal chance, so the default branch handles 2.
        final int c = RND.nextInt(3);
        final String value;
        switch (c) {
            case 0:
                value = StringDecoder2.decode("");
                break;
            case 1:
                value = StringDecoder2.decode("");
                break;
            default:
                value = StringDecoder2.decode("");
                break;
        }
        // These two suits are decoded once into locals because they are both assigned in the
        // switch and compared after it.
        final String thirdSuite = StringDecoder2.decode("");
        final String secondSuite = StringDecoder2.decode("");
        final String suite;
        // nextInt(4) yields 0 to 3, and the default branch covers 3.
        switch (RND.nextInt(4)) {
            case 0:
                suite = StringDecoder2.decode("");
                break;
            case 1:
                suite = secondSuite;
                break;
            case 2:
                suite = thirdSuite;
                break;
            default:
                suite = StringDecoder2.decode("");
                break;
        }
        if (!thirdSuite.equals(suite)) {
            if (secondSuite.equals(suite)) {
            }
        }
        final Filter centralSymmetry;
        // CentralSymmetryGL with PI/4 in float and 0, then one extra value of 0.71428573f through
        // setArg.
        centralSymmetry =
                CentralSymmetryGL.create(mirrorModel.preFilter, (float) Math.PI / 4, 0);
        centralSymmetry.setArg(StringDecoder2.decode(""), 0.71428573f);
        final Filter pokerBorder;
        // PokerBorder frames the symmetric image with the chosen value and suit strings and 0.13f;
        // the symmetry stage is then passed to addRef, whose result is what the method returns.
        pokerBorder =
                PokerBorder.create(centralSymmetry,
                        value,
                        suite,
                        0.13f);
        return pokerBorder.addRef(StringDecoder2.decode(""), centralSymmetry);
    }

    public static Filter makeNegativeMirror(MirrorModel mirrorModel) {

        final Filter kaleidoscope;
        // A color adjustment of a MirrorImage of another color adjustment: saturation -100.0f
        // first, then the mirror with 0.75f and false, then hue -200.0f.
        kaleidoscope =
                ColorAdjustGL.create(
                        MirrorImage.create(
                                ColorAdjustGL.create(
                                        mirrorModel.preFilter,
                                        0.0f, // preBrightness
                                        0.0f, // preContrast
                                        0.0f, // preSaturation
                                        0.0f, // hue
                                        -100.0f, // saturation
                                        0.0f, // brightness
                                        0.0f, // contrast
                                        0.0f, // gamma
                                        0.0f // colorize
                                ),
                                0.75f,
                                false
                        ),
                        0.0f, // preBrightness
                        0.0f, // preContrast
                        0.0f, // preSaturation
                        -200.0f, // hue
                        0.0f, // saturation
                        0.0f, // brightness
                        0.0f, // contrast
                        0.0f, // gamma
                        0.0f // colorize
                );
        // The outer color stage then gets three more arguments: Shapes.gradient(90.0f, 2), a
        // decoded string constant and false, the same trailing pattern the MaskBlend presets use.
        kaleidoscope.setArg(StringDecoder2.decode(""), Shapes.gradient(90.0f, 2));
        kaleidoscope.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        kaleidoscope.setArg(StringDecoder2.decode(""), new Constant(false));
        return kaleidoscope;
    }

    public static Filter makeWaterfall(MirrorModel mirrorModel) {
        // The preFilter goes through resolution scaling with 800 before PixelSortedImage, and
        // createMaxRoundUpscale scales the sorted image again before the blend.
        Filter sortedImage = ScaledImage.createResolutionScaling(mirrorModel.preFilter, 800);
        sortedImage = PixelSortedImage.create(sortedImage, 11.0f);
        sortedImage = ScaledImage.createMaxRoundUpscale(sortedImage);
        final float angle = (float) Math.PI / 2;
        // MaskBlend.create takes the sorted image, the original and a LinearGradientGL at angle
        // PI/2 (about 1.571); the color argument -1 has all 32 bits set, the same bit pattern as
        // 0xffffffff in makeOily.
        return MaskBlend.create(
                sortedImage,
                mirrorModel.preFilter,
                LinearGradientGL.create(-1, 0xff000000, angle, 7.0f)
        );
    }

    @SuppressWarnings("unused")
    public static Filter makeRainGlass(MirrorModel mirrorModel) {
        final Filter mirror = mirrorModel.preFilter;
        // The same preFilter feeds DropsGL both directly and through the Gaussian blur, so the
        // drops stage gets the image and a blurred copy of it.
        final ScaleToRadiusConverterForBlur radius = ScaleToRadiusConverterForBlur.create(StringDecoder2.decode(""));
        final Filter blurred;
        blurred = GaussianBlurTwoPass3.createWithIntensity(mirror, 4.0f);
        // The radius converter is set on the blur here and also attached to the drops stage with
        // addRef, as is the blur itself; the returned filter is the DropsGL stage.
        blurred.setArg(StringDecoder2.decode(""), radius);
        final Filter filter;
        filter = DropsGL.create(mirror, blurred, 20.0f, 80.0f, 20.0f, 10.0f, 25.0f);
        filter.setArg(StringDecoder2.decode(""), 80.0f);
        filter.addRef(StringDecoder2.decode(""), blurred);
        filter.addRef(StringDecoder2.decode(""), radius);
        return filter;
    }

    public static Filter makeWhirlSort(MirrorModel mirrorModel) {
        // Whirls with 10.0f, pixel-sorts at resolution 1000 with 10.0f, then whirls again with the
        // same center and 3.0f but -10.0f.
        Filter bumps = WhirlGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 3.0f, 10.0f, 0.0f);
        Filter sorted = PixelSortedImage.create(
                ScaledImage.createResolutionScaling(bumps, 1000),
                10.0f
        );
        return WhirlGL.create(sorted, 0.0f, 0.0f, 3.0f, -10.0f, 0.0f);
    }

    public static Filter make3D1(MirrorModel mirrorModel) {
        final float angle = 26.0f;
        final String argName = StringDecoder2.decode("");
        // argName keys both the FloatIdentity wrapping 26.0f and the BoundedFloat wrapping 1.0f
        // with bounds 0.0f and 100.0f, each set on a different stage.
        FloatIdentity angleFI = FloatIdentity.create(argName, new Constant(angle));
        BoundedFloat maxDarknessFinal = BoundedFloat.create(argName, new Constant(1.0f), 0.0f, 100.0f);

        Filter concentricColorImage = PlanarHeightMapGL.create(mirrorModel.preFilter, 0.0f,
                0.0f, 1.0f, angle, 5);
        // The height map already received angle through create; setArg adds the FloatIdentity
        // under argName as well.
        concentricColorImage.setArg(argName, angleFI);

        Filter result = AvgCubeGL.create(concentricColorImage, 0.0f,
                0.0f, 1.0f, 1.0f
        );
        result.setArg(argName, maxDarknessFinal);
        // The returned AvgCubeGL stage gets the height map and the bounded value through addRef.
        result.addRef("", concentricColorImage);
        result.addRef(StringDecoder2.decode(""), maxDarknessFinal);
        return result;
    }

    public static Filter make3D2(MirrorModel mirrorModel) {
        Filter concentricColorImage = PlanarHeightMapGL.create(mirrorModel.preFilter, 0.0f,
                0.0f, 1.0f, 16.0f, 15);
        // PlanarHeightMapGL with 16.0f and integer 15 (make3D1 uses 26.0f and 5), stretched with
        // 0.3f, 18.0f and 20.0f; the height map is then attached to the result with addRef.
        Filter result = StretchGL.create(concentricColorImage, 0.0f,
                0.0f, 0.3f, 18.0f, 20.0f
        );
        result.addRef("", concentricColorImage);
        return result;
    }

    public static Filter make3D3(MirrorModel mirrorModel) {
        final float angle = 7.0f;
        Filter concentricColorImage = HeightMapShadowedGL.create(mirrorModel.preFilter, 0.0f,
                0.0f, 1.0f, angle);
        // darknessKey is used both to set the BoundedFloat (5.0f, bounds 0.0f to 100.0f) on the
        // shadowed height map and later to addRef it on the color stage.
        final String darknessKey = StringDecoder2.decode("");
        BoundedFloat darknessFactor = BoundedFloat.create(darknessKey, new Constant(5.0f), 0.0f, 100.0f);
        concentricColorImage.setArg(darknessKey, darknessFactor);
        // Four plain float arguments follow: 0.45f, then three zeros.
        concentricColorImage.setArg(StringDecoder2.decode(""), 0.45f);
        concentricColorImage.setArg(StringDecoder2.decode(""), 0.0f);
        concentricColorImage.setArg(StringDecoder2.decode(""), 0.0f);
        concentricColorImage.setArg(StringDecoder2.decode(""), 0.0f);
        // The color adjustment is the outermost stage and receives the height map through addRef
        // as well.
        Filter colorAdjust = ColorAdjustGL.create(concentricColorImage,
                0.0f, // preBrightness
                0.0f, // preContrast
                13.0f, // preSaturation
                18.0f, // hue
                -6.0f, // saturation
                0.0f, // brightness
                0.0f, // contrast
                0.0f, // gamma
                0.0f // colorize
        );
        colorAdjust.addRef(darknessKey, darknessFactor);
        colorAdjust.addRef("", concentricColorImage);
        return colorAdjust;
    }

    public static Filter make3DLocal(MirrorModel mirrorModel) {
        // Shapes.circle(1.0f, 1.6f, false) is set on the height map together with a decoded string
        // constant and the bounded 16.0f value, and the circle and value are then attached through
        // addRef; 16.0f is also passed to create.
        final Filter shadowSource = Shapes.circle(1.0f, 1.6f, false);
        Filter concentricColorImage = HeightMapGL.create(mirrorModel.preFilter, 0.0f,
                0.0f, 1.0f, 16.0f);
        final String angleKey = StringDecoder2.decode("");
        final BoundedFloat angle = BoundedFloat.create(angleKey, new Constant(16.0f), 0.0f, 100.0f);
        concentricColorImage.setArg(StringDecoder2.decode(""), shadowSource);
        concentricColorImage.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        concentricColorImage.setArg(angleKey, angle);
        concentricColorImage.addRef(StringDecoder2.decode(""), shadowSource);
        concentricColorImage.addRef(angleKey, angle);
        return concentricColorImage;
    }

    public static Filter makeKaleidoscopicSpiral(MirrorModel mirrorModel, int i) {
        // KaleidoscopeGL with 5.0f, PI/2 and 2.0f feeds Spiral4GL, and the kaleidoscope is also
        // attached to the spiral through addRef.
        final Filter kaleidoscope = KaleidoscopeGL.create(
                mirrorModel.preFilter,
                -0.15f,
                0.0f,
                0.0f,
                0.0f,
                5.0f,
                (float) Math.PI / 2,
                2.0f
        );
        Filter spiral = Spiral4GL.create(kaleidoscope, 0.0f, 0.0f, 0.65f, 17f, 1.0f, false);
        spiral.addRef(StringDecoder2.decode(""), kaleidoscope);
        return spiral;
    }

    public static Filter makeVignettedMarble(MirrorModel mirrorModel) {
        // The circle (0.25f, 0.75f, true) is set on the marble along with a decoded String passed
        // as is, not wrapped in a Constant, and the circle is attached with addRef.
        final Filter shadowSource = Shapes.circle(0.25f, 0.75f, true);
        final Filter marble = MarbleGL.create(mirrorModel.preFilter, 40.0f, 3.33f, 5);
        marble.setArg(StringDecoder2.decode(""), shadowSource);
        marble.setArg(StringDecoder2.decode(""), StringDecoder2.decode(""));
        marble.addRef(StringDecoder2.decode(""), shadowSource);
        return marble;
    }

    public static Filter makeOily(MirrorModel mirrorModel) {
        // This Mandelbrot stage draws from a LinearGradientGL between 0xff000000 and 0xffffffff at
        // angle 0 rather than from the preFilter, and after one extra setArg it becomes the
        // displacement map for the preFilter at 15.0f.
        final Filter mandelbrot =
                MandelbrotContinuousGL.create(LinearGradientGL.create(0xff000000, 0xffffffff, 0.0f),
                        23, 0.3939346f, -1.490063f, 0.39249492f, 2.0f, 65.7354f);
        mandelbrot.setArg(StringDecoder2.decode(""), 26.149452f);
        final Filter filteredImage = DisplacementMapGL.create(mirrorModel.preFilter, mandelbrot, 15.0f);
        filteredImage.addRef(StringDecoder2.decode(""), mandelbrot);
        return filteredImage;
    }

    public static Filter makeJulia(MirrorModel mirrorModel) {
        // makeJulia and makeJulia2 build the same chain with the same extra setArg of 25.0f and
        // differ only in the fourth and fifth values.
        final Filter mandelbrot =
                MandelbrotContinuousGL.create(mirrorModel.preFilter, 2, 8.0f, -0.9414778f, -0.7626572f, 2.0f, 100.0f);
        mandelbrot.setArg(StringDecoder2.decode(""), 25.0f);
        return mandelbrot;
    }

    public static Filter makeJulia2(MirrorModel mirrorModel) {
        final Filter mandelbrot =
                MandelbrotContinuousGL.create(mirrorModel.preFilter, 2, 8.0f, 0.5468034f, -0.13234088f, 2.0f, 100.0f);
        mandelbrot.setArg(StringDecoder2.decode(""), 25.0f);
        return mandelbrot;
    }

    public static Filter makeSphereMap(MirrorModel mirrorModel) {
        // SphereGlobeGL with three values, then four setArg calls: 0.45f, 1.0f, 100.0f and
        // Constants.SPHERE_MAP.
        final Filter sphereMap =
                SphereGlobeGL.create(mirrorModel.preFilter, 0.1f, 0.8f, 2.5f);
        sphereMap.setArg(StringDecoder2.decode(""), 0.45f);
        sphereMap.setArg(StringDecoder2.decode(""), 1.0f);
        sphereMap.setArg(StringDecoder2.decode(""), 100.0f);
        sphereMap.setArg(StringDecoder2.decode(""), Constants.SPHERE_MAP);
        return sphereMap;
    }

    public static Filter makeFunnyFace(MirrorModel mirrorModel) {
        final Filter filter;
        // DoubleSineGL with 0.1f and 0.4f as its third and fourth values, where makeBumpedGlass1
        // uses .0022f and 20.0f.
        filter = DoubleSineGL.create(mirrorModel.preFilter, 0.0f, 0.0f, 0.1f, 0.4f, 0.0f);
        return filter;
    }


}
