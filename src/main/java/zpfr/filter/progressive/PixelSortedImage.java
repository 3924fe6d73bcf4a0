package zpfr.filter.progressive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import zenderex.Bitmaps;
import zenderex.Chrono;
import zenderex.Collections;
import zenderex.Equality;
import zenderex.Log;
import zenderex.Strings;
import zenderex.Triplet;
import zenderex.TypedFunction0;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

/**
 * Sorts runs of similar pixels of an image, globally along a direction and locally along recorded strokes.
 */
public class PixelSortedImage extends ImageTransform implements Progressive{
    /**
     * Class.toString gives "class " followed by the fully qualified name, so log lines are tagged
     * with that text.
     */
    public static final String TAG = PixelSortedImage.class.toString();

    static int id = 0;

    public static final String INTERPOLATED = "";
    public static final String ACCURATE = "";

    public static final boolean USE_CHRONO = false;

    /**
     * One shared Random picks the pivot position for quickSort, quickSortTest and
     * limitedQuickSort, so the pivot choice differs between runs unless it is seeded.
     */
    public static final Random RND = new Random();

    /**
     * Builds an instance with five arguments set in order: the source filter, an empty list of
     * stroke maps, strokeAmt, a string from StringDecoder2 and the float 0, each under a key from
     * StringDecoder2.decode.
     */
    public static PixelSortedImage create(Filter img, float strokeAmt){
        PixelSortedImage image = new PixelSortedImage();
        image.setArg(StringDecoder2.decode(""), img);
        image.setArg(StringDecoder2.decode(""), new ArrayList<HashMap<String, Object>>());
        image.setArg(StringDecoder2.decode(""), strokeAmt);
        image.setArg(StringDecoder2.decode(""), StringDecoder2.decode(""));
        image.setArg(StringDecoder2.decode(""), 0.f);
        return image;
    }

    /**
     * Builds an instance the same way as create, setting the source filter, an empty stroke list,
     * strokeAmt, a decoded string and 0 in that order.
     */
    public static PixelSortedImage createInterpolated(Filter img, float strokeAmt){
        PixelSortedImage image = new PixelSortedImage();
        image.setArg(StringDecoder2.decode(""), img);
        image.setArg(StringDecoder2.decode(""), new ArrayList<HashMap<String, Object>>());
        image.setArg(StringDecoder2.decode(""), strokeAmt);
        image.setArg(StringDecoder2.decode(""), StringDecoder2.decode(""));
        image.setArg(StringDecoder2.decode(""), 0.f);
        return image;
    }

    /**
     * Produces the filtered bitmap for one evaluation: a fresh state from start, an optional
     * global pass, then every recorded stroke through applyProgress; the returned bitmap is
     * state.result, which the passes update through setPixels.
     */
    @Override
    public Bitmap eval(Task tracker, Bitmap bitmap, float progress, float quality,
                       HashMap<String, Value> scope, String parentId, EvalContext context) throws EvalException {
        Log.d(TAG, StringDecoder2.decode(""));

        // start copies the source again on every call, so each evaluation sorts the unsorted image
        // rather than building on an earlier result.
        ProgressiveState state = start(scope, context);
        String method = getString(StringDecoder2.decode(""), scope, StringDecoder2.decode(""));
        float amount = getFloat(StringDecoder2.decode(""), scope, 0);
        // The angle is used in radians by globalPixelSort; 0 sorts down the image columns.
        float angle = getFloat(StringDecoder2.decode(""), scope, 0);
        // The float read first is the global threshold as a percentage of 766: 10 gives a
        // colour-step limit of 76.6 in globalPixelSort. A missing value falls back to 0, and 0 or
        // a negative value skips the global pass entirely.
        if(amount > 0)
            globalPixelSort(state.result, state, amount, angle, method, context);

        // With no stroke list in scope the empty default is used, so applyProgress loops over
        // nothing and only records an empty list.
        ArrayList<HashMap<String, Object>> default0 = new ArrayList<>();
        ArrayList<HashMap<String, Object>> argMap =
                (ArrayList<HashMap<String, Object>>) get(ArrayList.class, StringDecoder2.decode(""), scope, default0);

        // Strokes run after the global pass, so they reorder pixels that may already have been
        // sorted along lines.
        applyProgress(state, argMap, context);

        // keep the state for incremental updates only while this filter is being interacted with
        if(context.interaction != null && context.interaction.getFilter().equals(this)) {
            // The state goes onto the context only when an interaction exists and its filter
            // equals this instance; otherwise it is dropped once the result is returned.
            context.progressiveState = state;
            Log.d(TAG, StringDecoder2.decode(""));
        } else {
            // The null test comes first so getFilter is never called when there is no interaction.
            String source = (context.interaction == null ? StringDecoder2.decode("")
                    : StringDecoder2.decode("") + this + StringDecoder2.decode("") + context.interaction.getFilter());
            Log.d(TAG, StringDecoder2.decode("") + source);
        }

        return state.result;
    }

    /**
     * Creates the working state: the source bitmap from scope under srcKey, state.result as an
     * ARGB_8888 copy of it, and an int array of its pixels under a second key. If no source bitmap
     * is found and getBitmap returns the null default, getWidth throws a NullPointerException.
     */
    @Override
    public ProgressiveState start(HashMap<String, Value> scope, EvalContext context) throws EvalException {
        //copy image into result and sampling bitmap
        String srcKey = StringDecoder2.decode("");
        Bitmap src = getBitmap(srcKey, scope, null);
        int width = src.getWidth(), height = src.getHeight();
        ProgressiveState state = new ProgressiveState();
        state.values.put(srcKey, src);
        // A new bitmap is allocated so that later drawing and setPixels calls write into the
        // result, never into the source.
        state.result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(state.result);
        // A null Paint draws the source unscaled at the origin, giving an exact copy of size width
        // by height.
        canvasResult.drawBitmap(src, 0, 0, null);

        int[] image = new int[width*height];
        // Stride width makes the array row-major: pixel (x, y) is at index x + y * width, the
        // layout every sorting pass indexes with row * W + column.
        state.result.getPixels(image, 0, width, 0, 0, width, height);

        state.values.put(StringDecoder2.decode(""), image);

        return state;
    }

