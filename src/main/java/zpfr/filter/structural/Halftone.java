/*
 * Renders a halftone version of a bitmap: eval copies the filter's arguments into a fresh Helper,
 * sizes the output, fills it with the background colour and then draws foreground marks whose size
 * follows the brightness of the source under each mark. drawTiles picks a layout by name and feeds
 * one or more Path generators to drawLinePath, which joins per-point thickness offsets into filled
 * bands, or to drawPointPath, which draws one circle, square, diamond, smaller oval or star per
 * point. Each Path writes destination-space positions into a reused Point, together with a normal
 * direction, a band height and a flag that ends the current line. Multi-pass layouts blend
 * coloured passes with ADD or MULTIPLY and split progress reporting into equal slices. The Helper
 * must be filled and passed through initDimensions before the canvas is created and drawn on.
 */
package zpfr.filter.structural;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import zenderex.Bitmaps;
import zenderex.Dimensions;
import zenderex.Log;

import java.util.ArrayList;
import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.PreValue;
import zpfr.filter.Value;

/**
 * Filter node that turns its input into line or dot halftone art; it keeps no drawing state
 * between evals, because every eval call builds a new Helper.
 */
public class Halftone extends ImageTransform {
    /**
     * Class.toString yields the word class followed by the fully qualified name, which serves as
     * the log tag.
     */
    public static final String TAG = Halftone.class.toString();

    /**
     * Inner-to-outer radius ratio of STAR_PATH: inner vertices sit at 0.45 × 0.5 = 0.225 of the
     * unit box, outer tips at 0.5.
     */
    public static final float SHORT_RATIO = 0.45f;
    // Star in a 1x1 box
    public static final android.graphics.Path STAR_PATH = new android.graphics.Path();
    public static final String GRID = "";
    public static final String L3 = "";
    public static final String L5 = "";
    public static final String L6 = "";
    public static final String CIRCULAR_POINTS = "";
    public static final String CIRCULAR_POINTS_RGB = "";
    public static final String CIRCULAR_RGB = "";
    public static final String SPIRAL_POINTS = "";
    public static final String RGB_GRID = "";
    public static final String CYM_GRID = "";
    public static final String RGB_GRID_MIXED_RESOLUTION = "";
    public static final String STRAIGHT = "";
    public static final String CIRCULAR = "";
    public static final String WAVE = "";
    public static final String WAVE_RGB = "";
    public static final String MIXED_RGB = "";
    public static final String SQUARE = "";
    public static final String CIRCLE = "";
    public static final String DIAMOND = "";
    public static final String STAR = "";
    public static final String RING = "";

    static {
        // Built once at class load, starting at the top tip; angle 0 points up because x adds sin
        // and y subtracts cos.
        STAR_PATH.reset();
        STAR_PATH.moveTo(0.5f, 0);
        double a = 0;
        double r = SHORT_RATIO * 0.5f;
        // Each pass adds an inner vertex at radius r and then an outer tip at radius 0.5, 36
        // degrees apart; pass 0 puts the inner vertex at 36 degrees and the tip at 72, and five
        // passes make one full turn.
        for (int i = 0; i < 10; i++) {
            a = (float) ((i * 2 + 1) * Math.PI / 5.0);
            STAR_PATH.lineTo((float) (0.5 + Math.sin(a) * r), (float) (0.5 - Math.cos(a) * r));
            a = (float) ((i * 2 + 2) * Math.PI / 5.0);
            STAR_PATH.lineTo((float) (0.5 + Math.sin(a) * 0.5), (float) (0.5 - Math.cos(a) * 0.5));
        }
        STAR_PATH.lineTo(0.5f, 1);
        // centred on the origin, as the oval is, so that it is drawn around the dot's centre
        STAR_PATH.offset(-0.5f, -0.5f);
    }

    /**
     * Arguments come later, through setArg in create or through copyChildren in copy.
     */
    public Halftone() {

    }

    /**
     * Convenience overload that passes a fixed default layout name.
     */
    public static Filter create(Filter input) {
        return create(input, StringDecoder2.decode(""));
    }

    /**
     * Builds a Halftone with its input wired in and every other argument seeded with a default;
     * most of these literals, such as Color.BLACK, Color.WHITE, 0.02 and 10.0, reappear in eval as
     * the fallbacks used when an argument is missing.
     */
    public static Filter create(Filter input, String halfToneLayout) {
        Halftone res = new Halftone();

        res.setArg(StringDecoder2.decode(""), input);
        res.setArg(StringDecoder2.decode(""), halfToneLayout);
        res.setArg(StringDecoder2.decode(""), Color.BLACK);
        res.setArg(StringDecoder2.decode(""), Color.WHITE);
        res.setArg(StringDecoder2.decode(""), 0.0f);
        res.setArg(StringDecoder2.decode(""), 10.0f);
        res.setArg(StringDecoder2.decode(""), 0.02f);
        res.setArg(StringDecoder2.decode(""), 1.0f);
        res.setArg(StringDecoder2.decode(""), 2.0f);
        // One key is decoded once and set twice with 50, so that argument ends at 50 either way.
        String key = StringDecoder2.decode("");
        res.setArg(key, 50);
        res.setArg(key, 50);
        return res;
    }

    /**
     * Reads the arguments with fallbacks, computes the sizes, draws the background and then the
     * marks, logs timings and returns a new bitmap; the source is only read, by getPixels and
     * drawBitmap, and never drawn into.
     */
    @Override
    public Bitmap eval(Task task, Bitmap source, float frameTime, float frameDuration, HashMap<String, Value> evalArgs, String id, EvalContext context) throws EvalException {
        // A fresh Helper per call keeps sizes, canvas and paint from one evaluation out of the
        // next.
        Helper helper = new Helper();

        helper.source = source;
        helper.paint = new Paint();

        helper.evalContext = context;

        // Fallbacks apply when an argument is absent: black background, white foreground and 50
        // lines.
        helper.backgroundColor = getInt(StringDecoder2.decode(""), evalArgs, Color.BLACK);
        helper.foregroundColor = getInt(StringDecoder2.decode(""), evalArgs, Color.WHITE);
        helper.lineCount = getInt(StringDecoder2.decode(""), evalArgs, 50);
        helper.halfToneLayout = getString(StringDecoder2.decode(""), evalArgs, StringDecoder2.decode(""));
        // Smoothing arrives as a float and is rounded to a sample radius: 2.4 gives 2, so the
        // smoothing loops take 2 × 2 + 1 = 5 samples per point.
        helper.smoothing = Math.round(1.0f * getFloat(StringDecoder2.decode(""), evalArgs, 0.0f));
        // The angle argument is taken as radians, negated and turned into degrees for the paths:
        // 0.5236, about pi / 6, becomes about -30.
        helper.angle = -getFloat(StringDecoder2.decode(""), evalArgs, 0.0f) * 180.0f / (float) Math.PI;
        helper.waveAmplitude = getFloat(StringDecoder2.decode(""), evalArgs, 0.02f);
        helper.waveFrequency = getFloat(StringDecoder2.decode(""), evalArgs, 10.0f);
        helper.widening = getFloat(StringDecoder2.decode(""), evalArgs, 1.0f);
        helper.halfTonePointStyle = getString(StringDecoder2.decode(""), evalArgs, StringDecoder2.decode(""));


        // Width and height are cached before initDimensions, which derives the tile sizes and the
        // output size from them.
        helper.sourceWidth = source.getWidth();
        helper.sourceHeight = source.getHeight();

        helper.task = task;

        long startTime = System.currentTimeMillis();

        // Must run before the bitmap is created, because it sets destinationWidth and
        // destinationHeight.
        initDimensions(helper);

        // ARGB_8888 keeps 8 bits per colour channel plus alpha, so a translucent background colour
        // survives in the result.
        helper.destination = Bitmap.createBitmap(helper.destinationWidth, helper.destinationHeight, Bitmap.Config.ARGB_8888);
        helper.canvas = new Canvas(helper.destination);

        // The background goes down first so that the marks and the blended passes land on top of
        // it.
        fillBackground(helper);
        long midTime = System.currentTimeMillis();

        drawTiles(helper);

        long endTime = System.currentTimeMillis();

        // Three debug lines in milliseconds: start to end, start to the end of the background, and
        // end of the background to end.
        Log.d(TAG, StringDecoder2.decode("") + (endTime - startTime) + "");
        Log.d(TAG, StringDecoder2.decode("") + (midTime - startTime) + "");
        Log.d(TAG, StringDecoder2.decode("") + (endTime - midTime) + "");

        return helper.destination;
    }


    /**
     * When the background colour is not fully opaque, the source is first stretched over the whole
     * canvas so it shows through; an opaque background would cover it completely, so that draw is
     * skipped. The background rectangle then uses helper.paint, whose default transfer mode blends
     * it over what is already there.
     */
    public void fillBackground(Helper helper) {
        if (Color.alpha(helper.backgroundColor) != 255) {
            helper.canvas.drawBitmap(helper.source, new Rect(0, 0, helper.sourceWidth, helper.sourceHeight), new RectF(0, 0, helper.destinationWidth, helper.destinationHeight), null);
        }
        helper.paint.setColor(helper.backgroundColor);
        helper.canvas.drawRect(0, 0, helper.canvas.getWidth(), helper.canvas.getHeight(), helper.paint);
    }

    /**
     * Source tiles are square; only the height is read later, as the base of the smoothing step.
     */
    public void setSquareTileDimensions(Helper helper, float height) {
        helper.sourceTileHeight = height;
        helper.sourceTileWidth = height;
    }

