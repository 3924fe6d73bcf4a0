/*
 * Paints round brush dabs along stroke polylines into an alpha mask and composites a second
 * bitmap, the modifier, over a base image through that mask. start allocates the per-run
 * ProgressiveState: mask, result, optional buffers and a small brush cache, all stored in
 * ps.values under decoded keys. applyProgress must run after start on that state; it splits
 * strokes into segments, paints them, composites either per dab or once at the end, and folds the
 * strokes into ps.changedArgs. eval runs start then applyProgress on the strokes held in the
 * cache.
 */
package zpfr.filter.progressive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import zenderex.Chrono;
import zenderex.Collections;
import zenderex.Equality;
import zenderex.FixedSizeCache;
import zenderex.Log;
import zenderex.MathUtils;
import zenderex.Triplet;
import zenderex.TypedFunction0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

/**
 * Keys passed to ps.values must be the same decoded strings in start and applyProgress, since that
 * map is the only link between the bitmaps created in one and read in the other.
 */
public class ErasedImage extends ImageTransform implements Progressive {
    public static final String TAG = ErasedImage.class.toString();

    public static final boolean USE_CHRONO = false;

    @Override
    public Bitmap eval(final Task task,
                       final Bitmap image,
                       float width, float height,
                       HashMap<String, Value> cache,
                       String key,
                       EvalContext c)
            throws EvalException {

        // A fresh state on every eval, so the mask starts empty and only the strokes read below
        // reach the result; no mask content from an earlier eval is reused.
        final ProgressiveState ps = start(cache, c);

        final String triggerKey = StringDecoder2.decode("");

        // A missing entry falls back to an empty list, which leaves the result as a plain copy of
        // base; when c.task is set, applyProgress rewrites this list in place.
        ArrayList<HashMap> strokes = (ArrayList<HashMap>) this.get(ArrayList.class, triggerKey, cache, new ArrayList<HashMap>());

        applyProgress(ps, strokes, c);

        // The state is handed to the context only when the current interaction targets this
        // filter; otherwise it is dropped once the result is returned.
        if (c.interaction != null && c.interaction.getFilter().equals(this))
        {
            c.progressiveState = ps;
        }

        return ps.result;
    }

    static int id = 0;