    /**
     * Applies a list of strokes to the state and records them in its changed args.
     * @param state
     * @param update contains a list of strokes
     */
    @Override
    public void applyProgress(ProgressiveState state, Object update, EvalContext context) {
        // arg is the changedArgs key under which the cumulative stroke list is kept. Each stroke
        // in the update is applied in order through applyStrokeToMask, which writes into
        // state.result; after that the new strokes are merged into the list already recorded.
        String arg = StringDecoder2.decode("");
        ArrayList<HashMap<String, Object>> strokes = (ArrayList<HashMap<String, Object>>) update;
        Object copy = strokes;
        try {
            // The object fetched here is cast to Bitmap; applyStrokeToMask uses only its width, as
            // the factor that turns normalised stroke coordinates into pixels. If it is null, the
            // NullPointerException is caught inside applyStrokeToMask and every stroke is skipped.
            Bitmap mask = (Bitmap) state.values.get(StringDecoder2.decode(""));
            int count = 0;
            for(HashMap<String, Object> stroke: strokes) {
                applyStrokeToMask(mask, state, state.result, stroke, null, context);

                // Progress is reported only when both context and its task exist, keyed by this
                // instance's hash code. Example: after the third of four strokes the fraction is 3
                // / 4 = 0.75.
                if (context != null && context.task != null) {
                    Task task = context.task;
                    count++;
                    float progress = (float) count / (float)strokes.size();
                    task.reportProgress(Integer.toString(hashCode()), progress);
                }

            }
            // merge the new strokes into the strokes already recorded in the changed args
            Object obj = state.changedArgs.get(arg);
            // The instanceof test already rejects null. When nothing non-empty is recorded yet,
            // this branch is skipped and the new list object itself, not a copy, is stored as the
            // changed arg.
            if(obj != null && obj instanceof ArrayList && !((ArrayList) obj).isEmpty()){

                // if we can merge current stroke into last stroke do that
                //otherwise add it to the list of strokes
                if (!strokes.isEmpty()) {

                    final ArrayList<HashMap<String, Object>> argArray = (ArrayList<HashMap<String, Object>>) obj;

                    // The merge runs as a function handed to context.memoryManager.attempt; if an
                    // OutOfMemoryError hits while appending, the function passes the lists and
                    // their earlier sizes to Collections.keep and rethrows the error.
                    context.memoryManager.attempt(new TypedFunction0<Void>() {
                        @Override
                        public Void eval() {
                            // When the first new stroke continues the last recorded one, its
                            // points are added onto that stroke rather than as a new entry, so
                            // consecutive pieces of one continuous stroke end up as one entry.
                            if (hasMatchingBeginEnd(argArray.get(argArray.size() - 1), strokes.get(0))) {
                                HashMap<String, Object> lastArgMap = argArray.get(argArray.size() - 1);
                                ArrayList<Float> currPoints = (ArrayList<Float>) strokes.get(0).get("");
                                ArrayList<Float> savedPoints = (ArrayList<Float>) lastArgMap.get("");

                                // skip the first point, it repeats the last saved point
                                int oldSavedPoints = savedPoints.size();
                                // Both sizes are captured before appending, for the
                                // Collections.keep calls in the OutOfMemoryError handler.
                                int copySize = argArray.size();
                                try {
                                    // Starting at index 2 drops the first x, y pair, which
                                    // hasMatchingBeginEnd found equal to the saved last pair.
                                    // Example: saved [0.1, 0.2, 0.3, 0.4] and current [0.3, 0.4,
                                    // 0.5, 0.6] give saved [0.1, 0.2, 0.3, 0.4, 0.5, 0.6].
                                    for (int i = 2; i < currPoints.size(); i++)
                                        savedPoints.add(currPoints.get(i));
                                    // The first new stroke has been merged, so only strokes from
                                    // index 1 on are added as separate entries; subList(1, 1) is
                                    // empty for a single-stroke update.
                                    argArray.addAll(strokes.subList(1, strokes.size()));
                                } catch (OutOfMemoryError err) {
                                    Collections.keep(savedPoints, oldSavedPoints);
                                    Collections.keep(argArray, copySize);
                                    throw err;
                                }
                            } else {

                                int copySize = argArray.size();
                                try {
                                    // No continuation: every new stroke becomes its own entry
                                    // after the recorded ones, in update order.
                                    argArray.addAll(strokes);
                                } catch (OutOfMemoryError err) {
                                    Collections.keep(argArray, copySize);
                                    throw err;
                                }
                            }
                            return null;
                        }
                    },
                            3,
                            10001,
                            null);
                }
                // The recorded list, now holding the merged strokes, is what gets put back, so
                // changedArgs keeps one growing list across calls.
                copy = obj;
            }
            state.changedArgs.put(arg, copy);

        } catch (Exception e) {
            // Any Exception, for example a ClassCastException when update is not a list, is
            // printed and dropped; if it happens before the put, changedArgs keeps its earlier
            // value. An OutOfMemoryError is an Error, not an Exception, so this catch does not
            // stop it.
            e.printStackTrace();
        }
    }

    /**
     * Decides whether nextStroke continues lastStroke: both need a point list under the same key,
     * the last x, y pair of lastStroke must match the first pair of nextStroke through
     * Equality.approxEqual2 with tolerance argument 0.0001, and four further entries, each under a
     * key from StringDecoder2.decode, must be equal by Equality.equal. Any failed test returns
     * false.
     */
    protected static boolean hasMatchingBeginEnd(HashMap<String, Object> lastStroke,
                                                 HashMap<String, Object> nextStroke) {
        // A stroke without a point list can never be joined with another.
        if (!lastStroke.containsKey("") || !nextStroke.containsKey(""))
            return false;

        ArrayList<Float> lastPoints = (ArrayList<Float>) lastStroke.get("");
        ArrayList<Float> nextPoints = (ArrayList<Float>) nextStroke.get("");
        // Fewer than two floats means there is no complete pair to compare. The floats compared
        // are positions size − 2 and size − 1 of the last stroke against 0 and 1 of the next.
        if (lastPoints.size() < 2 || nextPoints.size() < 2
                || !Equality.approxEqual2(lastPoints.get(lastPoints.size() - 2), nextPoints.get(0), 0.0001f)
                || !Equality.approxEqual2(lastPoints.get(lastPoints.size() - 1), nextPoints.get(1), 0.0001f))
            return false;

        // the other stroke settings have to match as well
        String key = StringDecoder2.decode("");
        if (!Equality.equal(lastStroke.get(key), nextStroke.get(key)))
            return false;
        key = StringDecoder2.decode("");
        if (!Equality.equal(lastStroke.get(key), nextStroke.get(key)))
            return false;
        key = StringDecoder2.decode("");
        if (!Equality.equal(lastStroke.get(key), nextStroke.get(key)))
            return false;
        key = StringDecoder2.decode("");
        return Equality.equal(lastStroke.get(key), nextStroke.get(key));
    }