    /**
     * With no size limit (zero or negative) the output matches the source; otherwise the aspect
     * ratio, e.g. 1000 / 800 = 1.25, is handed to Bitmaps.getDimensions together with the limit.
     * The args map is not read here, so initDimensions passes null.
     */
    @Override
    public Dimensions getOutputSize(int sourceWidth, int sourceHeight, int maxBitmapSize, HashMap<String, PreValue> args) {
        if (maxBitmapSize <= 0) {
            return new Dimensions(sourceWidth, sourceHeight);
        } else {
            return Bitmaps.getDimensions(((float) sourceWidth) / sourceHeight, maxBitmapSize);
        }
    }

    /**
     * Derives the tile sizes from lineCount: the source tile from the longer source side, the
     * destination tile from the output width. A 1000 × 800 source with 50 lines and no size limit
     * gives 20 source pixels and 20.0 destination pixels per tile.
     */
    public void initDimensions(Helper helper) {
        // Tile size in source pixels, used as the sampling step for smoothing
        float kSTS = Math.max(helper.sourceWidth, helper.sourceHeight) / helper.lineCount;
        // Both operands of the division above are ints, so the remainder is dropped before the
        // float store: 1010 / 50 gives 20, not 20.2.
        setSquareTileDimensions(helper, kSTS);

        // Tile size in destination pixels
        Dimensions outputDimensions = getOutputSize(helper.sourceWidth, helper.sourceHeight, helper.evalContext.maxBitmapSize, null);

        // The output size comes from the context's maxBitmapSize, so the destination can be
        // smaller or larger than the source.
        helper.destinationWidth = outputDimensions.width;
        helper.destinationHeight = outputDimensions.height;

        // Destination tiles are square and sized from the width alone: a 600 px wide output with
        // 50 lines gives 12.0 px tiles, whatever the height. The Min values equal the normal ones.
        float kDTSx = helper.destinationWidth * 1.0f / helper.lineCount;
        float kDTSy = kDTSx;
        helper.destinationTileWidth = kDTSx;
        helper.destinationTileHeight = kDTSy;
        helper.destinationMinTileWidth = kDTSx;
        helper.destinationMinTileHeight = kDTSy;

        // This is integer division as well: a 1500 px output over a 1000 px source gives 1, not
        // 1.5. The Y scale copies X, so scaling stays uniform.
        helper.scalingX = helper.destinationWidth / helper.sourceWidth;
        helper.scalingY = helper.scalingX;

        // The minimum source tile is the destination tile mapped back through that scale, e.g.
        // 20.0 / 2 = 10.0.
        helper.sourceMinTileWidth = helper.destinationMinTileWidth / helper.scalingX;
        helper.sourceMinTileHeight = helper.destinationMinTileHeight / helper.scalingY;
    }