    @Override
    public ProgressiveState start(HashMap<String, Value> cache, EvalContext c) throws EvalException {
        final String previewBitmapKey = StringDecoder2.decode("");
        final String resultBitmapKey = StringDecoder2.decode("");
        final String baseBitmapKey = StringDecoder2.decode("");
        final String modifierBitmapKey = StringDecoder2.decode("");
        final String maskKey = StringDecoder2.decode("");
        final String brushKey = StringDecoder2.decode("");

        // base must be present: its size fixes every buffer below, and a null base fails at
        // getWidth.
        Bitmap base = getBitmap(baseBitmapKey, cache, null);
        Bitmap modifier = getBitmap(modifierBitmapKey, cache, null);

        int w = base.getWidth(), h = base.getHeight();

        // Starts fully transparent; applyStrokeToMask adds brush alpha into it, or removes alpha
        // for negative strength.
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        ProgressiveState ps = new ProgressiveState();
        ps.result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cresult = new Canvas(ps.result);
        // The result begins as a copy of base, so pixels no stroke reaches show base unchanged.
        cresult.drawBitmap(base, 0, 0, null);

        // Brush cache keyed by (radius in pixels, hardness, strength) and built with size 3;
        // newElement renders the brush and adds two empty bitmaps of the same size that
        // applyStrokeToMask uses as per-dab scratch buffers.
        FixedSizeCache<Triplet<Float, Float, Float>, Triplet<Bitmap, Bitmap, Bitmap>> brushes =
            new FixedSizeCache<Triplet<Float, Float, Float>, Triplet<Bitmap, Bitmap, Bitmap>>(3) {
            @Override
            public Triplet<Bitmap, Bitmap, Bitmap> newElement(Triplet<Float, Float, Float> key) {
                Bitmap b = computeBrush(key.first, key.second, key.third);
                return new Triplet(b,
                              Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888),
                              Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
            }
        };

        ps.values.put(maskKey, mask);
        ps.values.put(baseBitmapKey, base);
        ps.values.put(modifierBitmapKey, modifier);
        ps.values.put(brushKey, brushes);

        // Optional buffers for the partial result; left out when memory runs short
        try {
            // Without this buffer applyProgress cannot take the single end-of-batch composite and
            // falls back to compositing dab by dab.
            ps.values.put(resultBitmapKey, Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888));

            if (c.interaction != null && c.interaction.preventFlicker) {
                ps.values.put(previewBitmapKey, Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888));
            }
        }
        catch (OutOfMemoryError err)
        {
            // Both keys are removed, so a failure on the second allocation does not leave a
            // half-built pair; applyProgress then reads them as null.
            ps.values.remove(resultBitmapKey);
            ps.values.remove(previewBitmapKey);
        }

        return ps;
    }

    @Override
    public void applyProgress(final ProgressiveState ps, Object args, final EvalContext c) {
        final String triggerKey = StringDecoder2.decode("");
        final String sizeKey = StringDecoder2.decode("");

        // Edited in place below when c.task is set, so the caller's list ends up holding the
        // flattened segments.
        final ArrayList<HashMap> strokes = (ArrayList<HashMap>) args;

        if (c != null && c.task != null)
        {
            // Break each stroke up into segments of two points
            Log.d(TAG, StringDecoder2.decode(""));
            ArrayList<HashMap> strokesFlat = new ArrayList<>();

            for (HashMap stroke : strokes)
            {
                // Points are a flat list of x, y pairs given as fractions of the image width.
                ArrayList<Float> points = (ArrayList<Float>) stroke.get("");

                // At most two points (four floats) is already a single segment, so the stroke is
                // kept as is.
                if (points.size() <= 4)
                {
                    strokesFlat.add(stroke);
                }
                else
                {
                    // Overlapping windows of two points: six floats (x0,y0,x1,y1,x2,y2) yield i=0
                    // → (x0,y0,x1,y1) and i=2 → (x1,y1,x2,y2); i=4 stops since 8 > 6, so n points
                    // give n-1 segments.
                    for (int i = 0; i + 4 <= points.size(); i += 2) {
                        HashMap<String, Object> newStroke = new HashMap<>();
                        // Every other entry is copied so each segment keeps the stroke's size,
                        // hardness and strength.
                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) stroke.entrySet()) {
                            newStroke.put(entry.getKey(), entry.getValue());
                        }

                        ArrayList<Float> subPoints = new ArrayList<>();

                        subPoints.add(points.get(i));
                        subPoints.add(points.get(i + 1));
                        subPoints.add(points.get(i + 2));
                        subPoints.add(points.get(i + 3));

                        newStroke.put("", subPoints);

                        strokesFlat.add(newStroke);
                    }
                }
            }

            strokes.clear();
            strokes.addAll(strokesFlat);
        }

        try {
            final Bitmap base = (Bitmap) ps.values.get(StringDecoder2.decode(""));
            final Bitmap modifier = (Bitmap) ps.values.get(StringDecoder2.decode(""));
            final Bitmap mask = (Bitmap) ps.values.get(StringDecoder2.decode(""));
            final Bitmap bresult = (Bitmap) ps.values.get(StringDecoder2.decode(""));
            final Bitmap bpreview = (Bitmap) ps.values.get(StringDecoder2.decode(""));

            final Bitmap btemp1 = (Bitmap) ps.values.get(StringDecoder2.decode(""));
            final Bitmap btemp2 = (Bitmap) ps.values.get(StringDecoder2.decode(""));

            final FixedSizeCache<Triplet<Float, Float, Float>, Triplet<Bitmap, Bitmap, Bitmap>> bbrush = (FixedSizeCache) ps.values.get(StringDecoder2.decode(""));

            // With no mask or brush cache nothing is painted and changedArgs is left untouched.
            if (mask == null || strokes == null || bbrush == null)
                return;

            // m stays null when the sizes match, so the modifier is drawn at the origin with no
            // scaling.
            Matrix m = null;

            if (base.getWidth() != modifier.getWidth() ||
                    base.getHeight() != modifier.getHeight()) {
                Matrix transform = new Matrix();
                // Match the aspect ratio
                applyCenteredOverfit(transform, base.getWidth(), base.getHeight(),
                        modifier.getWidth(), modifier.getHeight());

                m = transform;
            }

            RectF rect = new RectF();
            RectF totalRect = null;

            for (HashMap stroke : strokes) {
                // Both x and y are scaled by base width, matching how applyStrokeToMask scales
                // points by the mask width.
                float minDim = base.getWidth();

                // Bounds of the brush over all points of all strokes
                if (stroke.containsKey(sizeKey) && stroke.containsKey("")) {
                    // Example: width 1000 and size 0.02 give radius 20, so a point at (0.5, 0.3)
                    // covers the rect (480, 280)–(520, 320).
                    float radius = ((Number) stroke.get(sizeKey)).floatValue() * minDim;
                    ArrayList<Float> points = (ArrayList<Float>) stroke.get("");

                    for (int i = 0; i < points.size() / 2; ++i) {
                        float x = points.get(2 * i) * minDim;
                        float y = points.get(2 * i + 1) * minDim;

                        rect.set(x - radius, y - radius, x + radius, y + radius);

                        if (totalRect == null)
                            totalRect = new RectF(rect);
                        else
                            totalRect.union(rect);
                    }
                }
            }

            // With no sized stroke the area is 0 and the per-dab path is used. Example: strokes
            // bounded by 300×300 on a 1000×800 base give 90000 / 800000 ≈ 0.11, above the .1
            // threshold, so the mask layer path is taken when bresult exists.
            float eraseArea = totalRect != null ? totalRect.width() * totalRect.height() : 0;

            // Large areas are composited once through the result buffer instead of per dab
            final boolean useMaskLayer = (eraseArea / (base.getWidth() * base.getHeight()) > .1f && bresult != null);

            Log.d(TAG, StringDecoder2.decode("") + strokes.size() + StringDecoder2.decode(""));

            // Counts strokes so the reported fraction reaches 1 after the last one.
            int finished = 0;
            for (HashMap stroke : strokes) {
                // With useMaskLayer true only the mask is painted here; the modifier is composited
                // once after the loop.
                applyStrokeToMask(base, modifier,
                        ps.result,
                        mask,
                        bbrush,
                        stroke,
                        m,
                        useMaskLayer,
                        null, c);

                if (c != null && c.task != null) {
                    ++finished;
                    // Progress is keyed by this filter's hash code, so concurrent filters report
                    // separately.
                    c.task.reportProgress(Integer.toString(this.hashCode()), (float) finished / strokes.size());
                }

            }

            // One composite for the whole batch: bresult gets mask times modifier, and result is
            // rebuilt as base with that layer on top.
            if (useMaskLayer) {
                final Canvas canvasMask = new Canvas(bresult);
                final Canvas canvasPreview;

                if (bpreview != null) {
                    canvasPreview = new Canvas(bpreview);
                } else {
                    canvasPreview = null;
                }

                final Canvas canvasResult = new Canvas(ps.result);

                // PAINT_SRC overwrites whatever bresult held before, so only this batch's mask is
                // multiplied by the modifier.
                canvasMask.drawBitmap(mask, 0, 0, PAINT_SRC);
                if (m == null) {
                    canvasMask.drawBitmap(modifier, 0, 0, PAINT_MULTIPLY);
                } else {
                    canvasMask.drawBitmap(modifier, new Matrix(m), PAINT_MULTIPLY);
                }

                // Building the image in bpreview and copying it with one SRC draw means ps.result
                // goes straight from old to new content instead of passing through a state holding
                // only base.
                if (c.interaction != null && c.interaction.preventFlicker && canvasPreview != null) {
                    canvasPreview.drawBitmap(base, 0, 0, PAINT_SRC);
                    canvasPreview.drawBitmap(bresult, 0, 0, PAINT_NORMAL);

                    canvasResult.drawBitmap(bpreview, 0, 0, PAINT_SRC);
                } else {
                    // Without a preview buffer the result is rebuilt directly: base first, then
                    // the masked modifier.
                    canvasResult.drawBitmap(base, 0, 0, PAINT_SRC);
                    canvasResult.drawBitmap(bresult, 0, 0, PAINT_NORMAL);
                }
            }

            // changedArgs collects every stroke applied to this state, so it can be stored back as
            // the filter's argument.
            Object previous = ps.changedArgs.get(triggerKey);

            // A non-empty stored list is extended; an empty batch leaves it unchanged but it is
            // still written back below.
            if (previous != null && previous instanceof ArrayList && !((ArrayList) previous).isEmpty()) {
                if (!strokes.isEmpty()) {
                    // Append the new strokes to the stored ones, joining the last stroke when they connect
                    final ArrayList<HashMap> strokesArgArray = (ArrayList<HashMap>) previous;

                    // Runs the merge under the memory manager; the callback rolls back its own
                    // edits before rethrowing an out-of-memory error.
                    c.memoryManager.attempt(new TypedFunction0<Void>() {
                        @Override
                        public Void eval() {
                            // Only the last stored stroke is a join candidate, and only the first
                            // new stroke can be joined to it.
                            HashMap<String, Object> lastStroke = strokesArgArray.get(strokesArgArray.size() - 1);

                            if (ErasedImage.hasMatchingBeginEnd(lastStroke, strokes.get(0))) {
                                // We can merge the strokes together
                                HashMap<String, Object> stroke = strokes.get(0);

                                ArrayList<Float> pts = (ArrayList<Float>) stroke.get("");
                                ArrayList<Float> lastPts = (ArrayList<Float>) lastStroke.get("");

                                int lastSize = lastPts.size();
                                int lastCount = strokesArgArray.size();

                                try {
                                    // Index 2 skips the new stroke's first point, which duplicates
                                    // the stored end point: [a,b,c,d] joined with [c,d,e,f]
                                    // becomes [a,b,c,d,e,f]. The joined stroke keeps the stored
                                    // stroke's other entries.
                                    for (int i = 2; i < pts.size(); ++i)
                                        lastPts.add(pts.get(i));
                                    strokesArgArray.addAll(strokes.subList(1, strokes.size()));
                                } catch (OutOfMemoryError oom) {
                                    // Trims both lists back to their sizes before the attempt, so
                                    // a failed append leaves the stored strokes as they were.
                                    Collections.keep(lastPts, lastSize);
                                    Collections.keep(strokesArgArray, lastCount);
                                    throw oom;
                                }
                            } else {
                                // Add this set of strokes as a separate argument
                                int lastSize = strokesArgArray.size();
                                try {
                                    strokesArgArray.addAll(strokes);
                                } catch (OutOfMemoryError oom) {
                                    // The same rollback for the unjoined case, restoring the
                                    // stored list's earlier length.
                                    Collections.keep(strokesArgArray, lastSize);
                                    throw oom;
                                }
                            }

                            return null;
                        }
                    }, 3, 10000 + 1, null);
                }
            } else {
                // Keep strokes as a list
                previous = strokes;
            }

            // Written on every path, including when the strokes themselves become the stored list.
            ps.changedArgs.put(triggerKey, previous);
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed, so any mask or result drawing done before the
            // failure stays in the state.
            e.printStackTrace();
        }
    }

    /**
     * True when stroke2 starts where stroke1 ends and both share mode, relative mode, size and
     * hardness; strength keys are not compared.
     */
    protected static boolean hasMatchingBeginEnd(HashMap<String, Object> stroke1,
                                          HashMap<String, Object> stroke2)
    {

        final String triggerKey = "";
        final String modeKey = StringDecoder2.decode("");
        final String relativeModeKey = StringDecoder2.decode("");
        final String sizeKey = StringDecoder2.decode("");
        final String hardnessKey = StringDecoder2.decode("");

        // A stroke without a point list can never be joined.
        if (!stroke1.containsKey(triggerKey) ||
                !stroke2.containsKey(triggerKey))
            return false;

        ArrayList<Float> s = (ArrayList<Float>) stroke1.get(triggerKey);
        ArrayList<Float> s2 = (ArrayList<Float>) stroke2.get(triggerKey);

        // Each stroke needs at least one point; stroke1's last x, y must match stroke2's first x,
        // y within .0001 in normalized coordinates.
        if (s.size() < 2 ||
                s2.size() < 2 ||
                !Equality.approxEqual2(s.get(s.size() - 2), s2.get(0), .0001f) ||
                !Equality.approxEqual2(s.get(s.size() - 1), s2.get(1), .0001f))
            return false;

        Object p1 = stroke1.get(modeKey);
        Object p2 = stroke2.get(modeKey);

        // Each of the four settings must match by Equality.equal before the strokes count as
        // continuous.
        if (!Equality.equal(p1, p2))
            return false;

        p1 = stroke1.get(relativeModeKey);
        p2 = stroke2.get(relativeModeKey);

        if (!Equality.equal(p1, p2))
            return false;

        p1 = stroke1.get(sizeKey);
        p2 = stroke2.get(sizeKey);

        if (!Equality.equal(p1, p2))
            return false;

        p1 = stroke1.get(hardnessKey);
        p2 = stroke2.get(hardnessKey);

        if (!Equality.equal(p1, p2))
            return false;

        return true;
    }

    /**
     * Renders a square white brush whose alpha is full inside the hard core and falls to zero at
     * radius through a sine ease.
     */
    public static Bitmap computeBrush(float radius, float hardness, float strength) {
        // The side is the diameter, at least one pixel: radius 20 gives a 40×40 bitmap with 1600
        // pixels.
        int maxRadius = Math.max(1, (int) Math.ceil(2 * radius));
        int[] pixels = new int[maxRadius * maxRadius];

        // Integer division happens before conversion: side 40 gives center 19, not 19.5.
        float center = (maxRadius - 1) / 2;

        // Strength is treated as a percentage and its sign dropped: 100 gives 255, -50 gives 127
        // after truncation.
        float alpha = (int) Math.abs(strength * 2.55f);
        // Hardness is a percentage of the radius: radius 20 and hardness 50 make a solid core out
        // to 10 pixels.
        float minRadius = radius * hardness * .01f;

        float rdiff = radius - minRadius;

        int k = 0;

        for (int y = 0; y < maxRadius; ++y) {
            for (int x = 0; x < maxRadius; ++x) {
                float xc = (float) x - center;
                float yc = (float) y - center;

                float r = (float) Math.sqrt(xc * xc + yc * yc);

                float modifier = 0;

                // With hardness 100 the core reaches the radius, so the easing branch, and its
                // division by rdiff, never runs.
                if (r <= minRadius)
                    modifier = 1;
                else if (r >= radius)
                    modifier = 0;
                else {
                    float ratio = (r - minRadius) / rdiff;

                    modifier = MathUtils.sineEaseInOut(1, 0, ratio);
                }

                float finalAlpha = alpha * modifier;
                // Color is always white; only alpha carries the shape, so the brush works as a
                // mask.
                pixels[k++] = Color.argb(Math.round(finalAlpha), 255, 255, 255);
            }
        }

        return Bitmap.createBitmap(pixels, maxRadius, maxRadius, Bitmap.Config.ARGB_8888);
    }

    /**
     * Paints one stroke as dabs spaced along each segment into the mask and, unless eraseOnly,
     * composites modifier through the updated mask onto result around each dab.
     */
    public static void applyStrokeToMask(Bitmap base,
                                         final Bitmap modifier,
                                         Bitmap result,
                                         final Bitmap mask,
                                         final FixedSizeCache<Triplet<Float, Float, Float>, Triplet<Bitmap, Bitmap, Bitmap>> brushes,
                                         HashMap<String, Object> stroke,
                                         final Matrix m,
                                         final boolean eraseOnly,
                                         Chrono chrono,
                                         EvalContext c) {
        final String triggerKey = "";
        final String sizeKey = StringDecoder2.decode("");
        final String hardnessKey = StringDecoder2.decode("");
        final String strengthKey = StringDecoder2.decode("");
        final String strengthVarianceKey = StringDecoder2.decode("");

        try {
            int w = mask.getWidth(), h = mask.getHeight();;
            ArrayList<Float> points = (ArrayList<Float>) stroke.get(triggerKey);

            // Fewer than two floats means no complete point, so nothing is drawn.
            if (points == null || points.size() < 2) {
                return;
            }

            // Radius and spacing are in pixels of mask width; hardness and strength pass through
            // as given.
            final float radius = w * ((Number) stroke.get(sizeKey)).floatValue();
            final float hardness = ((Number) stroke.get(hardnessKey)).floatValue();
            final float strength = ((Number) stroke.get(strengthKey)).floatValue();

            // Used as the dab spacing: variance 0.005 on width 1000 gives 5 pixels; below 1 it is
            // raised to 1.
            float maxDelta = ((Number) stroke.get(strengthVarianceKey)).floatValue() * w;

            // Create the brush bitmaps and their canvases
            Helper1 helper = c.memoryManager.attempt(new TypedFunction0<Helper1>() {
                                                            @Override
                                                            public Helper1 eval() {
                                                                // Fetching creates the brush through newElement on a
                                                                // miss, so this is where brush allocation can fail.
                                                                Triplet<Bitmap, Bitmap, Bitmap> bmps = brushes.get(new Triplet<Float, Float, Float>(
                                                                        radius, hardness, strength));

                                                                Paint paint = new Paint();

                                                                Canvas
                                                                        canvas1 = new Canvas(bmps.second),
                                                                        canvas2 = new Canvas(bmps.third),
                                                                        canvasMask = new Canvas(mask),
                                                                        canvasResult = new Canvas(result);

                                                                // The paint is bundled but no draw below uses it.
                                                                return new Helper1(bmps, paint, canvas1, canvas2, canvasMask, canvasResult);
                                                            }
                                                        },
                    3, 10000 + 1, null);

            Triplet<Bitmap, Bitmap, Bitmap> bmps = helper.bmps;

            Paint p = helper.paint;
            Canvas
                    canvas1 = helper.canvas1,
                    canvas2 = helper.canvas2,
                    canvasMask = helper.canvasMask,
                    canvasResult = helper.canvasResult;

            Bitmap brush = bmps.first,
                    brush2 = bmps.second,
                    brush3 = bmps.third;

            float jump = maxDelta;

            // x3, y3 stay null for a single-point stroke, which selects the one-dab branch below.
            float x1 = points.get(0) * w, y1 = points.get(1) * w, x2, y2, dx, dy;
            Float x3 = null, y3 = null;

            if (points.size() >= 4) {
                x3 = points.get(2) * w;
                y3 = points.get(3) * w;
            }

            // One pass per segment, at least one: six floats make 6/2 − 1 = 2 segments; two floats
            // still make one pass.
            for (int seg = 0; seg < Math.max(1, points.size() / 2 - 1); ++seg) {
                float dist = 1;

                if (x3 != null && y3 != null) {
                    dx = x3 - x1;
                    dy = y3 - y1;

                    // A segment whose ends coincide has dist 0 and gets no dab, as the loop below
                    // does not run.
                    dist = (float) Math.sqrt(dx * dx + dy * dy);

                    jump = Math.max(1, jump);

                    // Step increments in 'jump' pixel increments along the line y=mx+b
                    if (dist != 0) {
                        dx = dx * jump / dist;
                        dy = dy * jump / dist;
                    }
                } else {
                    dx = 0;
                    dy = 0;

                    dist = 1f; // A single point gets one dab

                    // A huge step makes the first pass snap straight to the point, giving exactly
                    // one dab.
                    jump = 1e7f;
                }

                x2 = x1;
                y2 = y1;

                // Dabs land every jump pixels past the start and a final dab snaps to the end:
                // dist 9 and jump 4 place dabs at 4, 8 and 9. The start point itself is not dabbed
                // here, as the first pass steps before drawing.
                for (float i = 0; i < dist; ) {
                    if (dist - i < jump / 2) {
                        // Don't do unnecessary work if we're really close to a particular point
                        x2 = x3 != null ? x3.floatValue() : x1;
                        y2 = y3 != null ? y3.floatValue() : y1;
                        i = dist;
                    } else {
                        i += jump;
                        x2 += dx;
                        y2 += dy;
                    }

                    int brushW = brush.getWidth(), brushH = brush.getHeight();

                    // Rounded so the brush sits centered on the dab on whole pixels.
                    int startX = Math.round(x2 - brushW * .5f),
                            startY = Math.round(y2 - brushH * .5f);

                    // Negative strength removes alpha from the mask; positive strength adds to it.
                    canvasMask.drawBitmap(brush, (float) startX, (float) startY,
                            strength < 0 ? PAINT_DST_OUT : PAINT_ADD);

                    if (!eraseOnly) {
                        // Draw pixels from the modifier mask to the buffer, offset
                        canvas1.drawBitmap(mask, (float) -startX, (float) -startY, PAINT_SRC);

                        // The mask crop is multiplied by the modifier at the same offset, through
                        // m when the modifier was rescaled.
                        if (m == null) {
                            canvas1.drawBitmap(modifier, (float) -startX, (float) -startY, PAINT_MULTIPLY);
                        } else {
                            Matrix m2 = new Matrix(m);
                            m2.postTranslate((float) -startX, (float) -startY);
                            canvas1.drawBitmap(modifier, m2, PAINT_MULTIPLY);
                        }

                        // With preventFlicker the base and masked modifier are composed in brush3
                        // first and land on result in one draw.
                        if (c.interaction != null && c.interaction.preventFlicker) {
                            canvas2.drawBitmap(base, (float) -startX, (float) -startY, PAINT_NORMAL);
                            canvas2.drawBitmap(brush2, 0, 0, PAINT_NORMAL);
                            canvasResult.drawBitmap(brush3, (float) startX, (float) startY, PAINT_NORMAL);
                        } else {
                            // Restores base inside the dab rect before drawing the masked
                            // modifier, so it replaces earlier composites instead of stacking on
                            // them; the clip is reset for the next draw.
                            canvasResult.clipRect(startX, startY, startX + brush2.getWidth(), startY + brush2.getHeight(), Region.Op.REPLACE);
                            canvasResult.drawBitmap(base, 0, 0, PAINT_SRC);
                            canvasResult.clipRect(0, 0, canvasResult.getWidth(), canvasResult.getHeight(), Region.Op.REPLACE);
                            canvasResult.drawBitmap(brush2, startX, startY, PAINT_NORMAL);
                        }
                    }
                }

                // Advances to the next segment: for six floats, seg 0 checks 5 < 6 and loads the
                // third point; seg 1 checks 7 < 6 and stops.
                int seg2 = 2 * seg;

                if (seg2 + 5 < points.size()) {
                    x1 = x3.floatValue();
                    y1 = y3.floatValue();
                    x3 = points.get(seg2 + 4) * w;
                    y3 = points.get(seg2 + 5) * w;
                }
            } // for (each point in the stroke)
        }
        catch (Exception e)
        {
            // A failure stops the rest of this stroke; dabs already drawn remain.
            e.printStackTrace();
        }
    }

    @Override
    public Filter copy() {
        // copyChildren carries the child filters over to the new instance.
        ErasedImage copy = new ErasedImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public String getName()
    {
        // The display name is decoded at each call.
        return StringDecoder2.decode("");
    }

    @Override
    public boolean isPreviewable()
    {
        // Always reports that a preview can be produced.
        return true;
    }

    /**
     * Holds everything the memory-managed callback creates, since that callback can return only
     * one value.
     */
    static class Helper1 {
        public Triplet<Bitmap, Bitmap, Bitmap> bmps;
        public Paint paint;
        public Canvas canvas1, canvas2, canvasMask, canvasResult;

        public Helper1(Triplet<Bitmap, Bitmap, Bitmap> bmps,
                           Paint paint,
                           Canvas canvas1,
                           Canvas canvas2,
                           Canvas canvasMask,
                           Canvas canvasResult
                           )
        {
            this.bmps = bmps;
            this.paint = paint;
            this.canvas1 = canvas1;
            this.canvas2 = canvas2;
            this.canvasMask = canvasMask;
            this.canvasResult = canvasResult;
        }
    }
}