    /**
     * Replays one stroke onto result: the point list holds alternating x, y floats in units of the
     * bitmap's width, and at the second point and each later one pixelSort4 sorts vertical runs in
     * the columns within boundRadius of that point. The first point only sets the starting
     * position, so a one-point stroke sorts nothing.
     */
    public static void applyStrokeToMask(Bitmap bitmap, ProgressiveState state,
                                         Bitmap result, HashMap<String, Object> stroke,
                                         Chrono timer, EvalContext context) {
        try{
            // Only the width is used: both coordinates are multiplied by it.
            int brushWidth = bitmap.getWidth(), brushHeight = bitmap.getHeight();

            ArrayList<Float> points = (ArrayList<Float>) stroke.get("");
            // A missing list or fewer than two floats ends the stroke with no change.
            if(points == null || points.size() < 2)
                return;

            // boundRadius becomes pixelSort4's half-width in columns: 0.02 on a 1000-pixel-wide
            // bitmap gives 20, so up to 41 columns around each point are processed. A missing
            // entry throws a NullPointerException on floatValue, caught below, and the stroke is
            // abandoned.
            float boundRadius = ((Number) stroke.get(StringDecoder2.decode(""))).floatValue() * brushWidth;
            // read but not used here
            ((Number) stroke.get(StringDecoder2.decode(""))).floatValue();
            ((Number) stroke.get(StringDecoder2.decode(""))).floatValue();
            float radius = ((Number) stroke.get(StringDecoder2.decode(""))).floatValue() * brushWidth;

            //load coordinates and scale them to the bitmap
            float currentX = points.get(0) * brushWidth;
            // Both coordinates scale by width, so on a 1000 × 600 bitmap the point (0.5, 0.5)
            // lands at (500, 500), not (500, 300).
            float currentY = points.get(1) * brushWidth;

            Float queryX = null;
            Float queryY = null;

            // With fewer than four floats there is no second point, queryX and queryY stay null
            // and the loop sorts nothing.
            if(points.size() >= 4)
                queryX = points.get(2) * brushWidth;
            if(points.size() >= 4)
                queryY = points.get(3) * brushWidth;

            // One iteration per complete pair; query holds the point to sort at and current the
            // point before it.
            for(int i = 0; i < points.size() / 2; i++) {

                if(queryX != null && queryY != null) {
                    float dX = queryX - currentX;
                    float dY = queryY - currentY;

                    float distance = (float) Math.sqrt(
                            dX * dX + dY * dY
                    );

                    radius = Math.max(1, radius);

                } else{
                    radius = 10000000;
                }

                // pixelSort4 gets result and the shared state, so each call sorts in the state's
                // pixel array and copies the touched columns into result right away.
                if(queryX != null && queryY != null)
                    pixelSort4(result, state, queryX, queryY, boundRadius);

                // i * 2 + 5 < size guarantees the next pair exists; current takes the old query
                // point before query advances to pair i + 2. Once no pair remains, query stays on
                // the last point for the remaining iterations.
                if(i*2 + 5 < points.size()) {
                    currentX = queryX;
                    currentY = queryY;
                    queryX = points.get(i * 2 + 4) * brushWidth;
                    queryY = points.get(i * 2 + 5) * brushWidth;
                }
            }
        }catch (Exception e){
            // Exceptions from missing or mistyped entries end this stroke only; sorts already done
            // at its earlier points remain in result.
            e.printStackTrace();
        }

    }

    /**
     * Sorts every column of the square around (x, y), clamped to the bitmap, by plain Integer
     * order of the ARGB values, reading and writing bitmap directly without any state. For pixels
     * of equal alpha this orders by red, then green, then blue, the higher bits of the int; with
     * alpha 0xFF every value is negative, and 0xFF000000 sorts before 0xFFFF0000.
     */
    public static void pixelSort(Bitmap bitmap, float x, float y, float diam){
        int startX = Math.max(0, Math.round(x - diam));
        int endX = Math.min(bitmap.getWidth()-1, Math.round(x + diam));

        int startY = Math.max(0, Math.round(y - diam));
        int endY = Math.min(bitmap.getHeight()-1, Math.round(y + diam));

        // A point far outside the bitmap leaves an empty range: x = −50 with diam 10 gives startX
        // 0 and endX −40, and nothing happens.
        if(startX > endX || startY > endY)
            return;

        int width = endX - startX + 1;
        int height = endY - startY + 1;

        //load region
        int[] pixels = new int[width * height];
        // The region is read with stride width, so its pixel (col, row) sits at (col − startX) +
        // (row − startY) * width, and the closing setPixels writes it back with the same layout.
        bitmap.getPixels(pixels, 0, width, startX, startY, width, height);
        // One list, sized for a column, is cleared and reused for every column.
        ArrayList<Integer> sorted = new ArrayList<>(height);
        for(int col = startX; col <= endX; col++){
            sorted.clear();
            for(int row = startY; row <= endY; row++){
                sorted.add(pixels[(col - startX) + (row - startY) * width]);
            }
            java.util.Collections.sort(sorted);
            for(int row = startY; row <= endY; row++){
                pixels[(col - startX) + (row - startY) * width] = sorted.get(row - startY);
            }
        }

        //load region into bitmap
        bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
    }

    /**
     * Seeds at row round(y) in each column from x − diam to x + diam, grows a run up and down
     * while each neighbour stays within rgbDistance 100 of the last accepted pixel, sorts that run
     * by Bitmaps.getGreyValue in the state's pixel array, then copies those columns into bitmap
     * and logs timings. The array from state.values must be row-major with the bitmap's width W.
     */
    public static void pixelSort2(Bitmap bitmap, final ProgressiveState state, float x, float y, float diam){
        long t0 = System.nanoTime();
        int startX = Math.max(0, Math.round(x - diam));
        int endX = Math.min(bitmap.getWidth()-1, Math.round(x + diam));

        // startY and endY both come from round(y), so each column has a single seed row; the early
        // return fires when that row lies outside the bitmap.
        int startY = Math.max(0, Math.round(y));
        int endY = Math.min(bitmap.getHeight()-1, Math.round(y));

        if(startX > endX || startY > endY)
            return;

        int width = endX - startX + 1;

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        int[] pixels = (int[])state.values.get(StringDecoder2.decode(""));
        ArrayList<Integer> sorted = new ArrayList<>(endY - startY + 1);
        long t1 = System.nanoTime();
        long sortTime = 0;
        long otherTime = 0;
        long loadTime = 0;
        for(int c = startX; c <= endX; c++){
            long t2 = System.nanoTime();
            sorted.clear();
            int start = c + startY * W;
            // currentColor is the last pixel accepted, so a run may drift through a gradual colour
            // change as long as each single step stays within 100.
            int currentColor = pixels[start];
            int endRowY = startY - 1;
            int currentY = endRowY;
            boolean incremented = true;
            //find starting coords
            for(int row = startY - 1; row >= 0 && incremented; row--){
                int color = pixels[c + row * W];
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= 100;

                if(incremented) {
                    currentColor = color;
                    currentY = row;
                }
            }

            // Reset to the seed pixel so the downward search compares against the seed, not the
            // top of the upward run.
            currentColor = pixels[start];

            incremented = true;
            //find stopping coords
            for(int row = startY + 1; row < H && incremented; row++){
                int color = pixels[row * W + c];
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= 100;
                if(incremented) {
                    currentColor = color;
                    endRowY = row;
                }
            }

            long t3 = System.nanoTime();
            //load column run into list
            for(int row = currentY; row <= endRowY; row++){
                sorted.add(pixels[row * W + c]);
            }
            long t4 = System.nanoTime();

            // Subtracting the int-cast grey values gives an ascending order by grey, so darker
            // pixels end up toward the top of the column.
            java.util.Collections.sort(sorted, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return (int)Bitmaps.getGreyValue(o1) - (int) Bitmaps.getGreyValue(o2);
                }
            });
            long t5 = System.nanoTime();