    /**
     * Dispatches on the layout name. Single-pass layouts draw foreground-coloured bands or dots;
     * multi-pass layouts set a blend mode and draw one pass per colour, and each pass measures
     * brightness through its own overlay colour. All passes share one Paint, so colour, blend
     * mode, style and stroke width set by a case or by drawPointPath carry into later passes of
     * the same call.
     */
    public void drawTiles(Helper helper) {
        // Read all source pixels once
        int[] tempSource = new int[helper.sourceWidth * helper.sourceHeight];
        // getPixels fills a row-major array with stride sourceWidth, so pixel (x, y) sits at x + y
        // × sourceWidth, the indexing every draw method uses.
        helper.source.getPixels(tempSource, 0, helper.sourceWidth, 0, 0, helper.sourceWidth, helper.sourceHeight);

        // A separate Paint from helper.paint: an anti-aliased fill in the foreground colour, which
        // the single-pass cases use as is.
        Paint paint = new Paint();
        paint.setColor(helper.foregroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.5f);
        paint.setAntiAlias(true);
        String halfToneLayout = helper.halfToneLayout;
        // Map the layout name to a layout index; unknown names give -1
        int layoutIndex = 1;
        // The hashCode switch narrows the candidates, and the equals call confirms an exact,
        // case-sensitive match; a hash hit with different text also gives -1.
        switch (halfToneLayout.hashCode()) {
            case -1724867846:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 0 : -1;
                break;
            case -715458913:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 2 : -1;
                break;
            case -526869943:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 3 : -1;
                break;
            case 2407:
                layoutIndex = halfToneLayout.equals("") ? 6 : -1;
                break;
            case 2409:
                layoutIndex = halfToneLayout.equals("") ? 7 : -1;
                break;
            case 2410:
                layoutIndex = halfToneLayout.equals("") ? 15 : -1;
                break;
            case 2196294:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 8 : -1;
                break;
            case 2657017:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 1 : -1;
                break;
            case 459591153:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 10 : -1;
                break;
            case 481999854:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 12 : -1;
                break;
            case 735902477:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 5 : -1;
                break;
            case 864805207:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 14 : -1;
                break;
            case 1387582055:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 4 : -1;
                break;
            case 1426450673:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 13 : -1;
                break;
            case 1708029571:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 9 : -1;
                break;
            case 1744233368:
                layoutIndex = halfToneLayout.equals(StringDecoder2.decode("")) ? 11 : -1;
                break;
            default:
                layoutIndex = -1;
                break;
        }
        // Three-pass layouts give each pass a third of the progress range: pass k reports k / 3 +
        // progress / 3, so the three passes together run from 0 to 1.
        float paralelIterationProgressCoefficient = 1.0f / 3;
        switch (layoutIndex) {
            case 0:
                // Straight bands in the foreground colour at helper.angle, with brightness taken
                // as the plain channel mean.
                drawLinePath(helper, tempSource, paint, new StraightPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle));
                break;
            case 1:
                // Wave bands in the foreground colour, using the wave amplitude and frequency from
                // the arguments.
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle, helper.waveAmplitude, helper.waveFrequency));
                break;
            case 2:
                paint.setStrokeWidth(2.0f);
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening));
                break;
            case 3:
                // ADD sums each pass into the canvas channel by channel, so where the red, green
                // and blue bands overlap the result tends toward white.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                // Color.RED as overlay weights only the red channel: weights (1, 0, 0) give
                // brightness red / 255, e.g. 204 gives 0.8.
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening), Color.RED, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                // The passes differ in geometry and in angle, with offsets of 29 and 74 degrees,
                // so their bands cross rather than coincide.
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 29, helper.waveAmplitude, helper.waveFrequency), Color.GREEN, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawLinePath(helper, tempSource, paint, new StraightPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 74), Color.BLUE, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 4:
                // The same additive RGB scheme with three wave passes at the base angle and at +29
                // and +74 degrees.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle, helper.waveAmplitude, helper.waveFrequency), Color.RED, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 29, helper.waveAmplitude, helper.waveFrequency), Color.GREEN, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 74, helper.waveAmplitude, helper.waveFrequency), Color.BLUE, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 5:
                // Three circular passes with different centres, at (0.5, 0.33), (0.33, 0.66) and
                // (0.66, 0.66) of width and height, so the three ring systems interleave.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                paint.setColor(Color.RED);
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.5f, 0.33f), Color.RED, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.33f, 0.66f), Color.GREEN, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.66f, 0.66f), Color.BLUE, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 6:
                // Half-strength secondary colours: each overlay weights two channels by 127 / 255,
                // so a pass's brightness is the mean of those two channels, e.g. red 200 and blue
                // 100 give (200 + 100) / 510 ≈ 0.59. Added together, the three passes reach 254
                // per channel where all of them overlap.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.rgb(127, 0, 127));
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle, helper.waveAmplitude, helper.waveFrequency), Color.rgb(127, 0, 127), paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.rgb(127, 127, 0));
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 29, helper.waveAmplitude, helper.waveFrequency), Color.rgb(127, 127, 0), paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.rgb(0, 127, 127));
                drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.angle + 74, helper.waveAmplitude, helper.waveFrequency), Color.rgb(0, 127, 127), paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 7:
                // Five passes, each with a fifth of the progress range.
                paralelIterationProgressCoefficient = 1.0f / 5;
                float angleOffset = 72;
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                // Each pass adds rgb(51, 51, 51), so five overlapping passes reach 255; the WHITE
                // overlay makes brightness the plain channel mean.
                paint.setColor(Color.rgb(51, 51, 51));
                for (float currentProgress = 0; currentProgress < 5; currentProgress++) {
                    // Pass k (0 to 4) uses tiles k + 1 times taller, an angle k × 72 degrees
                    // further round and an amplitude divided by k + 1; pass 2, for example, has
                    // triple-height lines at 144 degrees plus the base angle.
                    drawLinePath(helper, tempSource, paint, new WavePath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight * (currentProgress + 1), currentProgress * angleOffset + helper.angle, helper.waveAmplitude / (currentProgress + 1), helper.waveFrequency), Color.WHITE, paralelIterationProgressCoefficient, currentProgress * paralelIterationProgressCoefficient);
                }
                break;
            case 8:
                // Dots on a square grid, one per destination tile, rotated by helper.angle.
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle));
                break;
            case 9:
                // Dots on concentric rings around the output centre, spaced by the widening
                // factor.
                drawPointPath(helper, tempSource, paint, new CircularPointPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening));
                break;
            case 10:
                // Dots along one continuous spiral from the output centre.
                drawPointPath(helper, tempSource, paint, new SpiralPointPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening));
                break;
            case 11:
                // Additive RGB dot screens: the same grid at three angles, each dot sized by one
                // channel.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle), Color.RED, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle + 29), Color.GREEN, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle + 74), Color.BLUE, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 12:
                // MULTIPLY with yellow, magenta and cyan dots, each sized by the inverse of its
                // complementary channel (blue, green, red) because invert is true: a blue value of
                // 51 gives brightness 0.2, inverted to 0.8, so less blue means a bigger yellow
                // dot.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                paint.setColor(Color.rgb(255, 255, 0));
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle), Color.rgb(0, 0, 255), true, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.rgb(255, 0, 255));
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle + 29), Color.rgb(0, 255, 0), true, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.rgb(0, 255, 255));
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle + 74), Color.rgb(255, 0, 0), true, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 13:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                paint.setColor(Color.RED);
                drawPointPath(helper, tempSource, paint, new CircularPointPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.5f, 0.33f), Color.RED, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawPointPath(helper, tempSource, paint, new CircularPointPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.33f, 0.66f), Color.GREEN, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawPointPath(helper, tempSource, paint, new CircularPointPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight, helper.widening, 0.66f, 0.66f), Color.BLUE, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 14:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                // Mixed resolution: red dots on a grid twice the tile size, green on the normal
                // grid and blue on a grid four times the tile size, all at the same angle.
                paint.setColor(Color.RED);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth * 2, helper.destinationTileHeight * 2, helper.angle), Color.RED, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle), Color.GREEN, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth * 4, helper.destinationTileHeight * 4, helper.angle), Color.BLUE, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            case 15:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                // Mixed geometry: a red circular band pass at twice the tile height, a green dot
                // grid, and then a blue inverted dot grid with cells five tiles wide at angle 0.
                paint.setColor(Color.RED);
                drawLinePath(helper, tempSource, paint, new CircularPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileHeight * 2, helper.widening), Color.RED, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 0);
                paint.setColor(Color.GREEN);
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth, helper.destinationTileHeight, helper.angle), Color.GREEN, false, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 1);
                paint.setColor(Color.BLUE);
                // The point style is overwritten on the Helper before the last pass and stays
                // changed for the rest of this eval; the green pass above still used the
                // argument's style.
                helper.halfTonePointStyle = StringDecoder2.decode("");
                drawPointPath(helper, tempSource, paint, new GridPath(helper.destinationWidth, helper.destinationHeight, helper.destinationTileWidth * 5, helper.destinationTileHeight * 5, 0), Color.rgb(0, 0, 255), true, paralelIterationProgressCoefficient, paralelIterationProgressCoefficient * 2);
                break;
            // Unknown layouts draw nothing, so the result is the background fill alone.
            default:
                break;
        }
    }

    /**
     * Half the thickness of a band or half the side of a dot, computed left to right as
     * minLineWidth + (maxLineWidth − minLineWidth) × brightness / 2 × drawHeight. With the Helper
     * defaults 0 and 1, brightness 0.5 and drawHeight 20 give 5, so a mid-grey mark spans half the
     * tile; white gives 10, filling the tile, and black gives 0.
     */
    public final float getHalfHeight(Helper helper, float brightness, float drawHeight) {
        return helper.minLineWidth + (helper.maxLineWidth - helper.minLineWidth) * brightness / 2 * drawHeight;
    }

    /**
     * Walks the path once and turns each point into an upper and a lower edge point, offset along
     * the point's normal (dx, dy) by halfHeight. When a point carries newLine, the points gathered
     * so far, that one included, become one closed polygon (top edge forwards, bottom edge
     * backwards) filled with paint. Brightness is the unweighted mean of red, green and blue.
     */
    public void drawLinePath(Helper helper, int[] tempSource, Paint paint, Path path) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;

        // One Point is reused for every step; the path overwrites its fields on each next call.
        Point currentPoint = new Point(0, 0);
        float currentX;
        float currentY;

        float depth;

        float halfHeight;

        int smoothing = helper.smoothing;
        float sumBrightness;
        int startX, startY;
        int aX, aY;
        int red, blue, green;
        int length;

        // Smoothing step along the point direction: a twentieth of the source tile
        float dX;
        float dY;

        int c;
        ArrayList<PointF> topPath = new ArrayList<>();
        ArrayList<PointF> bottomPath = new ArrayList<>();
        while (path.hasNext()) {
            path.next(currentPoint);

            // Scaling
            currentX = currentPoint.x * helper.sourceHeight / helper.destinationHeight;
            currentY = currentPoint.y * helper.sourceWidth / helper.destinationWidth;

            // drawHeight from the path is the height this point's band may fill, and it scales
            // halfHeight below.
            depth = currentPoint.drawHeight;

            // Without smoothing, one pixel is read. Coordinates are clamped into the image, so
            // points that rotated or enlarged paths place outside the bitmap take the nearest edge
            // pixel instead of failing.
            if (smoothing == 0) {
                if (currentX < 0){
                    startX = 0;
                } else if (currentX >= sourceWidth) {
                    startX = sourceWidth - 1;
                } else {
                    startX = (int) currentX;
                }
                if (currentY < 0){
                    startY = 0;
                } else if (currentY >= sourceHeight) {
                    startY = sourceHeight - 1;
                } else {
                    startY = (int) currentY;
                }
                // No smoothing: use pixel luminosity as-is
                c = tempSource[startX + startY * sourceWidth];
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                // (r + g + b) / 765 gives 0 for black and 1 for white, e.g. (255, 128, 0) gives
                // 383 / 765 ≈ 0.5.
                sumBrightness = (red + green + blue) / (255.0f * 3);

            } else {
                // Smooth: sample points along the offset direction
                sumBrightness = 0.0f;
                length = 0;

                // Samples run along the band's normal in steps of sourceTileHeight / 20: with a 20
                // px source tile and smoothing 2, the steps are 1 px at offsets −2 to 2, five
                // samples averaged.
                dX = helper.sourceTileHeight * currentPoint.dx / 20;
                dY = helper.sourceTileHeight * currentPoint.dy / 20;

                for (int i = -smoothing; i <= smoothing; i++) {
                    // Each sample is truncated and then clamped, so every index stays inside the
                    // pixel array even where currentX or currentY lies outside it.
                    aX = (int) (currentX + dX * i);
                    aY = (int) (currentY + dY * i);
                    if (aX < 0){
                        aX = 0;
                    } else if (aX >= sourceWidth) {
                        aX = sourceWidth - 1;
                    }
                    if (aY < 0){
                        aY = 0;
                    } else if (aY >= sourceHeight) {
                        aY = sourceHeight - 1;
                    }

                    c = tempSource[aX + aY * sourceWidth];
                    red = Color.red(c);
                    green = Color.green(c);
                    blue = Color.blue(c);
                    sumBrightness += red + green + blue;
                    length++;
                }
                // For positive smoothing the loop has run 2 × smoothing + 1 times, so the divisor
                // is 765 times that count.
                if (length >= 0) {
                    sumBrightness /= (765 * length);
                }
            }
            halfHeight = getHalfHeight(helper, sumBrightness, depth);
            // The edge offsets follow the normal, so the band is 2 × halfHeight thick across the
            // line; halfHeight 5 with normal (0, 1) puts the top at y − 5 and the bottom at y + 5.
            float dx = halfHeight * currentPoint.dx;
            float dy = halfHeight * currentPoint.dy;
            topPath.add(new PointF(currentPoint.x - dx, currentPoint.y - dy));
            bottomPath.add(new PointF(currentPoint.x + dx, currentPoint.y + dy));

            // newLine marks the last point of a line. Lines with fewer than two points are
            // dropped, and both lists are cleared either way so the next line starts fresh.
            if (currentPoint.newLine) {
                int pointCount = topPath.size();
                if (pointCount >= 2) {
                    // A new Path per line; the explicit lineTo back to the first point and close()
                    // seal the outline before it is filled.
                    android.graphics.Path polyCurve = new android.graphics.Path();
                    PointF p = null;
                    PointF firstPoint = topPath.get(0);
                    polyCurve.moveTo(firstPoint.x, firstPoint.y);
                    for (int j = 1; j < pointCount; j++) {
                        p = topPath.get(j);
                        polyCurve.lineTo(p.x, p.y);
                    }
                    for (int j = pointCount - 1; j >= 0; j--) {
                        p = bottomPath.get(j);
                        polyCurve.lineTo(p.x, p.y);
                    }
                    polyCurve.lineTo(firstPoint.x, firstPoint.y);
                    polyCurve.close();
                    helper.canvas.drawPath(polyCurve, paint);
                }
                topPath.clear();
                bottomPath.clear();
            }

            // Paths report a fraction only at line boundaries and −1 elsewhere, and negative
            // values are skipped. The filter's hashCode identifies it to the task.
            float progress = path.getProgress();
            if (progress >= 0 && helper.task != null)
                helper.task.reportProgress(Integer.toString(hashCode()), progress);
        }
    }

    /**
     * Single-pass coloured overload that reports over the full progress range, starting at 0.
     */
    public void drawLinePath(Helper helper, int[] tempSource, Paint paint, Path path, int overlayColor) {
        drawLinePath(helper, tempSource, paint, path, overlayColor, 1.0f, 0.0f);
    }

    /**
     * The same band drawing as the four-argument version, but brightness weights each channel by
     * the overlay colour, and progress is mapped into the slice from iterationProgress to
     * iterationProgress plus the coefficient.
     */
    public void drawLinePath(Helper helper, int[] tempSource, Paint paint, Path path, int overlayColor, float paralelIterationProgressCoefficient, float iterationProgress) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;
        Point currentPoint = new Point(0, 0);
        float currentX;
        float currentY;

        float depth;

        // Channel weights in 0..1; Color.GREEN gives (0, 1, 0).
        float overlayRed = Color.red(overlayColor) / 255.0f;
        float overlayGreen = Color.green(overlayColor) / 255.0f;
        float overlayBlue = Color.blue(overlayColor) / 255.0f;


        float halfHeight;

        int smoothing = helper.smoothing;

        float sumBrightness;

        int startX, startY;
        int aX, aY;
        int red, blue, green;
        int length;

        // Smoothing step along the point direction: a twentieth of the source tile
        float dX;
        float dY;

        int c;
        ArrayList<PointF> topPath = new ArrayList<>();
        ArrayList<PointF> bottomPath = new ArrayList<>();
        while (path.hasNext()) {
            path.next(currentPoint);

            // Scaling
            currentX = currentPoint.x * helper.sourceHeight / helper.destinationHeight;
            currentY = currentPoint.y * helper.sourceWidth / helper.destinationWidth;

            depth = currentPoint.drawHeight;

            if (smoothing == 0) {
                if (currentX < 0){
                    startX = 0;
                } else if (currentX >= sourceWidth) {
                    startX = sourceWidth - 1;
                } else {
                    startX = (int) currentX;
                }
                if (currentY < 0){
                    startY = 0;
                } else if (currentY >= sourceHeight) {
                    startY = sourceHeight - 1;
                } else {
                    startY = (int) currentY;
                }
                // No smoothing: use pixel luminosity as-is
                c = tempSource[startX + startY * sourceWidth];
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                // A weighted mean normalised by the weight sum: overlay rgb(127, 0, 127) and pixel
                // (200, 50, 100) give (200 + 100) / 510 ≈ 0.59, and a WHITE overlay gives the
                // plain mean.
                sumBrightness = (red * overlayRed + green * overlayGreen + blue * overlayBlue) / ((overlayRed + overlayGreen + overlayBlue) * 765 / 3);

            } else {
                // Smooth: sample points along the offset direction
                sumBrightness = 0.0f;
                length = 0;

                dX = helper.sourceTileHeight * currentPoint.dx / 20;
                dY = helper.sourceTileHeight * currentPoint.dy / 20;

                for (int i = -smoothing; i <= smoothing; i++) {
                    aX = (int) (currentX + dX * i);
                    aY = (int) (currentY + dY * i);
                    if (aX < 0){
                        aX = 0;
                    } else if (aX >= sourceWidth) {
                        aX = sourceWidth - 1;
                    }
                    if (aY < 0){
                        aY = 0;
                    } else if (aY >= sourceHeight) {
                        aY = sourceHeight - 1;
                    }

                    c = tempSource[aX + aY * sourceWidth];
                    red = Color.red(c);
                    green = Color.green(c);
                    blue = Color.blue(c);
                    sumBrightness += red * overlayRed + green * overlayGreen + blue * overlayBlue;
                    length++;
                }
                if (length >= 0) {
                    // The same weighted normalisation, multiplied by the sample count.
                    sumBrightness /= ((overlayRed + overlayGreen + overlayBlue) * 765 / 3 * length);
                }
            }
            halfHeight = getHalfHeight(helper, sumBrightness, depth);
            float dx = halfHeight * currentPoint.dx;
            float dy = halfHeight * currentPoint.dy;
            topPath.add(new PointF(currentPoint.x - dx, currentPoint.y - dy));
            bottomPath.add(new PointF(currentPoint.x + dx, currentPoint.y + dy));

            if (currentPoint.newLine) {
                int pointCount = topPath.size();
                if (pointCount >= 2) {
                    android.graphics.Path polyCurve = new android.graphics.Path();
                    PointF p = null;
                    PointF firstPoint = topPath.get(0);
                    polyCurve.moveTo(firstPoint.x, firstPoint.y);
                    for (int j = 1; j < pointCount; j++) {
                        p = topPath.get(j);
                        polyCurve.lineTo(p.x, p.y);
                    }
                    for (int j = pointCount - 1; j >= 0; j--) {
                        p = bottomPath.get(j);
                        polyCurve.lineTo(p.x, p.y);
                    }
                    polyCurve.lineTo(firstPoint.x, firstPoint.y);
                    polyCurve.close();
                    helper.canvas.drawPath(polyCurve, paint);
                }
                topPath.clear();
                bottomPath.clear();
            }

            float progress = path.getProgress();
            // Progress is placed inside this pass's slice: with coefficient 1/3, offset 1/3 and
            // path progress 0.5, the task sees 1/3 + 0.5 / 3 = 0.5.
            if (progress >= 0 && helper.task != null)
                helper.task.reportProgress(Integer.toString(hashCode()), iterationProgress + progress * paralelIterationProgressCoefficient);
        }
    }

    /**
     * Draws one mark per path point instead of joined bands, centred on the point with half-size
     * halfHeight; newLine is not read. Sampling and brightness match the unweighted form in
     * drawLinePath. helper.halfTonePointStyle picks the shape, and an unmatched style draws
     * nothing for that point.
     */
    public void drawPointPath(Helper helper, int[] tempSource, Paint paint, Path path) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;


        Point currentPoint = new Point(0, 0);
        float currentX;
        float currentY;

        float depth;

        RectF rect = new RectF();
        float halfHeight;

        int smoothing = helper.smoothing;

        float sumBrightness;

        int startX, startY;
        int aX, aY;
        int red, blue, green;
        int length;

        // Smoothing step along the point direction: a twentieth of the source tile
        float dX;
        float dY;

        int c;
        // An oval of diameter 0.75 around the origin; once the canvas is scaled by 2 × halfHeight
        // it spans 1.5 × halfHeight, inside the mark's square.
        RectF oval =  new RectF(-0.375f, -0.375f, 0.375f, 0.375f);
        String halfTonePointStyle = helper.halfTonePointStyle;
        String strokeStyle = StringDecoder2.decode("");
        // When select returns the very same string object as strokeStyle, the paint switches to
        // outline drawing with width 0.4. The change is never undone, so later passes in drawTiles
        // that use this paint stay stroked.
        if (StringDecoder2.select(halfTonePointStyle, strokeStyle) == strokeStyle) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.4f);
        }


        while (path.hasNext()) {
            path.next(currentPoint);

            // Scaling
            currentX = currentPoint.x * helper.sourceHeight / helper.destinationHeight;
            currentY = currentPoint.y * helper.sourceWidth / helper.destinationWidth;

            depth = currentPoint.drawHeight;

            if (smoothing == 0) {
                if (currentX < 0){
                    startX = 0;
                } else if (currentX >= sourceWidth) {
                    startX = sourceWidth - 1;
                } else {
                    startX = (int) currentX;
                }
                if (currentY < 0){
                    startY = 0;
                } else if (currentY >= sourceHeight) {
                    startY = sourceHeight - 1;
                } else {
                    startY = (int) currentY;
                }
                // No smoothing: use pixel luminosity as-is
                c = tempSource[startX + startY * sourceWidth];
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                sumBrightness = (red + green + blue) / 765F;

            } else {
                // Smooth: sample points along the offset direction
                sumBrightness = 0.0f;
                length = 0;

                dX = currentPoint.dx * helper.sourceTileHeight / 20;
                dY = currentPoint.dy * helper.sourceTileHeight / 20;
                for (int i = -smoothing; i <= smoothing; i++) {
                    aX = (int) (currentX + dX * i);
                    aY = (int) (currentY + dY * i);
                    if (aX < 0){
                        aX = 0;
                    } else if (aX >= sourceWidth) {
                        aX = sourceWidth - 1;
                    }
                    if (aY < 0){
                        aY = 0;
                    } else if (aY >= sourceHeight) {
                        aY = sourceHeight - 1;
                    }

                    c = tempSource[aX + aY * sourceWidth];
                    red = Color.red(c);
                    green = Color.green(c);
                    blue = Color.blue(c);
                    sumBrightness += red + green + blue;
                    length++;
                }
                if (length >= 0) {
                    sumBrightness /= (765 * length);
                }
            }
            halfHeight = getHalfHeight(helper, sumBrightness, depth);
            // The mark's square is 2 × halfHeight on a side and centred on the point; the oval and
            // star cases use only its centre.
            rect.left = currentPoint.x - halfHeight;
            rect.top = currentPoint.y - halfHeight;
            rect.right = currentPoint.x + halfHeight;
            rect.bottom = currentPoint.y + halfHeight;

            String pointStyle = helper.halfTonePointStyle;
            int styleIndex;
            // The same hashCode-then-equals lookup as the layout switch, repeated for every point.
            switch (pointStyle.hashCode()) {
                case -1921929932:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 2 : -1;
                    break;
                case -1841345251:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 1 : -1;
                    break;
                case 2515504:
                    styleIndex = pointStyle.equals(strokeStyle) ? 3 : -1;
                    break;
                case 2555474:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 4 : -1;
                    break;
                case 1988079824:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 0 : -1;
                    break;
                default:
                    styleIndex = -1;
                    break;
            }

            switch (styleIndex) {
                case 0:
                    // A full 360-degree arc without the centre is the whole oval inscribed in
                    // rect, filled or outlined according to the paint style.
                    helper.canvas.drawArc(rect, 0, 360, false, paint);
                    break;
                case 1:
                    helper.canvas.drawRect(rect, paint);
                    break;
                case 2:
                    // save and restore bracket each transform, so the canvas matrix returns to its
                    // previous state before the next point.
                    helper.canvas.save();
                    // Move to the center of the square
                    helper.canvas.translate(rect.centerX(), rect.centerY());

                    // Rotate 45 degrees
                    helper.canvas.rotate(45);

                    // Move back
                    helper.canvas.translate(-rect.centerX(), -rect.centerY());

                    // The same square drawn under a 45-degree turn about its centre is a diamond
                    // whose corners reach halfHeight × √2 from the point.
                    helper.canvas.drawRect(rect, paint);
                    helper.canvas.restore();

                    break;
                case 3:
                    helper.canvas.save();
                    // Move to the center of the rect
                    helper.canvas.translate(rect.centerX(), rect.centerY());
                    // Scale the unit oval to fit in the rect
                    helper.canvas.scale(2 * halfHeight, 2 * halfHeight);
                    // Scaling also scales the 0.4 stroke width, so an outlined oval is 0.8 ×
                    // halfHeight thick, e.g. 4 px for halfHeight 5.
                    helper.canvas.drawArc(oval, 0, 360, false, paint);
                    helper.canvas.restore();
                    break;
                case 4:
                    helper.canvas.save();
                    // Move path to the center of the rect
                    helper.canvas.translate(rect.centerX(), rect.centerY());
                    // Scale the path to fit in the rect
                    helper.canvas.scale(2 * halfHeight, 2 * halfHeight);
                    // STAR_PATH spans a unit box centred on the origin, so scaling by 2 ×
                    // halfHeight makes its outer tips reach the edges of the mark's square.
                    helper.canvas.drawPath(STAR_PATH, paint);
                    helper.canvas.restore();
                    break;
                default:
                    break;
            }



            float progress = path.getProgress();
            if (progress >= 0 && helper.task != null)
                helper.task.reportProgress(Integer.toString(hashCode()), progress);
        }
    }

    /**
     * Single-pass overload that reports over the full progress range.
     */
    public void drawPointPath(Helper helper, int[] tempSource, Paint paint, Path path, int overlayColor, boolean invert) {
        drawPointPath(helper, tempSource, paint, path, overlayColor, invert, 1.0f, 0.0f);
    }

    /**
     * Weighted, optionally inverted variant of drawPointPath, used by the multi-pass dot layouts.
     */
    public void drawPointPath(Helper helper, int[] tempSource, Paint paint, Path path, int overlayColor, boolean invert, float paralelIterationProgressCoefficient, float iterationProgress) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;
        Point currentPoint = new Point(0, 0);
        float currentX;
        float currentY;

        float depth;

        float overlayRed = Color.red(overlayColor) / 255.0f;
        float overlayGreen = Color.green(overlayColor) / 255.0f;
        float overlayBlue = Color.blue(overlayColor) / 255.0f;

        RectF rect = new RectF();
        float halfHeight;

        int smoothing = helper.smoothing;

        float sumBrightness;

        int startX, startY;
        int aX, aY;
        int red, blue, green;
        int length;

        // Smoothing step along the point direction: a twentieth of the source tile
        float dX;
        float dY;

        int c;
        RectF oval =  new RectF(-0.375f, -0.375f, 0.375f, 0.375f);

        String halfTonePointStyle = helper.halfTonePointStyle;
        String strokeStyle = StringDecoder2.decode("");
        if (StringDecoder2.select(halfTonePointStyle, strokeStyle) == strokeStyle) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.4f);
        }

        while (path.hasNext()) {
            path.next(currentPoint);

            // Scaling
            currentX = currentPoint.x * helper.sourceHeight / helper.destinationHeight;
            currentY = currentPoint.y * helper.sourceWidth / helper.destinationWidth;

            depth = currentPoint.drawHeight;

            if (smoothing == 0) {
                if (currentX < 0){
                    startX = 0;
                } else if (currentX >= sourceWidth) {
                    startX = sourceWidth - 1;
                } else {
                    startX = (int) currentX;
                }
                if (currentY < 0){
                    startY = 0;
                } else if (currentY >= sourceHeight) {
                    startY = sourceHeight - 1;
                } else {
                    startY = (int) currentY;
                }
                // No smoothing: use pixel luminosity as-is
                c = tempSource[startX + startY * sourceWidth];
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                sumBrightness = (red * overlayRed + green * overlayGreen + blue * overlayBlue) / ((overlayRed + overlayGreen + overlayBlue) * 765 / 3);

            } else {
                // Smooth: sample points along the offset direction
                sumBrightness = 0.0f;
                length = 0;

                dX = currentPoint.dx * helper.sourceTileHeight / 20;
                dY = currentPoint.dy * helper.sourceTileHeight / 20;
                for (int i = -smoothing; i <= smoothing; i++) {
                    aX = (int) (currentX + dX * i);
                    aY = (int) (currentY + dY * i);
                    if (aX < 0){
                        aX = 0;
                    } else if (aX >= sourceWidth) {
                        aX = sourceWidth - 1;
                    }
                    if (aY < 0){
                        aY = 0;
                    } else if (aY >= sourceHeight) {
                        aY = sourceHeight - 1;
                    }

                    c = tempSource[aX + aY * sourceWidth];
                    red = Color.red(c);
                    green = Color.green(c);
                    blue = Color.blue(c);
                    sumBrightness += red * overlayRed + green * overlayGreen + blue * overlayBlue;
                    length++;
                }
                if (length >= 0) {
                    sumBrightness /= ((overlayRed + overlayGreen + overlayBlue) * 765 / 3 * length);
                }
            }
            // invert flips the measured brightness, so 0.2 becomes 0.8 and areas dark in the
            // overlay's channels get large marks; the MULTIPLY layout passes true here.
            if (invert) sumBrightness = 1 - sumBrightness;
            halfHeight = getHalfHeight(helper, sumBrightness, depth);
            rect.left = currentPoint.x - halfHeight;
            rect.top = currentPoint.y - halfHeight;
            rect.right = currentPoint.x + halfHeight;
            rect.bottom = currentPoint.y + halfHeight;

            String pointStyle = helper.halfTonePointStyle;
            int styleIndex;
            switch (pointStyle.hashCode()) {
                case -1921929932:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 2 : -1;
                    break;
                case -1841345251:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 1 : -1;
                    break;
                case 2515504:
                    styleIndex = pointStyle.equals(strokeStyle) ? 3 : -1;
                    break;
                case 2555474:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 4 : -1;
                    break;
                case 1988079824:
                    styleIndex = pointStyle.equals(StringDecoder2.decode("")) ? 0 : -1;
                    break;
                default:
                    styleIndex = -1;
                    break;
            }

            switch (styleIndex) {
                case 0:
                    helper.canvas.drawArc(rect, 0, 360, false, paint);
                    break;
                case 1:
                    helper.canvas.drawRect(rect, paint);
                    break;
                case 2:
                    helper.canvas.save();
                    // Move to the center of the square
                    helper.canvas.translate(rect.centerX(), rect.centerY());

                    // Rotate 45 degrees
                    helper.canvas.rotate(45);

                    // Move back
                    helper.canvas.translate(-rect.centerX(), -rect.centerY());

                    helper.canvas.drawRect(rect, paint);
                    helper.canvas.restore();

                    break;
                case 3:
                    helper.canvas.save();
                    // Move to the center of the rect
                    helper.canvas.translate(rect.centerX(), rect.centerY());
                    // Scale the unit oval to fit in the rect
                    helper.canvas.scale(2 * halfHeight, 2 * halfHeight);
                    helper.canvas.drawArc(oval, 0, 360, false, paint);
                    helper.canvas.restore();
                    break;
                case 4:
                    helper.canvas.save();
                    // Move path to the center of the rect
                    helper.canvas.translate(rect.centerX(), rect.centerY());
                    // Scale the path to fit in the rect
                    helper.canvas.scale(2 * halfHeight, 2 * halfHeight);
                    helper.canvas.drawPath(STAR_PATH, paint);
                    helper.canvas.restore();
                    break;
                default:
                    break;
            }

            // Progress is placed inside this pass's slice, as in the weighted drawLinePath.
            float progress = path.getProgress();
            if (progress >= 0 && helper.task != null)
                helper.task.reportProgress(Integer.toString(hashCode()), iterationProgress + progress * paralelIterationProgressCoefficient);
        }
    }

    /**
     * Draws horizontal bands directly, without a Path: one row per destination tile, a top and a
     * bottom point for each destination pixel column, and each row closed into one filled polygon.
     * Positions outside the source read as colour 0, whose brightness is 0, so the band pinches to
     * nothing there.
     */
    public void drawStraight(Helper helper, int[] tempSource, Paint paint) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;
        int x;
        float y;
        int c;
        int red, blue, green;
        float brightness;

        float halfHeight;

        int offset = 0;
        float currentX;
        float currentY;
        // Rows sit at tile centres: 10, 30, 50 and so on for a 20 px tile.
        float startYOffset = helper.destinationTileHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        // Go through the image line by line
        y = startYOffset;
        while (y < helper.destinationHeight) {
            // Float division, so currentY keeps its fraction until it is truncated for indexing.
            currentY = helper.sourceHeight * y / helper.destinationHeight;
            ArrayList<PointF> topPath = new ArrayList<>();
            ArrayList<PointF> bottomPath = new ArrayList<>();
            for (x = 0; x < helper.destinationWidth; x++) {

                // Here all operands are ints, so the division truncates before the float store:
                // 1000 × 3 / 2000 gives 1.
                currentX = helper.sourceWidth * x / helper.destinationWidth;

                if ((int) currentX < sourceWidth && currentY < sourceHeight && currentX >= 0 && currentY >= 0) {
                    c = tempSource[((int) currentX) + ((int) (currentY)) * sourceWidth];
                } else {
                    c = (0);
                }

                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);

                brightness = ((red + green + blue) / 765.0f);
                // The band height is always the destination tile height.
                halfHeight = getHalfHeight(helper, brightness, helper.destinationTileHeight);
                topPath.add(new PointF(x, y - halfHeight));
                bottomPath.add(new PointF(x, y + halfHeight));
            }
            int pointCount = topPath.size();
            if (pointCount >= 2) {
                android.graphics.Path polyCurve = new android.graphics.Path();
                PointF p = null;
                PointF firstPoint = topPath.get(0);
                polyCurve.moveTo(firstPoint.x, firstPoint.y);
                for (int j = 1; j < pointCount; j++) {
                    p = topPath.get(j);
                    polyCurve.lineTo(p.x, p.y);
                }
                for (int j = pointCount - 1; j >= 0; j--) {
                    p = bottomPath.get(j);
                    polyCurve.lineTo(p.x, p.y);
                }
                // line back to the first point
                polyCurve.lineTo(firstPoint.x, firstPoint.y);
                polyCurve.close();
                helper.canvas.drawPath(polyCurve, paint);
            }
            // offset stays 0, so progress is y / destinationHeight; row y = 50 in a 1000 px tall
            // output reports 0.05.
            float progress = (offset + helper.destinationWidth * y) / (float) (helper.destinationWidth * helper.destinationHeight);
            if (helper.task != null) helper.task.reportProgress(Integer.toString(hashCode()), progress);
            y += helper.destinationTileHeight;
        }
    }
    /**
     * Draws short vertical strokes column by column, one column per destination x, with the paint
     * as passed; each stroke spans 2 × halfHeight around its y. The first step down each column
     * comes from a cosine of x and can be negative, moving the first mark above the half-tile
     * start; later steps are one tile each until y leaves the output.
     */
    public void drawWave(Helper helper, int[] tempSource, Paint paint) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;
        int x;
        float y;
        int c;
        int red, blue, green;
        float brightness;

        float halfHeight;

        float currentX;
        float currentY;
        float drawHeight;

        // Go through the image column by column
        float frequency = 3.0f;
        x = 0;
        while (x < helper.destinationWidth) {

            // Integer division, as in drawStraight.
            currentX = helper.sourceWidth * x / helper.destinationWidth;
            // The first step follows a cosine over the width, later steps are one tile
            drawHeight = (float) (helper.destinationTileHeight * frequency * Math.cos(x * (18.84955592153876 / helper.destinationWidth)));
            y = helper.destinationTileHeight / 2;

            // The loop ends only through the break, once y reaches destinationHeight, which needs
            // a positive destinationTileHeight.
            while (true) {
                y += drawHeight;
                if (!(y < helper.destinationHeight)) {
                    break;
                }
                currentY = helper.sourceHeight * y / helper.destinationHeight;
                // Out-of-range samples, including a negative y from a negative first step, read as
                // 0 and give a zero-length stroke.
                if ((int) currentX < sourceWidth && currentY < sourceHeight && currentX >= 0 && currentY >= 0) {

                    c = tempSource[(int) (currentY) * sourceWidth + (int) currentX];
                } else {
                    c = 0;
                }
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                brightness = ((red + green + blue) / 765.0f);
                halfHeight = getHalfHeight(helper, brightness, helper.destinationTileHeight);
                // A vertical stroke centred on y; its length follows brightness.
                helper.canvas.drawLine(x, y - halfHeight, x, y + halfHeight, paint);
                drawHeight = helper.destinationTileHeight;
            }
            float progress = x / (float) helper.destinationWidth;
            if (helper.task != null) helper.task.reportProgress(Integer.toString(hashCode()), progress);
            x++;
        }
    }
    /**
     * Draws radial strokes along concentric circles around the output centre. Circle radii start
     * at half a tile and grow by one tile up to half the diagonal, and along each circle a stroke
     * is placed every 1 / radius radians, about one pixel of arc. Each stroke points away from the
     * centre and is 2 × halfHeight long.
     */
    public void drawCircular(Helper helper, int[] tempSource, Paint paint) {
        int sourceWidth = helper.sourceWidth;
        int sourceHeight = helper.sourceHeight;
        float y;
        int c;
        int red, blue, green;
        float brightness;

        float halfHeight;

        float currentX;
        float currentY;

        float centerX;
        float centerY;
        float arcAngle = 0;
        float arcLength = 0;
        float arcX;
        float arcY;

        float drawX;
        float drawY;

        float circleProgress;
        // Go through the image circle by circle
        float maxR = (float) Math.sqrt(helper.destinationHeight * helper.destinationHeight + helper.destinationWidth * helper.destinationWidth) / 2;
        y = helper.destinationTileHeight / 2;
        // Example: radius 10 gives a 0.1 radian step, about 63 strokes per circle; the radius-0
        // guard takes a single sample.
        while (y < maxR) {
            // Angle step for the current radius
            arcLength = y == 0 ? (float) (2 * Math.PI) : 1 / y;
            arcAngle = 0;
            while (arcAngle < (2 * Math.PI)) {
                // Coordinates of a point in the circle
                arcX = (float) Math.cos(arcAngle);
                arcY = (float) Math.sin(arcAngle);
                // destinationWidth / 2 is integer division, so an odd width such as 1001 centres
                // at 500.
                centerX = helper.destinationWidth / 2;
                centerY = helper.destinationHeight / 2;
                // The point in the image
                drawX = centerX + (arcX * y);
                drawY = centerY + (arcY * y);
                currentX = helper.sourceWidth * drawX / helper.destinationWidth;
                currentY = helper.sourceHeight * drawY / helper.destinationHeight;
                if (currentX < sourceWidth && currentY < sourceHeight && currentX >= 0 && currentY >= 0) {
                    c = tempSource[((int) currentX) + ((int) currentY) * sourceWidth];
                } else {
                    c = 0;
                }
                red = Color.red(c);
                green = Color.green(c);
                blue = Color.blue(c);
                brightness = ((red + green + blue) / 765.0f);
                halfHeight = getHalfHeight(helper, brightness, helper.destinationTileHeight);
                // The stroke runs along the radius (arcX, arcY), halfHeight to either side of the
                // sample point.
                helper.canvas.drawLine(drawX - arcX * halfHeight, drawY - arcY * halfHeight, drawX + arcX * halfHeight, drawY + arcY * halfHeight, paint);

                // Next point (angle) in the circle
                arcAngle += arcLength;
            }

            // Progress is the current radius over half the diagonal.
            circleProgress = y / maxR;
            if (helper.task != null) helper.task.reportProgress(Integer.toString(hashCode()), circleProgress);
            y += helper.destinationTileHeight;
        }
    }

    /**
     * A fresh instance filled through copyChildren; no Helper carries over, since eval builds one
     * per call.
     */
    @Override
    public Filter copy() {
        Halftone res = new Halftone();
        copyChildren(res);
        return res;
    }

    /**
     * Returns false; the draw loops still push progress to the Task themselves.
     */
    @Override
    public boolean selfReports() {
        return false;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    /**
     * Contract for the point generators: call hasNext before each next. In the implementations
     * shown, next overwrites every field of the supplied Point instead of allocating, so callers
     * can reuse one, and getProgress gives a fraction only at line or ring boundaries and −1 in
     * between.
     */
    public interface Path {
        boolean hasNext();

        void next(Point destination);

        float getProgress();
    }

    /**
     * Mutable record of one Path step: a position in destination pixels, a unit normal (dx, dy)
     * across the line, a band height, and a flag that ends the current line.
     */
    public static class Point {
        public float x, y;
        /**
         * True on the last point of a line, where drawLinePath closes its polygon.
         */
        public boolean newLine;
        public float drawHeight;

        /**
         * Unit normal across the line; both draw methods offset edges and smoothing samples along
         * it.
         */
        public float dx;
        public float dy;

        public Point(float x, float y, float dx, float dy, float drawHeight) {
            this.newLine = true;
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.drawHeight = drawHeight;
        }

        /**
         * The draw methods create Point(0, 0) once and let the path overwrite it; dx and dy stay 0
         * until then.
         */
        public Point(float x, float y) {
            this.newLine = true;
            this.x = x;
            this.y = y;
            this.drawHeight = 0;
        }
    }

    /**
     * Generates parallel straight lines, one destination pixel apart along each line and
     * lineHeight apart between lines. For a non-zero angle it walks an enlarged box that holds the
     * output rotated by that angle and turns each point back around the output centre, so lines at
     * any angle cross the whole image.
     */
    public static class StraightPath implements Path {
        public boolean done;
        float x, y;
        float cx, cy;
        float extCx, extCy;
        float cosa, sina;
        float angle;
        float width, height;
        float lineHeight;
        float extWidth, extHeight;
        float dx, dy;

        public StraightPath(float width, float height, float drawHeight, float angle) {
            x = 0;
            // lineHeight is not assigned yet, so the first line starts at 0
            y = this.lineHeight / 2;
            done = false;
            this.width = width;
            this.height = height;
            this.lineHeight = drawHeight;
            this.angle = (float) (angle * Math.PI / 180);
            // These use the constructor's angle in degrees and are read only in the angle == 0
            // branch, where they come to about (0, 1), a downward normal.
            dx = (float) Math.cos(angle + Math.PI / 2);
            dy = (float) Math.sin(angle + Math.PI / 2);
            if (angle == 0) {
                extWidth = width;
                extHeight = height;
            } else {
                // Bounding box of the output rotated by the angle: at 90 degrees a 1000 × 800
                // output gives an 800 × 1000 box, and at 45 degrees about 1273 × 1273.
                extWidth = (float) (Math.abs(height * Math.sin(this.angle)) + Math.abs(width * Math.cos(this.angle)));
                extHeight = (float) (height * Math.abs(Math.cos(this.angle)) + width * Math.abs(Math.sin(this.angle)));
                this.cx = width / 2f;
                this.cy = height / 2f;
                this.extCx = extWidth / 2f;
                this.extCy = extHeight / 2f;
                this.cosa = (float) Math.cos(this.angle);
                this.sina = (float) Math.sin(this.angle);
                Log.d(TAG, StringDecoder2.decode("") + extWidth + StringDecoder2.decode("") + extHeight + StringDecoder2.decode("") + cosa + StringDecoder2.decode("") + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }

        /**
         * Emits the current position and then advances x by one pixel. Past extWidth the point is
         * flagged as the last of its line, x returns to 0 and y moves down one line; reaching
         * extHeight ends the path.
         */
        public void next(Point destination) {

            if (angle == 0) {
                destination.x = x;
                destination.y = y;
                destination.dx = dx;
                destination.dy = dy;
                destination.drawHeight = lineHeight;
            } else {
                // Rotation about the box centre: the point is taken relative to (extCx, extCy),
                // turned by the angle, and re-anchored at the output centre (cx, cy). Points near
                // the box corners land outside the output, and the draw methods clamp their
                // samples.
                destination.x = (x - extCx) * cosa - (y - extCy) * sina + cx;
                destination.y = (x - extCx) * sina + (y - extCy) * cosa + cy;
                // Normal for a rotated line: (sina, −cosa) is perpendicular to the line direction
                // (cosa, sina).
                destination.dx = sina;
                destination.dy = -cosa;
                destination.drawHeight = lineHeight;
            }
            x += 1;
            if (x >= extWidth) {
                destination.newLine = true;
                x = 0;
                y += lineHeight;
                if (y >= extHeight) done = true;
            } else {
                destination.newLine = false;
            }
            if (destination.newLine) {
                // Logs the position at every line end.
                Log.d(TAG, StringDecoder2.decode("") + x + StringDecoder2.decode("") + y + StringDecoder2.decode("") + extWidth + StringDecoder2.decode("") + extHeight);
            }
        }


        /**
         * x is 0 only before the first step and right after a line ends, so a fraction is reported
         * once per line: y = 60 with extHeight 1000 gives 0.06.
         */
        public float getProgress() {
            if (this.x == 0) return this.y / extHeight;
            else return -1;
        }
    }

    /**
     * The same enlarged, rotated walk as StraightPath, but stepping columnWidth along each row and
     * starting half a column and half a line in, so points fall on cell centres.
     */
    public static class GridPath implements Path {
        public boolean done;
        float x, y;
        float cx, cy;
        float extCx, extCy;
        float cosa, sina;
        float angle;
        float width, height;
        float lineHeight, columnWidth;
        float dx;
        float dy;
        float extWidth, extHeight;

        public GridPath(float width, float height, float columnWidth, float drawHeight, float angle) {
            this.done = false;
            this.width = width;
            this.height = height;
            this.columnWidth = columnWidth;
            this.lineHeight = drawHeight;
            this.angle = (float) (angle * Math.PI / 180);
            dx = (float) Math.cos(angle + Math.PI / 2);
            dy = (float) Math.sin(angle + Math.PI / 2);
            this.x = columnWidth / 2f;
            this.y = drawHeight / 2f;
            if (angle == 0) {
                extWidth = width;
                extHeight = height;
            } else {
                extWidth = (float) (Math.abs(height * Math.sin(this.angle)) + Math.abs(width * Math.cos(this.angle)));
                extHeight = (float) (height * Math.abs(Math.cos(this.angle)) + width * Math.abs(Math.sin(this.angle)));
                this.cx = width / 2f;
                this.cy = height / 2f;
                this.extCx = extWidth / 2f;
                this.extCy = extHeight / 2f;
                this.cosa = (float) Math.cos(this.angle);
                this.sina = (float) Math.sin(this.angle);
                Log.d(TAG, StringDecoder2.decode("") + extWidth + StringDecoder2.decode("") + extHeight + StringDecoder2.decode("") + cosa + StringDecoder2.decode("") + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }


        public float getProgress() {
            if (this.x == 0) return this.y / extHeight;
            else return -1;
        }

        public void next(Point destination) {
            if (angle == 0) {
                destination.x = x;
                destination.y = y;
                destination.dx = dx;
                destination.dy = dy;
                destination.drawHeight = lineHeight;
            } else {
                destination.x = (x - extCx) * cosa - (y - extCy) * sina + cx;
                destination.y = (x - extCx) * sina + (y - extCy) * cosa + cy;
                destination.dx = sina;
                destination.dy = -cosa;
                destination.drawHeight = lineHeight;
            }
            x += columnWidth;
            // A row ends on the last centre inside the box: with extWidth 100 and columnWidth 20
            // the centres are 10, 30, 50, 70 and 90, and stepping to 110 gives 110 − 10 = 100 ≥
            // 100, so the point at 90 is flagged.
            if (x - columnWidth / 2f >= extWidth) {
                destination.newLine = true;
                x = columnWidth / 2f;
                y += lineHeight;
                // Rows stop the same way, once the next row centre would pass extHeight.
                if (y - lineHeight / 2f >= extHeight) done = true;
            } else {
                destination.newLine = false;
            }
        }
    }

    /**
     * Like StraightPath, but each line is displaced by a cosine of x, and the height used for the
     * box is enlarged by twice the wave height so that displaced lines still reach the output's
     * edges.
     */
    public static class WavePath implements Path {
        public boolean done;
        float x, y;
        float cx, cy;
        float extCx, extCy;
        float cosa, sina;
        float angle;
        float width, height;
        float lineHeight;
        float extWidth, extHeight;
        float dx, dy;
        float waveHeight;
        float amplitude;
        float frequency;

        public WavePath(float width, float height, float drawHeight, float angle, float amplitude, float frequency) {
            this.x = 0;
            this.y = drawHeight / 2;
            this.done = false;
            // Wave height is relative to the shorter side: amplitude 0.02 on a 1000 × 800 output
            // gives 16 px, which makes the working height 832.
            this.waveHeight = amplitude * Math.min(width, height);
            this.width = width;
            this.height = height + waveHeight * 2;
            this.lineHeight = drawHeight;
            this.angle = (float) (angle * Math.PI / 180);
            this.amplitude = amplitude;
            this.frequency = frequency;
            dx = (float) Math.cos(angle + Math.PI / 2);
            dy = (float) Math.sin(angle + Math.PI / 2);
            this.y = 0;
            if (angle == 0) {
                extWidth = this.width;
                extHeight = this.height;
            } else {
                extWidth = (float) (Math.abs(this.height * Math.sin(this.angle)) + Math.abs(this.width * Math.cos(this.angle)));
                extHeight = (float) (this.height * Math.abs(Math.cos(this.angle)) + this.width * Math.abs(Math.sin(this.angle)));
                this.cx = this.width / 2f;
                this.cy = this.height / 2f;
                this.extCx = extWidth / 2f;
                this.extCy = extHeight / 2f;
                this.cosa = (float) Math.cos(this.angle);
                this.sina = (float) Math.sin(this.angle);
                Log.d(TAG, StringDecoder2.decode("") + extWidth + StringDecoder2.decode("") + extHeight + StringDecoder2.decode("") + cosa + StringDecoder2.decode("") + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point destination) {

            if (angle == 0) {
                // The line's y is shifted up by amplitude × height (0.02 × 832 ≈ 16.6 px in that
                // example), plus waveHeight × cos(x × frequency × π / width); frequency 10 over
                // width 1000 takes the cosine through 5 full periods.
                float currentY = (float) (y - amplitude * height + waveHeight * Math.cos(x * frequency * Math.PI / width));
                destination.x = x;
                destination.y = currentY;
                destination.dx = dx;
                destination.dy = dy;
                destination.drawHeight = lineHeight;
            } else {
                float currentY = (float) (y - amplitude * height + waveHeight * Math.cos(x * frequency * Math.PI / width));
                // The same rotation as StraightPath, applied to the displaced y.
                destination.x = (x - extCx) * cosa - (currentY - extCy) * sina + cx;
                destination.y = (x - extCx) * sina + (currentY - extCy) * cosa + cy;
                // The normal is that of the undisplaced line, so bands keep a fixed direction
                // across the wave.
                destination.dx = sina;
                destination.dy = -cosa;
                destination.drawHeight = lineHeight;
            }
            x += 1;
            if (x >= extWidth) {
                destination.newLine = true;
                x = 0;
                y += lineHeight;
                if (y >= extHeight) done = true;
            } else {
                destination.newLine = false;
            }
        }

        public float getProgress() {
            if (this.x == 0) return this.y / extHeight;
            else return -1;
        }


    }

    /**
     * Concentric rings around a centre, stepped by about one pixel of arc. Each ring ends once the
     * angle passes one full turn plus one step, so its last point slightly overlaps the first. The
     * radius then grows by deltaRadius, which is itself multiplied by wideningFactor after each
     * ring.
     */
    public static class CircularPath implements Path {
        public boolean done;
        float angle;
        float lineHeight;
        float dx, dy;
        float wideningFactor;
        float deltaAngle, deltaRadius;
        float r, centerX, centerY, maxRadius;
        float height, width;

        public CircularPath(float width, float height, float lineHeight, float wideningFactor) {
            angle = 0;
            done = false;
            this.width = width;
            this.height = height;
            this.centerX = width / 2f;
            this.centerY = height / 2f;
            this.lineHeight = lineHeight;
            // Half the diagonal, the farthest a corner can be from the centre.
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2f;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            // A step of 1 / r radians is about one pixel along the ring: r = 10 gives 0.1.
            this.deltaAngle = 1 / r;
        }

        public CircularPath(float width, float height, float lineHeight, float wideningFactor, float centerXFactor, float centerYFactor) {
            angle = 0;
            done = false;
            //calculate center
            this.width = width;
            this.height = height;
            this.centerX = width * centerXFactor;
            this.centerY = height * centerYFactor;
            this.lineHeight = lineHeight;

            float maxXDst = Math.max(centerX, width - centerX);
            float maxYDst = Math.max(centerY, height - centerY);

            // For an off-centre point the farthest corner sets the limit: centre factors (0.5,
            // 0.33) on 1000 × 800 give a centre of (500, 264) and a radius of √(500² + 536²) ≈
            // 733.
            this.maxRadius = (float) Math.sqrt(maxXDst * maxXDst + maxYDst * maxYDst);

            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            this.deltaAngle = 1 / r;
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point destination) {
            destination.x = centerX + (float) Math.cos(angle) * r;
            destination.y = centerY + (float) Math.sin(angle) * r;
            destination.dx = (float) Math.cos(angle);
            destination.dy = (float) Math.sin(angle);
            // Band height per ring: with lineHeight 20 and widening 2, rings sit at radius 10, 30
            // and 70 with heights 10, 20 and 40, each equal to the gap inward to the previous
            // ring; with widening 1, rings are 20 apart and 20 high.
            destination.drawHeight = deltaRadius / wideningFactor;
            angle += deltaAngle;
            // When a ring ends, r, then the step, then deltaRadius are updated in that order, so
            // the new step uses the new radius.
            if (angle > 2 * Math.PI + deltaAngle) {
                destination.newLine = true;
                angle = 0;
                r += deltaRadius;
                deltaAngle = 1 / r;
                deltaRadius *= wideningFactor;

                if (r >= maxRadius) done = true;
            } else {
                destination.newLine = false;
            }
        }

        public float getProgress() {
            // angle is 0 only before the first step and right after a ring completes, so a
            // fraction is reported once per ring.
            if (this.angle == 0) return this.r / maxRadius;
            else return -1;
        }
    }

    /**
     * Dot version of CircularPath: the step along each ring is about deltaRadius of arc, rounded
     * so that a whole number of dots share the ring evenly.
     */
    public static class CircularPointPath implements Path {
        public boolean done;
        float angle;
        float lineHeight;
        float dx, dy;
        float wideningFactor;
        float deltaAngle, deltaRadius;
        float r, centerX, centerY, maxRadius;
        float height, width;

        public CircularPointPath(float width, float height, float lineHeight, float wideningFactor) {
            angle = 0;
            done = false;
            this.width = width;
            this.height = height;
            this.centerX = width / 2f;
            this.centerY = height / 2f;
            this.lineHeight = lineHeight;
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2f;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            // The requested step deltaRadius / r is passed on for rounding: r = 10 and deltaRadius
            // 20 ask for 2 radians, 2π / 2 ≈ 3.14 rounds to 3 dots, and the step becomes 2π / 3 ≈
            // 2.09.
            this.deltaAngle = getDeltaAngle(r, 1 / r * deltaRadius);
        }

        public CircularPointPath(float width, float height, float lineHeight, float wideningFactor, float centerXFactor, float centerYFactor) {
            angle = 0;
            done = false;
            //calculate center
            this.width = width;
            this.height = height;
            this.centerX = width * centerXFactor;
            this.centerY = height * centerYFactor;
            this.lineHeight = lineHeight;

            float maxXDst = Math.max(centerX, width - centerX);
            float maxYDst = Math.max(centerY, height - centerY);

            this.maxRadius = (float) Math.sqrt(maxXDst * maxXDst + maxYDst * maxYDst);

            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            this.deltaAngle = getDeltaAngle(r, 1 / r * deltaRadius);
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point destination) {
            destination.x = centerX + (float) Math.cos(angle) * r;
            destination.y = centerY + (float) Math.sin(angle) * r;
            destination.dx = (float) Math.cos(angle);
            destination.dy = (float) Math.sin(angle);
            destination.drawHeight = deltaRadius / wideningFactor;
            angle += deltaAngle;
            if (angle > 2 * Math.PI + deltaAngle) {
                destination.newLine = true;
                angle = 0;
                r += deltaRadius;
                // The new step uses the new radius and the old deltaRadius, because deltaRadius is
                // widened only on the following line.
                deltaAngle = getDeltaAngle(r, 1 / r * deltaRadius);
                deltaRadius *= wideningFactor;

                if (r >= maxRadius) done = true;
            } else {
                destination.newLine = false;
            }
        }

        // Rounds the angle step so that a whole number of points fits on the circle
        public float getDeltaAngle(float radius, float deltaAngle) {
            return (float) (2 * Math.PI / (int) Math.round(2 * Math.PI / deltaAngle));
        }

        public float getProgress() {
            if (this.angle == 0) return this.r / maxRadius;
            else return -1;
        }
    }

    /**
     * A single continuous spiral of dots. Each step turns by deltaRadius / r radians, about
     * deltaRadius of arc, and moves outward by that angle's share of deltaRadius per full turn.
     * newLine is never set, and drawTiles pairs this path only with drawPointPath; the walk stops
     * once r reaches maxRadius.
     */
    public static class SpiralPointPath implements Path {
        public boolean done;
        float angle;
        float lineHeight;
        float dx, dy;
        float wideningFactor;
        float deltaAngle, deltaRadius;
        float r, centerX, centerY, maxRadius;
        float height, width;

        public SpiralPointPath(float width, float height, float lineHeight, float wideningFactor) {
            angle = 0;
            done = false;
            this.width = width;
            this.height = height;
            this.centerX = width / 2f;
            this.centerY = height / 2f;
            this.lineHeight = lineHeight;
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2f;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            this.deltaAngle = 1 / r * deltaRadius;
        }

        public SpiralPointPath(float width, float height, float lineHeight, float wideningFactor, float centerXFactor, float centerYFactor) {
            angle = 0;
            done = false;
            //calculate center
            this.width = width;
            this.height = height;
            this.centerX = width * centerXFactor;
            this.centerY = height * centerYFactor;
            this.lineHeight = lineHeight;

            float maxXDst = Math.max(centerX, width - centerX);
            float maxYDst = Math.max(centerY, height - centerY);

            this.maxRadius = (float) Math.sqrt(maxXDst * maxXDst + maxYDst * maxYDst);

            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            r = lineHeight / 2f;
            this.deltaAngle = 1 / r * deltaRadius;
        }


        public boolean hasNext() {
            return !done;
        }

        public void next(Point destination) {
            destination.x = centerX + (float) Math.cos(angle) * r;
            destination.y = centerY + (float) Math.sin(angle) * r;
            destination.dx = (float) Math.cos(angle);
            destination.dy = (float) Math.sin(angle);
            destination.drawHeight = deltaRadius / wideningFactor;
            angle += deltaAngle;
            // A full turn of 2π adds one deltaRadius: from r = 10 with deltaRadius 20 the first
            // step turns 2 radians and moves out 2 × 20 / 2π ≈ 6.4 to r ≈ 16.4, where the next
            // step shrinks to 20 / 16.4 ≈ 1.22.
            r += deltaAngle * deltaRadius / (2 * Math.PI);
            deltaAngle = 1 / r * deltaRadius;
            // Widening here applies on every dot, not once per ring as in the ring paths, so any
            // factor above 1 grows the spacing quickly.
            deltaRadius *= wideningFactor;
            if (r >= maxRadius) done = true;
            destination.newLine = false;
        }

        public float getProgress() {
            if (this.angle == 0) return this.r / maxRadius;
            else return -1;
        }

    }

    /**
     * Per-eval scratch state, filled by eval and initDimensions and read by every draw method; as
     * a non-static inner class, each instance belongs to a Halftone.
     */
    class Helper {
        int lineCount;
        public float angle;
        int sourceHeight, destinationHeight;
        int sourceWidth, destinationWidth;
        /**
         * The source tile height is used as the base of the smoothing step; the destination tile
         * sets line spacing, grid cell size and band height.
         */
        float sourceTileWidth, sourceTileHeight, destinationTileWidth, destinationTileHeight;
        float sourceMinTileWidth, sourceMinTileHeight, destinationMinTileWidth, destinationMinTileHeight;
        float scalingX, scalingY;
        Bitmap source;
        Paint paint;
        Canvas canvas;
        Bitmap destination;
        /**
         * Nothing in this class changes these, so getHalfHeight runs from 0 at black to half the
         * drawHeight at white.
         */
        public float minLineWidth = 0;
        public float maxLineWidth = 1;
        /**
         * Sample radius along the normal; 0 reads a single pixel per point.
         */
        public int smoothing;
        /**
         * Ring spacing factor for the circular and spiral paths; 1 keeps the spacing constant.
         */
        float widening;
        public String halfToneLayout;
        // Wave height relative to the smaller image side
        public float waveAmplitude;
        // Half periods of the wave across the width
        public float waveFrequency;
        public String halfTonePointStyle;
        int backgroundColor;
        int foregroundColor;
        EvalContext evalContext;
        Task task;

        Helper() {
        }
    }


}