            for(int row = currentY; row <= endRowY; row++){
                pixels[row * W + c] = sorted.get(row - currentY);
            }
            long t6 = System.nanoTime();
            sortTime += t5 - t4;
            loadTime += t4 - t3;
            otherTime += t6 - t5 + (t3 - t2);
        }
        // setPixels with offset startX and stride W copies columns startX..endX of all H rows from
        // the full-size array into bitmap; rows outside the runs are rewritten with unchanged
        // values.
        long tWrite = System.nanoTime();

        //load region into bitmap
        bitmap.setPixels(pixels, startX, W, startX, 0, width, H);

        long tEnd = System.nanoTime();

        // Timings are nanoTime differences scaled by 1e-6 and rounded, giving whole milliseconds.
        Log.d(TAG, StringDecoder2.decode("") + Math.round((tEnd - t0) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round((t1 - t0) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round((tEnd - tWrite) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round(otherTime * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round(loadTime * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round(sortTime * 1.0e-6) + "");
    }

    /**
     * Same seed and run search as pixelSort2, but each run is ordered by an in-place insertion
     * sort down the column (stride W) using lowerIntensity, and the swap count is logged with the
     * timings.
     */
    public static void pixelSort3(Bitmap bitmap, final ProgressiveState state, float x, float y, float diam){
        long t0 = System.nanoTime();
        int startX = Math.max(0, Math.round(x - diam));
        int endX = Math.min(bitmap.getWidth()-1, Math.round(x + diam));

        int startY = Math.max(0, Math.round(y));
        int endY = Math.min(bitmap.getHeight()-1, Math.round(y));

        if(startX > endX || startY > endY)
            return;

        int width = endX - startX + 1;

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        int[] pixels = (int[])state.values.get(StringDecoder2.decode(""));
        ArrayList<Integer> sorted = new ArrayList<>(endY - startY + 1);
        long t1 = System.nanoTime();
        long scanTime = 0;
        long sortTime = 0;

        int count = 0;
        for(int c = startX; c <= endX; c++){
            long t2 = System.nanoTime();
            sorted.clear();
            int start = c + startY * W;
            int currentColor = pixels[start];
            int endRowY = startY - 1;
            int currentY = endRowY;
            boolean incremented = true;
            //find starting coords
            for(int row = startY - 1; row >= 0 && incremented; row--){
                int color = pixels[c + row * W];
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= 100;

                if(incremented) {
                    currentColor = color;
                    currentY = row;
                }
            }

            currentColor = pixels[start];

            incremented = true;
            //find stopping coords
            for(int row = startY + 1; row < H && incremented; row++){
                int color = pixels[row * W + c];
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= 100;
                if(incremented) {
                    currentColor = color;
                    endRowY = row;
                }
            }

            long t3 = System.nanoTime();

            // insertion sort of the run by intensity, stopped after 100000 swaps
            int size = endRowY - currentY + 1;
            // count is shared by all columns and never reset, so the 100000 limit applies to the
            // whole call; once it is passed, each later column stops at its first swap.
            insertion:
            for(int k = 1; k < size; k++){
                // Each element walks toward row 0 by swapping with the pixel above while it is
                // strictly darker by R+G+B; an equal sum ends the walk, so equal pixels keep their
                // order.
                for(int p = k + currentY; p > 0; p--){
                    int a = c + p * W;
                    int b = c + (p - 1) * W;
                    if(!lowerIntensity(pixels[a], pixels[b]))
                        break;
                    int temp = pixels[a];
                    pixels[a] = pixels[b];
                    pixels[b] = temp;
                    count++;
                    if(count > 100000)
                        break insertion;
                }
            }

            sortTime += System.nanoTime() - t3;
            scanTime += t3 - t2;
        }
        long tWrite = System.nanoTime();

        //load region into bitmap
        bitmap.setPixels(pixels, startX, W, startX, 0, width, H);

        long tEnd = System.nanoTime();

        Log.d(TAG, StringDecoder2.decode("") + Math.round((tEnd - t0) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round((t1 - t0) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round((tEnd - tWrite) * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round(scanTime * 1.0e-6) + "");
        Log.d(TAG, StringDecoder2.decode("") + Math.round(sortTime * 1.0e-6)
                + StringDecoder2.decode("") + count + StringDecoder2.decode(""));
    }

    /**
     * Stroke-time column sort: for each column within diam of x it seeds at row round(y), grows a
     * run up and down whose allowed colour step shrinks with distance from the seed, and
     * counting-sorts that run by R+G+B in the state's pixel array. The touched columns are then
     * copied into bitmap. The array from state.values must be row-major with the bitmap's width.
     */
    public static void pixelSort4(Bitmap bitmap, final ProgressiveState state, float x, float y, float diam){
        long t0 = System.nanoTime();
        int startX = Math.max(0, Math.round(x - diam));
        int endX = Math.min(bitmap.getWidth()-1, Math.round(x + diam));

        // Only the single seed row round(y) is used; a seed outside the bitmap makes the range
        // empty and returns.
        int startY = Math.max(0, Math.round(y));
        int endY = Math.min(bitmap.getHeight()-1, Math.round(y));

        if(startX > endX || startY > endY)
            return;

        // width counts the columns startX..endX; the closing setPixels copies exactly those
        // columns, over all H rows, with offset startX and stride W.
        int width = endX - startX + 1;

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        int[] pixels = (int[])state.values.get(StringDecoder2.decode(""));
        long t1 = System.nanoTime();

        int[] counter = new int[]{0};
        // 766 buckets cover every R+G+B sum from 0 to 765, and sorted has room for a whole column,
        // the longest run possible; both are reused across columns.
        int[] counts = new int[766];
        int[] sorted = new int[H];
        for(int c = startX; c <= endX; c++){
            counter[0] = 0;
            long t13 = System.nanoTime();
            int start = startY * W + c;
            int currentColor = pixels[start];
            // The run starts as just the seed row, so it always contains the seed and stays one
            // row long when the first neighbour fails.
            int currentY = startY;
            boolean incremented = true;
            //find starting coords, the allowed color step shrinks with the distance
            for(int row = startY - 1; row >= 0 && incremented; row--){
                int color = pixels[row * W + c];
                // The limit is dampen(distance / H) * 300. Example with H = 1000: within 10 rows
                // of the seed a step may be 300, up to 20 rows 225, up to 50 rows 150, up to 100
                // rows 75, up to 200 rows 37.5, and beyond that 15, so far rows need ever closer
                // colours to join.
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= dampen((float)(startY-row)/(float)H) * 300;

                if(incremented) {
                    currentColor = color;
                    currentY = row;
                }
            }

            currentColor = pixels[start];
            int endRowY = startY;

            incremented = true;
            //find stopping coords
            for(int row = startY + 1; row < H && incremented; row++){
                int color = pixels[row * W + c];
                incremented = (Bitmaps.rgbDistance(color, currentColor)) <= dampen((float)(row-startY)/(float)H) * 300;
                if(incremented) {
                    currentColor = color;
                    endRowY = row;
                }
            }

            long t23 = System.nanoTime();

            // With start c and stride W this sorts rows currentY..endRowY of column c in place,
            // darkest sum at the top; a one-row run is left as it is.
            radixSort(pixels, c, currentY, endRowY, W, counts, 766, sorted);

            long t33 = System.nanoTime();
        }
        long t3a = System.nanoTime();

        //load region into bitmap
        bitmap.setPixels(pixels, startX, W, startX, 0, width, H);

        long t4 = System.nanoTime();
    }

    /**
     * Line-walking global sort with the same geometry, threshold and sort choice as
     * globalPixelSort. It differs in how runs chain: c0 changes only when a pixel joins a run,
     * each new run's first pixel is read afresh from the buffer, and the write-back has no bounds
     * catch.
     */
    public void globalPixelSortA(Bitmap bitmap, final ProgressiveState state,
                                 float progress, float angle, String method,
                                 EvalContext context){
        long t0 = System.nanoTime();
        double theta = angle + Math.PI / 2;
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);

        // largest color distance between neighbours of one sorted run
        float M = 766 * progress * 0.01f;

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        int[] pixels = (int[])state.values.get(StringDecoder2.decode(""));
        final boolean radix = StringDecoder2.decode("").equals(method);

        int[] counts = new int[766];
        // As in globalPixelSort, row stepping is chosen when the line moves faster along y,
        // keeping |slope| at most 1.
        if(Math.abs(cos) < Math.abs(sin)){
            // lines advance one row per step
            int dir = sin < 0 ? 1 : 0;
            float slope = (float)(cos / sin);

            float start0 = H - 0.5f;
            float start1 = Math.min(0.5f, - start0 * slope);
            float start = Math.round(start1 - 0.5f) + 0.5f;

            float limit = W;
            float end0 = limit - 0.5f;
            float end1 = Math.max(end0, end0 - start0 * slope);
            float end = Math.round(end1 - 0.5f) + 0.5f;

            int[] row = new int[H];
            int[] sorted = new int[H];
            for (float x = start; x <= end; x++) {
                int i;
                float cx;
                if (x <= 0 || x >= limit) {
                    if (slope > 0) {
                        // enter the image through the first column
                        i = Math.round((0.5f - x) / slope);
                        cx = x + i * slope;
                    } else if (slope < 0) {
                        // enter the image through the last column
                        i = Math.round((end0 - x) / slope);
                        cx = x + i * slope;
                    } else {
                        cx = x;
                        i = 0;
                    }
                } else {
                    cx = x;
                    i = 0;
                }

                while (i < H - 1 && cx > 0 && cx < limit) {

                    int c0 = row[0] = pixels[(int) cx + i * W];
                    int j = i + 1;
                    float nx = x + j * slope;
                    int rowSize = 1;
                    boolean incremented = true;
                    //find stopping coords
                    while (j < H && nx > 0 && nx < limit && incremented) {
                        int c1 = pixels[(int) nx + j * W];
                        incremented = (Bitmaps.rgbDistance(c1, c0)) <= M;
                        if (incremented) {
                            j++;
                            nx += slope;
                            row[rowSize] = c1;
                            rowSize++;
                            c0 = c1;
                        }
                    }
                    if (rowSize > 1) {
                        if (radix)
                            radixSort(row, rowSize, counts, 766, sorted);
                        else interpolateSort(row, rowSize, sorted);
                        float a = x + i * slope;
                        if (dir != 0)
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                pixels[(int) a + i * W] = sorted[rowSize - 1 - k];
                            }
                        else
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                pixels[(int) a + i * W] = sorted[k];
                            }
                    } else {
                        i = j;
                    }
                }
                if (context.task != null)
                    context.task.reportProgress(
                            Integer.toString(hashCode()),
                            (x + 1 - start) / (end - start + 1));
            }
        } else {
            // lines advance one column per step
            int dir = cos < 0 ? 1 : 0;
            float slope = (float) (sin / cos);

            float start0 = W - 0.5f;
            float start1 = Math.min(0.5f, - start0 * slope);
            float start = Math.round(start1 - 0.5f) + 0.5f;

            float limit = H;
            float end0 = limit - 0.5f;
            float end1 = Math.max(end0, end0 - start0 * slope);
            float end = Math.round(end1 - 0.5f) + 0.5f;

            int[] row = new int[W];
            int[] sorted = new int[W];
            for (float y = start; y <= end; y++) {
                int i;
                float cy;
                if (y <= 0 || y >= limit) {
                    if (slope > 0) {
                        // enter the image through the first row
                        i = Math.round((0.5f - y) / slope);
                        cy = i * slope + y;
                    } else if (slope < 0) {
                        // enter the image through the last row
                        i = Math.round((end0 - y) / slope);
                        cy = i * slope + y;
                    } else {
                        cy = y;
                        i = 0;
                    }
                } else {
                    cy = y;
                    i = 0;
                }

                while (i < W - 1 && cy > 0 && cy < limit) {

                    int c0 = row[0] = pixels[(int) cy * W + i];
                    int j = i + 1;
                    float ny = j * slope + y;
                    int rowSize = 1;
                    boolean incremented = true;
                    //find stopping coords
                    while (j < W && ny > 0 && ny < limit && incremented) {
                        int c1 = pixels[(int) ny * W + j];
                        incremented = (Bitmaps.rgbDistance(c1, c0)) <= M;
                        if (incremented) {
                            j++;
                            ny += slope;
                            row[rowSize] = c1;
                            rowSize++;
                            c0 = c1;
                        }
                    }
                    if (rowSize > 1) {
                        if (radix)
                            radixSort(row, rowSize, counts, 766, sorted);
                        else interpolateSort(row, rowSize, sorted);
                        float a = i * slope + y;
                        if (dir != 0)
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                pixels[(int) a * W + i] = sorted[rowSize - 1 - k];
                            }
                        else
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                pixels[(int) a * W + i] = sorted[k];
                            }
                    } else {
                        i = j;
                    }
                }
                if (context.task != null)
                    context.task.reportProgress(
                            Integer.toString(hashCode()),
                            (y + 1 - start) / (end - start + 1));
            }
        }
        long t2 = System.nanoTime();

        bitmap.setPixels(pixels, 0, W, 0, 0, W, H);

        long t4 = System.nanoTime();
    }

    /**
     * Sorts the whole image along parallel lines: the lines follow angle + π/2 in radians, each is
     * cut into runs where every step between consecutive pixels has Bitmaps.rgbDistance at most M,
     * and each run longer than one pixel is replaced by its counting-sorted or gradient version
     * before the whole array is copied into bitmap. The fraction of lines done is reported to
     * context.task.
     */
    public void globalPixelSort(Bitmap bitmap, final ProgressiveState state,
                                float progress, float angle, String method,
                                EvalContext context){
        long t0 = System.nanoTime();
        // Example: angle 0 gives theta = π/2, cos ≈ 0 and sin = 1, so the lines are image columns
        // sorted from top to bottom; angle π/2 gives theta = π, cos = −1 and sin ≈ 0, so the lines
        // are image rows. M, set next, is progress percent of 766: progress 50 allows steps up to
        // 383.
        double theta = angle + Math.PI / 2;
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);

        // largest color distance between neighbours of one sorted run
        float M = 766 * progress * 0.01f;

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        int[] pixels = (int[])state.values.get(StringDecoder2.decode(""));
        // radix is true only when method equals the string decoded here; any other method,
        // including null, takes interpolateSort.
        final boolean radix = StringDecoder2.decode("").equals(method);

        int[] counts = new int[766];
        // Stepping along the axis the line moves along faster keeps |slope| at most 1, so every
        // step lands on the next row and at most one column over.
        if(Math.abs(cos) < Math.abs(sin)){
            // lines advance one row per step
            int dir = sin < 0 ? 1 : 0;
            // slope is the column shift per row. dir is 1 when sin < 0: the walk always goes down
            // the rows, so runs are then written reversed to keep the darkest first along the
            // line's direction, which points up.
            float slope = (float)(cos / sin);

            // start and end bound the column x at row 0, in pixel centres ending in .5, of lines
            // that can cross the image. Example H = 100, slope 0.5: start1 = min(0.5, −49.75) =
            // −49.75, start = round(−50.25) + 0.5 = −49.5, while end stays W − 0.5 because the max
            // keeps end0.
            float start0 = H - 0.5f;
            float start1 = Math.min(0.5f, - start0 * slope);
            float start = Math.round(start1 - 0.5f) + 0.5f;

            float limit = W;
            float end0 = limit - 0.5f;
            float end1 = Math.max(end0, end0 - start0 * slope);
            float end = Math.round(end1 - 0.5f) + 0.5f;

            // row collects one run's pixels along the line and sorted receives its ordered or
            // gradient version; both hold H entries, the longest possible run.
            int[] row = new int[H];
            int[] sorted = new int[H];
            for (float x = start; x <= end; x++) {
                float cx;
                int i;
                // With slope > 0 end stays W − 0.5, and with slope < 0 start stays 0.5, so x ≤ 0
                // only occurs for rising slopes and x ≥ W only for falling ones, matching the two
                // entry branches.
                if (x <= 0 || x >= limit) {
                    if (slope > 0) {
                        // enter the image through the first column
                        i = Math.round((0.5f - x) / slope);
                        // i is the row where the line reaches column 0.5. Example slope 0.5, x =
                        // −9.5: i = round(10 / 0.5) = 20 and cx = −9.5 + 10 = 0.5.
                        cx = x + i * slope;
                    } else if (slope < 0) {
                        // enter the image through the last column
                        i = Math.round((end0 - x) / slope);
                        // Example W = 100, slope −0.5, x = 109.5: i = round(−10 / −0.5) = 20 and
                        // cx = 109.5 − 10 = 99.5, the last column's centre.
                        cx = x + i * slope;
                    } else {
                        cx = x;
                        i = 0;
                    }
                } else {
                    cx = x;
                    i = 0;
                }

                // A run needs at least one more row after i, so a line entering on the bottom row
                // sorts nothing. When the line misses the image, c0 is set to 0 and the loop below
                // does not run.
                int last = H - 1;
                int c0;
                if (i < last && cx > 0 && cx < limit)
                    c0 = pixels[(int) cx + i * W];
                else
                    c0 = 0;
                // Each pass builds one run starting at row i, sorts it if it has more than one
                // pixel, and moves i to j, the first row after the run; the loop ends when fewer
                // than two rows remain.
                while (i < last && cx > 0 && cx < limit) {

                    // c0 is the run's first pixel: on the first pass the pixel at the entry point,
                    // afterwards the pixel that stopped the previous run, which sits at row j
                    // where the new run begins.
                    row[0] = c0;
                    int j = i + 1;
                    float nx = x + j * slope;
                    int rowSize = 1;
                    boolean incremented = true;
                    //find stopping coords
                    while (j < H && nx > 0 && nx < limit && incremented) {
                        // The column is (int) nx, truncating the fractional position; starting x
                        // values ending in .5 sample pixel centres.
                        int c1 = pixels[(int) nx + j * W];
                        // The step is measured between neighbours, not from the run's first pixel,
                        // so a slow gradient can form one long run.
                        incremented = (Bitmaps.rgbDistance(c1, c0)) <= M;
                        if (incremented) {
                            j++;
                            nx += slope;
                            row[rowSize] = c1;
                            rowSize++;
                        }
                        // c0 takes c1 whether or not c1 joined, so after a rejection it holds the
                        // pixel that starts the next run.
                        c0 = c1;
                    }
                    // A single pixel needs no sorting; i = j below then starts the next run at the
                    // rejected pixel.
                    if (rowSize > 1) {
                        if (radix)
                            radixSort(row, rowSize, counts, 766, sorted);
                        else interpolateSort(row, rowSize, sorted);
                        // a retraces the same column positions as the scan, starting from row i,
                        // so each value lands back on a pixel of the run; i advances with k and
                        // ends at j.
                        float a = x + i * slope;
                        // Radix output is ascending by R+G+B, so dir 0 puts the darkest first
                        // along increasing rows, while dir 1 writes from the last entry backward,
                        // brightest first along the walk.
                        if (dir != 0)
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                // An index past either end of the array stops writing this run;
                                // the rest of sorted is dropped and i stays short of j.
                                try {
                                    pixels[(int) a + i * W] = sorted[rowSize - 1 - k];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    break;
                                }
                            }
                        else
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                try {
                                    pixels[(int) a + i * W] = sorted[k];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    break;
                                }
                            }
                    } else {
                        i = j;
                    }
                }
                // Fraction of lines finished: with start 0.5 and end 99.5 the first line reports
                // 0.01 and the last 1.0. Only context.task is tested, so context itself must not
                // be null.
                if (context.task != null)
                    context.task.reportProgress(
                            Integer.toString(hashCode()),
                            (x + 1 - start) / (end - start + 1));
            }
        } else {
            // lines advance one column per step
            int dir = cos < 0 ? 1 : 0;
            // Column-stepping mirror of the branch above: slope is the row shift per column, y is
            // the row at column 0, and dir is set when cos < 0, as for angle π/2, so runs are
            // written reversed.
            float slope = (float) (sin / cos);

            // Same bounds computation as the row-stepping branch with W and H exchanged.
            float start0 = W - 0.5f;
            float start1 = Math.min(0.5f, - start0 * slope);
            float start = Math.round(start1 - 0.5f) + 0.5f;

            float limit = H;
            float end0 = limit - 0.5f;
            float end1 = Math.max(end0, end0 - start0 * slope);
            float end = Math.round(end1 - 0.5f) + 0.5f;

            int[] row = new int[W];
            int[] sorted = new int[W];
            for (float y = start; y <= end; y++) {
                int i;
                float cy;
                // Entry rules mirror the row-stepping case: lines above the image (slope > 0)
                // enter at row 0.5, lines below it (slope < 0) at row H − 0.5.
                if (y <= 0 || y >= limit) {
                    if (slope > 0) {
                        // enter the image through the first row
                        i = Math.round((0.5f - y) / slope);
                        cy = i * slope + y;
                    } else if (slope < 0) {
                        // enter the image through the last row
                        i = Math.round((end0 - y) / slope);
                        cy = i * slope + y;
                    } else {
                        cy = y;
                        i = 0;
                    }
                } else {
                    cy = y;
                    i = 0;
                }

                // Same run loop with x and y exchanged: pixels are indexed (int) ny * W + column,
                // and a run needs at least one more column after i.
                int last = W - 1;
                int c0;
                if (i < last && cy > 0 && cy < limit)
                    c0 = pixels[(int) cy * W + i];
                else
                    c0 = 0;
                while (i < last && cy > 0 && cy < limit) {

                    row[0] = c0;
                    int j = i + 1;
                    float ny = j * slope + y;
                    int rowSize = 1;
                    boolean incremented = true;
                    //find stopping coords
                    while (j < W && ny > 0 && ny < limit && incremented) {
                        int c1 = pixels[(int) ny * W + j];
                        incremented = (Bitmaps.rgbDistance(c1, c0)) <= M;
                        if (incremented) {
                            j++;
                            ny += slope;
                            row[rowSize] = c1;
                            rowSize++;
                        }
                        c0 = c1;
                    }
                    if (rowSize > 1) {
                        if (radix)
                            radixSort(row, rowSize, counts, 766, sorted);
                        else interpolateSort(row, rowSize, sorted);
                        float a = i * slope + y;
                        if (dir != 0)
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                try {
                                    pixels[(int) a * W + i] = sorted[rowSize - 1 - k];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    break;
                                }
                            }
                        else
                            for (int k = 0; k < rowSize; k++, i++, a += slope) {
                                try {
                                    pixels[(int) a * W + i] = sorted[k];
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    break;
                                }
                            }
                    } else {
                        i = j;
                    }
                }
                if (context.task != null)
                    context.task.reportProgress(
                            Integer.toString(hashCode()),
                            (y + 1 - start) / (end - start + 1));

            }
        }
        long t2 = System.nanoTime();

        // The whole array is copied back, so every pixel of bitmap is rewritten, sorted or not.
        bitmap.setPixels(pixels, 0, W, 0, 0, W, H);

        long t4 = System.nanoTime();
    }

    /**
     * Randomised quicksort, ascending by R+G+B, over elements l..r of a strided view where element
     * k sits at arr[k * stride + start]. The pivot is swapped to l, strictly darker elements are
     * gathered right after it, the pivot moves to the end of that group and both sides are sorted
     * recursively. Example with sums [5, 3, 8] and pivot 5: 3 stays in slot l + 1, m becomes 2,
     * the pivot swaps with slot l + 1 giving [3, 5, 8], and both recursive ranges hold at most one
     * element.
     */
    public static final void quickSort(final int[] arr, int start, int l, int r, int stride) {
        if (l >= r) return;
        int n = r - l + 1;
        int randomPos = RND.nextInt(n);
        int q = l * stride + start;
        int p = (randomPos + l) * stride + start;
        int t0 = arr[q];
        arr[q] = arr[p];
        arr[p] = t0;
        int pivot = arr[q];
        // m counts the pivot plus the elements found darker, so slots l + 1 to l + m − 1 hold the
        // darker ones; elements with the pivot's sum stay on the right side.
        int m = 1;
        for (int next = 1; next < n; next++) {
            int j = (l + next) * stride + start;
            if (lowerIntensity(arr[j], pivot)) {
                int k = (l + m) * stride + start;
                int t1 = arr[k];
                arr[k] = arr[j];
                arr[j] = t1;
                m++;
            }
        }
        int mid = m + l;
        //swap pivot to its resting place
        int pos = (mid - 1) * stride + start;
        int t2 = arr[q];
        arr[q] = arr[pos];
        arr[pos] = t2;
        quickSort(arr, start, l, mid - 2, stride);
        quickSort(arr, start, mid, r, stride);
    }

    /**
     * R + G + B ranges from 0 to 765, which is why the counting arrays here have 766 entries.
     */
    public static int getLum(int x) {
        return Color.red(x) + Color.green(x) + Color.blue(x);
    }

    /**
     * Counting sort of elements l..r of a strided view by getLum, stable for equal sums, written
     * back in place. ref must have n entries with n above 765 and sorted at least r − l + 1; both
     * are overwritten. Zero or one element returns untouched. Example: sums [2, 0, 2] give counts
     * ref[0] = 1 and ref[2] = 2, start offsets 0, 1, 1, and output order second, first, third.
     */
    public static final void radixSort(final int[] arr, final int start, int l, int r, int stride, int[] ref, int n, final int[] sorted) {
        if (l >= r) return;
        int k = 0;
        for (int i = 0; i < n; i++) {
            ref[i] = 0;
        }

        int q = start + l * stride;
        int j = q;
        for (int i = l; i <= r; i++) {
            int lum = getLum(arr[j]);
            j += stride;
            ref[lum]++;
        }

        // ref[i] becomes the first output slot for sum i, which is the count of all smaller sums.
        int g = 0;
        for (int i = 0; i < n; i++) {
            int count = ref[i];
            ref[i] = g;
            g += count;
        }

        //sort pixels into the buffer
        j = q;
        for (int i = l; i <= r; i++) {
            int t = arr[j];
            int lum = getLum(t);
            sorted[ref[lum]] = t;
            ref[lum]++;
            j += stride;
        }
        //overwrite the content of the original array
        while (l <= r) {
            // The buffer holds the run from index 0, so k starts at 0 while q steps through the
            // strided positions from l to r.
            arr[q] = sorted[k];
            q += stride;
            l++;
            k++;
        }
    }

    /**
     * Same counting sort for the first len entries of arr, but the result stays in sorted and arr
     * is left unchanged; callers read sorted. ref needs n entries with n above 765 and sorted at
     * least len; len 0 or less returns without touching sorted.
     */
    public static final void radixSort(final int[] arr, int len, int[] ref, int n, final int[] sorted) {
        if (len <= 0) return;
        for (int i = 0; i < n; i++) {
            ref[i] = 0;
        }

        for (int i = 0; i < len; i++) {
            ref[getLum(arr[i])]++;
        }

        int g = 0;
        for (int i = 0; i < n; i++) {
            int count = ref[i];
            ref[i] = g;
            g += count;
        }

        for (int i = 0; i < len; i++) {
            int t = arr[i];
            int lum = getLum(t);
            sorted[ref[lum]] = t;
            ref[lum]++;
        }
    }

    /**
     * Replaces elements l..r of a strided view with a gradient rather than reordering them: it
     * finds the darkest and brightest colour by R+G+B and writes Bitmaps.interpolateColors results
     * from fraction 0 at l to 1 at r, for example 0, 0.5 and 1 for three elements. Ties keep the
     * first colour found, since both tests are strict.
     */
    public static final void interpolateSort(final int[] arr, int start, int l, int r, int stride) {
        if (l >= r) return;
        int minLum = Integer.MAX_VALUE;
        int maxLum = Integer.MIN_VALUE;
        // These start values are replaced by the first element, whose sum is below
        // Integer.MAX_VALUE and above Integer.MIN_VALUE, so they never reach the output.
        int darkest = -1;
        int brightest = 0xFF000000;
        for (int row = l; row <= r; row++) {
            int color = arr[row * stride + start];
            int lum = Color.red(color) + Color.green(color) + Color.blue(color);
            if (lum < minLum) {
                darkest = color;
                minLum = lum;
            }
            if (lum > maxLum) {
                brightest = color;
                maxLum = lum;
            }
        }
        // replace the run with a gradient from its darkest to its brightest color
        for (int row = l; row <= r; row++) {
            arr[row * stride + start] = Bitmaps.interpolateColors((float) (row - l) / (r - l), darkest, brightest);
        }
    }

    /**
     * Gradient version for the first len entries of arr, written into sorted with fraction i /
     * (len − 1), leaving arr unchanged. A len of 1 gives 0 / 0, which is NaN in float arithmetic;
     * the global passes call it only for runs longer than one.
     */
    public static final void interpolateSort(final int[] arr, int len, final int[] sorted) {
        if (len <= 0) return;
        int minLum = Integer.MAX_VALUE;
        int maxLum = Integer.MIN_VALUE;
        int darkest = -1;
        int brightest = 0xFF000000;
        for (int i = 0; i < len; i++) {
            int color = arr[i];
            int lum = Color.red(color) + Color.green(color) + Color.blue(color);
            if (lum < minLum) {
                darkest = color;
                minLum = lum;
            }
            if (lum > maxLum) {
                brightest = color;
                maxLum = lum;
            }
        }
        // fill the output with a gradient from the darkest to the brightest color
        for (int i = 0; i < len; i++) {
            sorted[i] = Bitmaps.interpolateColors((float) i / (len - 1), darkest, brightest);
        }
    }

    /**
     * Logging copy of quickSort that compares raw int values with < instead of R+G+B sums, writing
     * the array to the log on entry, after the pivot swap, after each partition step and after
     * placing the pivot.
     */
    public static final void quickSortTest(final int[] arr, int start, int l, int r, int stride) {
        String rangeLabel = StringDecoder2.decode("");
        String arrayLabel = StringDecoder2.decode("");
        Log.d(TAG, rangeLabel + l + "" + r + arrayLabel + Strings.commaSeparate(Collections.arrayList(arr)));
        if (l >= r) return;
        int n = r - l + 1;
        int randomPos = RND.nextInt(n);

        int i = l * stride + start;
        int next = (randomPos + l) * stride + start;
        // swap random and position l pixels
        int x0 = arr[i];
        arr[i] = arr[next];
        arr[next] = x0;
        int pivot = arr[i];

        String swapLabel = StringDecoder2.decode("");
        String contents = Strings.commaSeparate(Collections.arrayList(arr));
        String countLabel = StringDecoder2.decode("");
        String pivotLabel = StringDecoder2.decode("");
        Log.d(TAG, swapLabel + l + "" + r + arrayLabel + contents + countLabel + "" + pivotLabel + pivot);

        int m = 1;
        for (int k = 1; k < n; k++) {
            int j = (l + k) * stride + start;
            if (arr[j] < pivot) {
                int q = (l + m) * stride + start;
                int t = arr[q];
                arr[q] = arr[j];
                arr[j] = t;
                m++;
            }

            Log.d(TAG, StringDecoder2.decode("") + k + ""
                    + Strings.commaSeparate(Collections.arrayList(arr)) + countLabel + m + pivotLabel + pivot);
        }

        //swap pivot
        int mid = l + m;
        int pos = (mid - 1) * stride + start;
        int t = arr[i];
        arr[i] = arr[pos];
        arr[pos] = t;

        Log.d(TAG, StringDecoder2.decode("") + l + "" + r + arrayLabel
                + Strings.commaSeparate(Collections.arrayList(arr)) + countLabel + m + pivotLabel + pivot);
        Log.d(TAG, StringDecoder2.decode(""));
        quickSortTest(arr, start, l, mid - 2, stride);
        quickSortTest(arr, start, mid, r, stride);
    }

    /**
     * quickSort with a budget: counter[0] counts swaps across all recursive calls, since the
     * one-element array is shared, and once it passes 1000 no further partition starts, leaving
     * the range only partly ordered. The test happens only on entry, so a single partition can run
     * past 1000.
     */
    public static final void limitedQuickSort(final int[] arr, int start, int l, int r,
                                              int stride, int[] counter) {
        if (l >= r) return;
        if (counter[0] > 1000) return;

        int n = r - l + 1;
        int randomPos = RND.nextInt(n);

        int pos = l * stride + start;
        int j = (randomPos + l) * stride + start;
        // swap random and position l pixels
        int x0 = arr[pos];
        arr[pos] = arr[j];
        arr[j] = x0;
        counter[0]++;
        int pivot = arr[pos];

        int m = 1;
        for (int next = 1; next < n; next++) {
            int q = (l + next) * stride + start;
            if (lowerIntensity(arr[q], pivot)) {
                int k = (l + m) * stride + start;
                int t = arr[k];
                arr[k] = arr[q];
                arr[q] = t;
                counter[0]++;
                m++;
            }
        }
        //swap pivot to its resting place
        int mid = l + m;
        int q = (mid - 1) * stride + start;
        int x1 = arr[pos];
        arr[pos] = arr[q];
        arr[q] = x1;
        counter[0]++;

        limitedQuickSort(arr, start, l, mid - 2, stride, counter);
        limitedQuickSort(arr, start, mid, r, stride, counter);
    }

    /**
     * Swaps elements pos + first and pos + second of the strided view given by start and stride.
     */
    public static final void swap(final int[] source, int start, int pos, int stride, int first, int second) {
        int i = (first + pos) * stride + start;
        int j = start + (pos + second) * stride;
        int t0 = source[i];
        source[i] = source[j];
        source[j] = t0;
    }

    /**
     * Strict comparison, so equal R+G+B sums count as not lower, which ends insertion steps and
     * keeps equal elements out of the darker side of a partition.
     */
    public static final boolean lowerIntensity(int x, int y){
        return Color.red(x) + Color.green(x) + Color.blue(x) < Color.red(y) + Color.green(y) + Color.blue(y);
    }

    static void test(){
        int[] arr = new int[]{};
        Log.d(TAG, StringDecoder2.decode("") + Strings.commaSeparate(Collections.arrayList(arr)));
        quickSortTest(arr, 0, 0, 5, 1);
        Log.d(TAG, StringDecoder2.decode("") + Strings.commaSeparate(Collections.arrayList(arr)));
    }

    @Override
    public Filter copy() {

        // The copy is a new instance filled by copyChildren; the create factories' default
        // arguments are not applied here.
        PixelSortedImage image = new PixelSortedImage();
        copyChildren(image);
        return image;
    }

    /**
     * Step function over a fraction of the image height, used by pixelSort4 to scale its 300
     * colour-step limit. Example: 0.03 is above 0.02 and at most 0.05, so it returns 0.5; anything
     * above 0.2 returns 0.05.
     */
    public static final float dampen(float progress){
        if(progress <=0.01) return 1;
        else if(progress <=0.02) return 0.75f;
        else if(progress <=0.05) return 0.5f;
        else if(progress <=0.1) return 0.25f;
        else if(progress <=0.2) return 0.125f;
        else return 0.05f;
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    /**
     * Holder for a Triplet of bitmaps, a Paint and four Canvas references, all public; the
     * constructor stores the given references without copying them.
     */
    static class Helper1{

        public Canvas canvas1;
        public Canvas canvas2;
        public Canvas canvasMask;
        public Paint paint;
        public Canvas canvasResult;

        public Triplet<Bitmap, Bitmap, Bitmap> bmps;

        public Helper1(Triplet<Bitmap, Bitmap, Bitmap> bmps,
                       Paint paint, Canvas canvas1, Canvas canvas2,
                       Canvas canvasMask, Canvas canvasResult){
            this.bmps = bmps;
            this.paint = paint;
            this.canvas1 = canvas1;
            this.canvas2 = canvas2;
            this.canvasMask = canvasMask;
            this.canvasResult = canvasResult;
        }

    }

}
