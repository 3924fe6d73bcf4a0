/*
 * Static Android helpers for measuring colour in bitmaps and for transforming, blurring, scaling
 * and loading them. Colour analysis reads pixels into int ARGB arrays or samples them one by one,
 * then feeds them to the k-means routines, the averaging code and the distance functions, which
 * the palette builders at the top of the class combine. Most transforms draw into a freshly
 * created bitmap through a Canvas and Paint, or rewrite an int pixel array and copy it back;
 * applyAlpha, clearBitmap, the three-argument applyMatrix and drawBitmapInCircle instead write
 * into a bitmap the caller passes. Loading takes two passes over a stream, first for bounds and
 * then for pixels, followed by downscaling and EXIF rotation. The static context must be set with
 * setContext before blur2 or the two-argument RenderScript blurs run; those blurs create the
 * RenderScript objects on first use and reuse them afterwards.
 */
package zenderex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import unnamed.StringDecoder2;

public class Bitmaps {
    /**
     * Class.toString() gives "class " followed by the qualified name, and every log call in this
     * class uses that text as its tag.
     */
    private static final String TAG = Bitmaps.class.toString();
    /**
     * Static reference set by setContext and dropped by clearContext. blur2 reads it for
     * resources, and the lazy RenderScript creation in rsBlur and rsAndResizeBlur reads it, so it
     * must be non-null when those first run.
     */
    private static Context context;
    
    /**
     * Passes the whole bitmap as the region. The work is done by the five-argument overload.
     */
    public static int getDominantColor(Bitmap bmp) {
        return getDominantColor(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
    }
    
    /**
     * Takes every pixel of a copy whose longer side is 100, clusters them into 5 centres, then
     * scores each centre by how many of those pixels lie within Manhattan RGB distance 50 of it.
     * For example, a pixel (100,100,100) against a centre (120,110,90) is 20+10+10 = 40 away and
     * counts. The centre with the highest count is returned, and ties go to the earlier centre
     * because the comparison is strict.
     */
    public static int getDominantColor(Bitmap bmp, double x, double y, double w, double h) {
        int[] whole = getPixelsFromDownsizedImage(bmp, 100);
        int[] clusters = getKMeansColors(bmp, 5, whole, x, y, w, h);
        // Starting at -1 means the first centre is taken even when no pixel is close to it, so
        // bestColor is a real centre whenever at least one cluster exists.
        int bestCient = -1;
        int bestColor = 0;
        for(int i = 0; i < clusters.length; i++) {
            int client = clusters[i];
            int coient = 0;
            for(int j = 0; j < whole.length; j++) {
                if(rgbDistanceInt(client, whole[j]) < 50) {
                    coient++;
                }
            }
            if(bestCient < coient) {
                bestCient = coient;
                bestColor = client;
            }
        }
        return bestColor;
    }
    
    /**
     * Runs the clustering three times on 300 pixels sampled from the region and keeps the run
     * whose centres are most spread out. The spread is the sum of Euclidean RGB distances over
     * every unordered pair of centres, so i = 4 gives 6 pairs. With i of 0 or 1 every score is 0
     * and the first run is returned.
     */
    public static int[] getPrincipalColors(Bitmap bitmap, int i, double x, double y, double w, double h) {
        ArrayList<int[]> tris = new ArrayList<int[]>();
        for(int j = 0; j < 3; j++) {
            int[] cololrs = getKMeansColors(bitmap, i, 300, x, y, w, h);
            tris.add(cololrs);
        }
        int winner = -1;
        // Any real score, including 0, beats negative infinity, so winner is set on the first pass
        // and the get at the end never receives -1.
        float bestDist = Float.NEGATIVE_INFINITY;
        for(int j = 0; j < 3; j++) {
            int[] colors = tris.get(j);
            float dist = 0;
            for(int k = 1; k < colors.length; k++) {
                for(int k2 = 0; k2 < k; k2++) {
                    dist += rgbDistanceQuadratic(colors[k], colors[k2]);
                }
            }
            if(dist > bestDist) {
                bestDist = dist;
                winner = j;
            }
        }
        return tris.get(winner);
    }
    
    /**
     * Same selection as the six-argument overload, but it clusters 500 samples that first pass
     * through adjustGammaContrastSaturation. The returned centres are therefore colours of the
     * adjusted image, not of the original pixels.
     */
    public static int[] getPrincipalColors(Bitmap bitmap, int i, double x, double y, double w, double h, float gamma, float contrast, float saturation) {
        ArrayList<int[]> tris = new ArrayList<int[]>();
        for(int j = 0; j < 3; j++) {
            int[] cololrs = getKMeansColors(bitmap, i, 500, x, y, w, h, gamma, contrast, saturation);
            tris.add(cololrs);
        }
        int winner = -1;
        float bestDist = Float.NEGATIVE_INFINITY;
        for(int j = 0; j < 3; j++) {
            int[] colors = tris.get(j);
            float dist = 0;
            for(int k = 1; k < colors.length; k++) {
                for(int k2 = 0; k2 < k; k2++) {
                    dist += rgbDistanceQuadratic(colors[k], colors[k2]);
                }
            }
            if(dist > bestDist) {
                bestDist = dist;
                winner = j;
            }
        }
        return tris.get(winner);
    }
    
    /**
     * Builds a palette of i colours. Slot 0 is black and slot 1 is white. The remaining i - 2
     * slots come from floor(sqrt(i)) hue-and-saturation clusters, where each cluster keeps its hue
     * and saturation and is repeated at evenly spaced lightness levels. The clustering runs ten
     * times with saturation weight 0.3, and the run with the largest pairwise rgbDistanceHS spread
     * is used.
     */
    public static int[] getPrincipalColors2(Bitmap bitmap, int i, double x, double y, double w, double h) {
        int clients = (int)Math.sqrt(i);
        ArrayList<int[]> tris = new ArrayList<int[]>();
        for(int j = 0; j < 10; j++) {
            int[] cololrs = getKMeansColorsByHueAndSaturation(bitmap, clients, 300, 0.3f, x, y, w, h);
            tris.add(cololrs);
        }
        int winner = -1;
        float bestDist = Float.NEGATIVE_INFINITY;
        for(int j = 0; j < 10; j++) {
            int[] colors = tris.get(j);
            float dist = 0;
            for(int k = 1; k < colors.length; k++) {
                for(int k2 = 0; k2 < k; k2++) {
                    dist += rgbDistanceHS(colors[k], colors[k2], 0.3f);
                }
            }
            if(dist > bestDist) {
                bestDist = dist;
                winner = j;
            }
        }
        int[] colors = tris.get(winner);
        int[] result = new int[i];
        // toUse is the number of slots left after black and white. each is how many slots a
        // cluster fills, rounded up: for i = 10 there are clients = 3, toUse = 8 and each =
        // ceil(8/3) = 3.
        int toUse = i - 2;
        final int each = (int)Math.ceil((float)toUse / clients);
        if(i >= 1) {
            result[0] = Color.BLACK;
        }
        if(i >= 2) {
            result[1] = Color.WHITE;
        }
        if(i >= 3) {
            String message = StringDecoder2.decode("") + i + StringDecoder2.decode("") + each
                    + StringDecoder2.decode("") + clients;
            String logTag = StringDecoder2.decode("");
            Log.d(logTag, message);
            // For i = 10, k = 2..4 map to cluster 0, k = 5..7 to cluster 1, and k = 8..9 to
            // cluster 2. Since each * clients >= toUse, (k - 2) / each stays below clients, so the
            // index into colors is always in range.
            for(int k = 2; k < i; k++) {
                int chient = (k - 2) / each;
                int elient = (k - 2) % each; // 0 - each - 1
                // The last cluster may fill fewer slots than each. In the i = 10 case cluster 2
                // gets min(3, 8 - 6) = 2, so its lightness steps are spaced for two entries
                // instead of three.
                int usedPerChient = Math.min(each, toUse - chient * each);
                Log.d(logTag, StringDecoder2.decode("") + k + StringDecoder2.decode("") + chient + StringDecoder2.decode("") + elient
                        + StringDecoder2.decode("") + usedPerChient);
                float[] hsl = HSLColor.fromRGB(colors[chient]);
                // Lightness is set to 100 * (n + 1) / (used + 1), which stays strictly between 0
                // and 100. Three entries give 25, 50 and 75, and two give about 33.3 and 66.7.
                // This class treats the third HSL component on a 0..100 scale, as
                // changeColorLuminosity also does.
                hsl[2] = (100 * (elient + 1)) / (float)(usedPerChient + 1);
                result[k] = HSLColor.toRGB(hsl);
            }
        }
        return result;
    }
    
    /**
     * Collects justGet samples at coordinates that Numeric.rndRealRange draws over [x, x + w] and
     * [y, y + h]. Each coordinate is rounded and clamped into the bitmap, so a region that hangs
     * off the image repeats its edge pixels instead of failing. Each sample is colour-adjusted
     * before the samples are clustered.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int i, int justGet, double x, double y, double w, double h, float gamma, float contrast, float saturation) {
        int[] whole = new int[justGet];
        int maxW = bitmap.getWidth();
        int maxH = bitmap.getHeight();
        for(int j = 0; j < justGet; j++) {
            int col = 
                adjustGammaContrastSaturation(
                        bitmap.getPixel(
                            Math.min(maxW - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)x, (float)(x + w))))),
                            Math.min(maxH - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)y, (float)(y + h)))))
                        ), gamma, contrast, saturation);
            whole[j] = col;
        }
        return getKMeansColors(bitmap, i, whole, x, y, maxW, maxH);
    }
    
    /**
     * Same sampling as the adjusted overload, without the colour adjustment, and then the same
     * clustering on the raw pixels.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int i, int justGet, double x, double y, double w, double h) {
        int[] whole = new int[justGet];
        int maxW = bitmap.getWidth();
        int maxH = bitmap.getHeight();
        for(int j = 0; j < justGet; j++) {
            int col = 
                bitmap.getPixel(
                            Math.min(maxW - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)x, (float)(x + w))))),
                            Math.min(maxH - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)y, (float)(y + h)))))
                        );
            whole[j] = col;
        }
        return getKMeansColors(bitmap, i, whole, x, y, maxW, maxH);
    }
    
    /**
     * Lloyd-style k-means in RGB. Each channel of every centre starts at a value from
     * Numeric.rnd(256). Each pass assigns every sample to its nearest centre by Euclidean
     * distance, and ties go to the lower index. Each centre then moves to the rounded mean of its
     * members. Passes repeat until the centres' total movement is at most 1. Centres are built
     * with Color.rgb, so they are opaque whatever the samples' alpha.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int i, int[] whole, double x, double y, double w, double h) {
        int justGet = whole.length;
        int[] clusters = new int[i];
        for(int j = 0; j < i; j++) {
            clusters[j] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }
        ArrayList<ArrayList<Integer>> clustert = new ArrayList<ArrayList<Integer>>();
        for(int j = 0; j < i; j++) {
            clustert.add(new ArrayList<Integer>());
        }
        float delta = Float.MAX_VALUE;
        // delta starts at Float.MAX_VALUE so that at least one assignment pass always runs.
        while(delta > 1) {       
            for(ArrayList<Integer> cluster : clustert) {
                cluster.clear();
            }
            for(int j = 0; j < justGet; j++) {
                int col = whole[j];
                int clusterToAdd = -1;
                float clusterDist = Float.MAX_VALUE;
                for(int j2 = 0; j2 < i; j2++) {
                    float dist = rgbDistanceQuadratic(col, clusters[j2]);
                    if(dist < clusterDist) {
                        clusterDist = dist;
                        clusterToAdd = j2;
                    }
                }
                // Any finite distance is below Float.MAX_VALUE, so with at least one centre
                // clusterToAdd has been set to a real index before this add.
                clustert.get(clusterToAdd).add(col);
            }
            int[] newClusters = new int[i];
            for(int j = 0; j < i; j++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for(int c : clustert.get(j)) {
                    sumR += Color.red(c);
                    sumG += Color.green(c);
                    sumB += Color.blue(c);
                }
                // A centre that received no samples is replaced by sample j itself, which keeps it
                // from becoming a mean over zero members. This step needs i to be no larger than
                // the number of samples.
                if(clustert.get(j).size() == 0) {
                    newClusters[j] = whole[j];
                } else {
                    newClusters[j] = Color.rgb(Math.round(sumR / (float)clustert.get(j).size()), Math.round(sumG / (float)clustert.get(j).size()), 
                        Math.round(sumB / (float)clustert.get(j).size()));
                }
            }
            delta = 0;
            for(int j = 0; j < i; j++) {
                delta += rgbDistanceQuadratic(clusters[j], newClusters[j]);
                // Only whether the total exceeds 1 matters to the loop condition, so the summing
                // stops as soon as it does.
                if(delta > 1) {
                    break;
                }
            }
            // The new centres replace the old ones only after delta has been measured against the
            // old ones.
            clusters = newClusters;
        }
        return clusters;
    }
    
    /**
     * The same k-means, with two differences. Samples are assigned by rgbDistanceHS with the given
     * saturation weight, and convergence is measured in that metric. Centres are still recomputed
     * as RGB means, and the samples are drawn from the region exactly as in getKMeansColors.
     */
    public static int[] getKMeansColorsByHueAndSaturation(Bitmap bitmap, int i, int justGet, float satWeight, double x, double y, double w, double h) {
        int[] whole = new int[justGet];
        int maxW = bitmap.getWidth();
        int maxH = bitmap.getHeight();
        for(int j = 0; j < justGet; j++) {
            int col = 
                bitmap.getPixel(
                            Math.min(maxW - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)x, (float)(x + w))))),
                            Math.min(maxH - 1, Math.max(0, Math.round(Numeric.rndRealRange((float)y, (float)(y + h)))))
                        );
            whole[j] = col;
        }
        int[] clusters = new int[i];
        for(int j = 0; j < i; j++) {
            clusters[j] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }
        ArrayList<ArrayList<Integer>> clustert = new ArrayList<ArrayList<Integer>>();
        for(int j = 0; j < i; j++) {
            clustert.add(new ArrayList<Integer>());
        }
        float delta = Float.MAX_VALUE;
        while(delta > 1) {       
            for(ArrayList<Integer> cluster : clustert) {
                cluster.clear();
            }
            for(int j = 0; j < justGet; j++) {
                int col = whole[j];
                int clusterToAdd = -1;
                float clusterDist = Float.MAX_VALUE;
                for(int j2 = 0; j2 < i; j2++) {
                    float dist = rgbDistanceHS(col, clusters[j2], satWeight);
                    if(dist < clusterDist) {
                        clusterDist = dist;
                        clusterToAdd = j2;
                    }
                }
                clustert.get(clusterToAdd).add(col);
            }
            int[] newClusters = new int[i];
            for(int j = 0; j < i; j++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for(int c : clustert.get(j)) {
                    sumR += Color.red(c);
                    sumG += Color.green(c);
                    sumB += Color.blue(c);
                }
                // An empty cluster gives 0 / 0 = NaN for every channel, and Math.round turns NaN
                // into 0, so that centre becomes black for the next pass.
                newClusters[j] = Color.rgb(Math.round(sumR / (float)clustert.get(j).size()), Math.round(sumG / (float)clustert.get(j).size()), 
                        Math.round(sumB / (float)clustert.get(j).size()));
            }
            delta = 0;
            for(int j = 0; j < i; j++) {
                // Movement is summed in hue/saturation units, so with weight 0.3 a 5-degree hue
                // shift alone contributes 3.5 and keeps the loop going.
                delta += rgbDistanceHS(clusters[j], newClusters[j], satWeight);
            }
            clusters = newClusters;
        }
        return clusters;
    }
    
    /**
     * Averages a rectangle of pixels. The start is floor(x) and the inclusive end is floor(x +
     * wid), both clamped to the bitmap. For example, x = 10.5 and wid = 4 give columns 10..14,
     * which is 5 pixels. A region whose clamped width or height reaches only a single column or
     * row returns black, as does one with nothing inside the bitmap. The result is opaque, and the
     * source alpha is ignored.
     */
    public static int getAverageColor(Bitmap b, double x, double y, float wid, float hig) {
        final int x0 = Math.max(0, (int)Math.floor(x));
        final int x1 = Math.min(b.getWidth() - 1, (int)Math.floor(wid + x));
        final int y0 = Math.max(0, (int)Math.floor(y));
        final int y1 = Math.min(b.getHeight() - 1, (int)Math.floor(hig + y));
        // The test is <= rather than <, so a region one pixel wide or tall also takes this early
        // return.
        if(x1 <= x0 || y1 <= y0) {
            return Color.BLACK;
        }
        final int w = x1 - x0 + 1;
        final int h = y1 - y0 + 1;
        final int len = w * h;
        int[] pixels = new int[len];
        // The stride equals the region width w, so the array holds the rectangle row by row with
        // no gaps.
        b.getPixels(pixels, 0, w, x0, y0, w, h);
        float sumR = 0; float sumG = 0; float sumB = 0;
        float count = 0;
        for(int i = 0; i < len; i++) {
            int pixel = pixels[i];
            sumR += Color.red(pixel);
            sumG += Color.green(pixel);
            sumB += Color.blue(pixel);
            count++;
        }
        return Color.argb(255, Math.round(sumR / count), Math.round(sumG / count), Math.round(sumB / count));
    }
    
    /**
     * Same region rules as getAverageColor, but only pixels with alpha above 0 count. A region
     * that is entirely transparent returns black instead of dividing by zero.
     */
    public static int getAverageColorIgnoringTransparent(Bitmap b, double x, double y, float wid, float hig) {
        final int x0 = Math.max(0, (int)Math.floor(x));
        final int x1 = Math.min(b.getWidth() - 1, (int)Math.floor(wid + x));
        final int y0 = Math.max(0, (int)Math.floor(y));
        final int y1 = Math.min(b.getHeight() - 1, (int)Math.floor(hig + y));
        if(x1 <= x0 || y1 <= y0) {
            return Color.BLACK;
        }
        final int w = x1 - x0 + 1;
        final int h = y1 - y0 + 1;
        final int len = w * h;
        int[] pixels = new int[len];
        b.getPixels(pixels, 0, w, x0, y0, w, h);
        float sumR = 0; float sumG = 0; float sumB = 0;
        float count = 0;
        for(int i = 0; i < len; i++) {
            int pixel = pixels[i];
            if(Color.alpha(pixel) > 0) {
                sumR += Color.red(pixel);
                sumG += Color.green(pixel);
                sumB += Color.blue(pixel);
                count++;
            }
        }
        if(count == 0) {
            return Color.BLACK;
        } else {
            return Color.argb(255, Math.round(sumR / count), Math.round(sumG / count), Math.round(sumB / count));
        }
    }
    
    /**
     * Scales so the longer side becomes maxSize and the other side keeps the ratio, truncated. For
     * example, 400x300 with maxSize 100 gives a ratio of 0.25 and 100x75. Smaller images are
     * enlarged the same way. A side that truncates to 0, such as 1000x5 at 100, makes createBitmap
     * throw.
     */
    private static Bitmap getDownsizedBitmap(Bitmap bitmap, int maxSize) {
        float bitmapRatio = (float)maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = (int) (bitmap.getWidth() * bitmapRatio);
        int height = (int) (bitmap.getHeight() * bitmapRatio);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), paint);
        return newBitmap;
    }
    
    /**
     * The pixels are copied into the array before the temporary bitmap is recycled, so the
     * returned array stays usable after the recycle.
     */
    private static int[] getPixelsFromDownsizedImage(Bitmap bitmap, int maxSize) {
        Bitmap scaledBitmap = getDownsizedBitmap(bitmap, maxSize);
        int[] pixels = new int[scaledBitmap.getWidth() * scaledBitmap.getHeight()];
        scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        scaledBitmap.recycle();
        return pixels;
    }
    
    /**
     * Tries to return the two most different colours. Not very good. 
     */
    public static int[] get2Colors(Bitmap bitmap, double x, double y, float wid, float hig) {
        // The region is clamped the same way as in getAverageColor, with an inclusive end of
        // floor(x + wid).
        final int x0 = Math.max(0, (int)Math.floor(x));
        final int x1 = Math.min(bitmap.getWidth() - 1, (int)Math.floor(x + wid));
        final int y0 = Math.max(0, (int)Math.floor(y));
        final int y1 = Math.min(bitmap.getHeight() - 1, (int)Math.floor(y + hig));
        final int w = x1 - x0 + 1;
        final int h = y1 - y0 + 1;
        final int len = w * h;
        int[] pixels = new int[len];
        bitmap.getPixels(pixels, 0, w, x0, y0, w, h);
        // a region of fewer than 200 pixels is sampled whole
        final int step = len < 200 ? 1 : 100;
        // The sample count is len / step, truncated. A region of 250 pixels yields 2 samples, at
        // indices 0 and 100 in row-major order.
        int[] whole = new int[len / step];
        for(int i = 0; i < whole.length; i++) {
            int index = i * step;
            whole[i] = pixels[index];
        }
        // Both indices start at 0, so a single-sample region returns that one colour twice.
        int bestFIndex = 0;
        int bestIIndex = 0;
        // Starting below zero lets the first pair win even when its two colours are identical, so
        // every later pair is compared against a real pair.
        float bestDiff = -1;
        // Compares every pair once, so 20 samples make 190 comparisons. The score is Manhattan RGB
        // distance, and the first pair reaching the maximum is kept.
        for(int i = 0; i < whole.length; i++) {
            int col = whole[i];
            int r = Color.red(col);
            int g = Color.green(col);
            int b = Color.blue(col);
            for(int j = i + 1; j < whole.length; j++) {
                int ncol = whole[j];
                int nr = Color.red(ncol);
                int ng = Color.green(ncol);
                int nb = Color.blue(ncol);
                float sum = Math.abs(r - nr) + Math.abs(g - ng) + Math.abs(b - nb);
                if(sum > bestDiff) {
                    bestDiff = sum;
                    bestFIndex = i;
                    bestIIndex = j;
                }
            }
        }   
        return new int[] {whole[bestFIndex], whole[bestIIndex]};
    }
    
    /**
     * Manhattan RGB distance, from 0 up to 765. Alpha is ignored.
     */
    public static float rgbDistance(int n1, int n2) {
        return Math.abs(Color.red(n1) - Color.red(n2)) + Math.abs(Color.green(n1) - Color.green(n2)) + Math.abs(Color.blue(n1) - Color.blue(n2));
    }
    
    /**
     * The same value as rgbDistance, computed in int arithmetic with hand-written absolute values
     * and widened to float only on return.
     */
    public static float rgbDistanceInt(int n1, int n2) {
        int dr = Color.red(n1) - Color.red(n2);
        int dg = Color.green(n1) - Color.green(n2);
        int db = Color.blue(n1) - Color.blue(n2);
        return (dr >= 0 ? dr : -dr) + (dg >= 0 ? dg : -dg) + (db >= 0 ? db : -db);
    }
    
    /**
     * Inaccurate-ass but fast.
     */
    public static float rgbDistanceInt(int r1, int g1, int b1, int r2, int g2, int b2) {
        // Takes channels that were already extracted, so a caller comparing many colours can
        // unpack each one once.
        int dr = r1 - r2;
        int dg = g1 - g2;
        int db = b1 - b2;
        return (dr >= 0 ? dr : -dr) + (dg >= 0 ? dg : -dg) + (db >= 0 ? db : -db);
    }
    
    /**
     * Euclidean RGB distance, from 0 to sqrt(3 * 255^2), which is about 441.7.
     */
    public static float rgbDistanceQuadratic(int n1, int n2) {
        return (float) Math.sqrt(Numeric.sqr(Color.red(n1) - Color.red(n2)) + Numeric.sqr(Color.green(n1) - Color.green(n2)) + Numeric.sqr(Color.blue(n1) - Color.blue(n2)));
    }
    
    /**
     * The squared Euclidean distance as an int, at most 195075. Because sqrt is monotonic, it
     * ranks colours in the same order as rgbDistanceQuadratic without the square root.
     */
    public static int rgbDistanceSquared(int n1, int n2) {
        return Numeric.sqr(Color.red(n1) - Color.red(n2)) + Numeric.sqr(Color.green(n1) - Color.green(n2)) + Numeric.sqr(Color.blue(n1) - Color.blue(n2));
    }
    
    /**
     * Converts both colours to HSV. The hue difference in degrees is weighted by 1 - hsWeight, and
     * the saturation difference, on a 0..1 scale, by hsWeight. The hue term is the plain
     * difference of the two angles, so 350 and 10 differ by 340. With weight 0.3, hue dominates
     * because its differences run up to 360.
     */
    public static float rgbDistanceHS(int n1, int n2, float hsWeight) {
        float[] c1 = new float[3];
        float[] c2 = new float[3];
        Color.colorToHSV(n1, c1);
        Color.colorToHSV(n2, c2);
        return (float) Math.sqrt(Numeric.sqr((c1[0] - c2[0]) * (1 - hsWeight)) + Numeric.sqr((c1[1] - c2[1]) * (hsWeight)));
    }
    
    /**
     * Returns the palette entry nearest to col by Euclidean RGB distance. Entries whose value
     * appears in forbiddenClients are skipped, and null means none are skipped. Ties go to the
     * earliest entry. contains compares boxed Integers by value. If the palette is empty or every
     * entry is skipped, col itself comes back.
     */
    public static int closestColor(int col, int[] palette, ArrayList<Integer> forbiddenClients) {
        int colient = -1;
        float coient = Float.MAX_VALUE;
        for(int ico = 0; ico < palette.length; ico++) {
            if(forbiddenClients == null || !forbiddenClients.contains(palette[ico])) {
                float dist = rgbDistanceQuadratic(col, palette[ico]);
                if(dist < coient) {
                    coient = dist;
                    colient = ico;
                }
            }
        }
        if(colient >= 0) {
            return palette[colient];
        } else {
            return col;
        }   
    }
    
    /**
     * Same search as closestColor, but it returns the position in the palette, or -1 when no entry
     * was eligible.
     */
    public static int closestColorIndex(int col, int[] palette, ArrayList<Integer> forbiddenClients) {
        int colient = -1;
        float coient = Float.MAX_VALUE;
        for(int ico = 0; ico < palette.length; ico++) {
            if(forbiddenClients == null || !forbiddenClients.contains(palette[ico])) {
                float dist = rgbDistanceQuadratic(col, palette[ico]);
                if(dist < coient) {
                    coient = dist;
                    colient = ico;
                }
            }
        }
        if(colient >= 0) {
            return colient;
        } else {
            return -1;
        }   
    }
    
    /**
     * Reads the array as consecutive r, g, b triples. Trailing values that do not form a full
     * triple are dropped, so length 7 yields 2 colours. The results are opaque.
     */
    public static int[] fuseComponentSeparatedColors(int[] ar) {
        int[] t = new int[ar.length / 3];
        for(int i = 0; i < t.length; i++) {
            int i3 = i * 3;
            t[i] = Color.rgb(ar[i3], ar[i3 + 1], ar[i3 + 2]);
        }
        return t;
    }
    
    /**
     * The inverse of fuseComponentSeparatedColors. Each colour becomes three ints, red then green
     * then blue, and alpha is discarded.
     */
    public static int[] separateColorComponents(int[] ar) {
        int[] t = new int[ar.length * 3];
        for(int i = 0; i < ar.length; i++) {
            int i3 = i * 3;
            t[i3] = Color.red(ar[i]);
            t[i3 + 1] = Color.green(ar[i]);
            t[i3 + 2] = Color.blue(ar[i]);
        }
        return t;
    }
    
    /**
     * The channel means are truncated with (int), not rounded, so red values 10 and 11 give 10.
     * With no arguments each sum becomes 0 / 0 = NaN, and (int) NaN is 0, so the result is black.
     */
    public static int averageColors(int... i) {
        float sumR = 0; 
        float sumG = 0;
        float sumB = 0;
        for(int n : i) {
            sumR += Color.red(n);
            sumG += Color.green(n);
            sumB += Color.blue(n);
        }
        sumR /= i.length;
        sumG /= i.length;
        sumB /= i.length;
        return Color.rgb((int)sumR, (int)sumG, (int)sumB);
    }
    
    /**
     * Averages r, g, b triples, ignoring any trailing partial triple. The divisor is the integer
     * triple count, so an array shorter than 3 gives NaN means, which the casts turn into 0.
     */
    public static int[] averageOfSplitComponentColors(int[] i) {
        float sumR = 0; 
        float sumG = 0;
        float sumB = 0;
        for(int m = 0; m < (i.length / 3); m++) {
            sumR += i[m * 3];
            sumG += i[m * 3 + 1];
            sumB += i[m * 3 + 2];
        }
        sumR /= (i.length / 3);
        sumG /= (i.length / 3);
        sumB /= (i.length / 3);
        return new int[] {(int)sumR, (int)sumG, (int)sumB};
    }
    
    /**
     * Same averaging as averageOfSplitComponentColors, packed into one opaque colour.
     */
    public static int averageOfSplitComponentColorsAsInt(int[] i) {
        float sumR = 0; 
        float sumG = 0;
        float sumB = 0;
        for(int m = 0; m < (i.length / 3); m++) {
            sumR += i[m * 3];
            sumG += i[m * 3 + 1];
            sumB += i[m * 3 + 2];
        }
        sumR /= (i.length / 3);
        sumG /= (i.length / 3);
        sumB /= (i.length / 3);
        return Color.rgb((int)sumR, (int)sumG, (int)sumB);
    }
    
    /**
     * Multiplies the HSV value and caps it at 1. For example, value 0.6 with factor 2 becomes 1.0
     * and not 1.2. HSVToColor without an alpha argument makes the result opaque.
     */
    public static int changeColorValue(int c, float mulV) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        hsv[2] = Math.min(1, hsv[2] * mulV);
        return Color.HSVToColor(hsv);
    }
    
    /**
     * Multiplies the HSL lightness on the class's 0..100 scale and caps it at 100. Hue and
     * saturation are kept.
     */
    public static int changeColorLuminosity(int c, float mulV) {
        float[] hsl = HSLColor.fromRGB(c);
        hsl[2] = Math.min(100, hsl[2] * mulV);
        return HSLColor.toRGB(hsl);
    }
    
    /**
     * A positive factor scales saturation, capped at 100. A negative factor scales by its
     * magnitude and also turns the hue 180 degrees toward the complementary colour. A factor of 0
     * matches neither branch, so the colour only makes the HSL round trip.
     */
    public static int mulSaturation(int c, float mulV) {
        float[] hsl = HSLColor.fromRGB(c);
        if(mulV > 0) {
            hsl[1] = Math.min(100, hsl[1] * mulV);
        } else if(mulV < 0) {
            hsl[1] = Math.min(100, -hsl[1] * mulV);
            hsl[0] += 180;
        }
        return HSLColor.toRGB(hsl);
    }
    
    /**
     * Each channel gets its own offset from Numeric.rndRealRange(-amount*255, amount*255), rounded
     * and clamped to 0..255. For example, amount 0.1 allows about ±25. The result is opaque.
     */
    public static int addNoise(int col, float amount) {
        float a2 = amount * 255;
        int rAdd = Math.round(Numeric.rndRealRange(-a2, a2));
        int gAdd = Math.round(Numeric.rndRealRange(-a2, a2));
        int bAdd = Math.round(Numeric.rndRealRange(-a2, a2));
        return Color.rgb(Math.min(Math.max(Color.red(col) + rAdd, 0), 255), 
            Math.min(Math.max(Color.green(col) + gAdd, 0), 255), Math.min(Math.max(Color.blue(col) + bAdd, 0), 255));
    }
    
    // 255 * amount
    public static int addOrderedNoise(int col, int x, int y, float[] noiseArray, int maxCoord, float amount) {
        // Treats noiseArray as a maxCoord x maxCoord table in row-major order, tiled across the
        // image by the modulo. With maxCoord 4, (x, y) = (5, 6) reads entry 1 + 2*4 = 9. x and y
        // must be non-negative, because Java's % keeps the sign of a negative operand.
        int i = (x % maxCoord) + (y % maxCoord) * maxCoord;
        // All three channels get the same offset, so the noise changes brightness without shifting
        // the hue until a channel clips.
        int rAdd = Math.round(noiseArray[i] * 255 * amount);
        int gAdd = Math.round(noiseArray[i] * 255 * amount);
        int bAdd = Math.round(noiseArray[i] * 255 * amount);
        return Color.rgb(Math.min(Math.max(Color.red(col) + rAdd, 0), 255), 
            Math.min(Math.max(Color.green(col) + gAdd, 0), 255), Math.min(Math.max(Color.blue(col) + bAdd, 0), 255));
    }
    
    // 255 * amount
    public static int addColorOffsetOrderedNoise(int col, int x, int y, float[] noiseArray, int maxCoord, float amount) {
        // Green and blue read the table at positions shifted by (1, 2) and (3, 1), so the three
        // channels get different offsets and the noise is coloured, not grey.
        int rAdd = Math.round(noiseArray[(x % maxCoord) + (y % maxCoord) * maxCoord] * 255 * amount);
        int gAdd = Math.round(noiseArray[((x + 1) % maxCoord) + ((y + 2) % maxCoord) * maxCoord] * 255 * amount);
        int bAdd = Math.round(noiseArray[((x + 3) % maxCoord) + ((y + 1) % maxCoord) * maxCoord] * 255 * amount);
        return Color.rgb(Math.min(Math.max(Color.red(col) + rAdd, 0), 255), 
            Math.min(Math.max(Color.green(col) + gAdd, 0), 255), Math.min(Math.max(Color.blue(col) + bAdd, 0), 255));
    }
    
    /**
     * Makes up to 10 attempts at a point inside the square [x - radius, x + radius] by [y -
     * radius, y + radius]. The distance is never tested against the radius. The first point inside
     * the bitmap is returned. After 10 misses it falls back to the centre pixel if that is inside,
     * and otherwise returns black.
     */
    public static int getRandomPixelInCircle(Bitmap bitmap, int x, int y, float radius) {
        int maxX = bitmap.getWidth();
        int maxY = bitmap.getHeight();
        int tries = 10;
        while(tries > 0) {
            // The (int) cast truncates toward zero, so -0.5 becomes 0, and points just past the
            // left or top edge land on column or row 0.
            int tx = (int)Numeric.rndRealRange(x - radius, x + radius);
            int ty = (int)Numeric.rndRealRange(y - radius, y + radius);
            if(tx >= 0 && ty >= 0 && tx < maxX && ty < maxY) {
                return bitmap.getPixel(tx, ty);
            }
            tries--;
        }
        if(x >= 0 && y >= 0 && x < maxX && y < maxY) {
            return bitmap.getPixel(x, y);
        }
        return Color.BLACK;
    }
    
    /**
     * Averages 1000 pixels whose positions come from Numeric.rnd on each axis, whatever the
     * bitmap's size, so small bitmaps repeat pixels. The mean is rounded and made opaque.
     */
    public static int getQuickAverageColor(Bitmap b) {
        int maxX = b.getWidth();
        int maxY = b.getHeight();
        final int len = 1000;
        float sumR = 0; float sumG = 0; float sumB = 0;
        float count = 0;
        for(int i = 0; i < len; i++) {
            int pixel = b.getPixel(Numeric.rnd(maxX), Numeric.rnd(maxY));
            sumR += Color.red(pixel);
            sumG += Color.green(pixel);
            sumB += Color.blue(pixel);
            count++;
        }
        return Color.argb(255, Math.round(sumR / count), Math.round(sumG / count), Math.round(sumB / count));
    }
    
    /**
     * Sorts ascending by HSV value. java.util.Collections is written out in full because the
     * unqualified Collections here is a different class from this package. The two scratch arrays
     * are reused by every comparison to avoid allocation, so this comparator must not run
     * concurrently. Collections.sort is stable, so colours with equal value keep their input
     * order.
     */
    public static int[] sortColorsByValue(int[] a) {
        ArrayList<Integer> al = Collections.arrayList(a);
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        java.util.Collections.sort(al, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                Color.colorToHSV(o1, hsv1);
                Color.colorToHSV(o2, hsv2);
                return Float.compare(hsv1[2], hsv2[2]);
            }
        });
        return Collections.intArray(al);
    }
    
    /**
     * Sorts ascending by getLuminance, which weights red, green and blue by 0.299, 0.587 and
     * 0.114.
     */
    public static int[] sortColorsByLuminance(int[] a) {
        ArrayList<Integer> al = Collections.arrayList(a);
        java.util.Collections.sort(al, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return Float.compare(getLuminance(o1), getLuminance(o2));
            }
        });
        return Collections.intArray(al);
    }
    
    /**
     * Sorts by alpha first, most transparent first, and then by luminance among colours with equal
     * alpha.
     */
    public static int[] sortColorsByLuminanceAndTransparency(int[] a) {
        ArrayList<Integer> al = Collections.arrayList(a);
        java.util.Collections.sort(al, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                if(Color.alpha(o1) < Color.alpha(o2)) return -1;
                if(Color.alpha(o1) > Color.alpha(o2)) return 1;
                return Float.compare(getLuminance(o1), getLuminance(o2));
            }
        });
        return Collections.intArray(al);
    }
    
    /**
     * Crops bitmap and ensures transparency.
     */
    public static Bitmap crop(Bitmap original, int x, int y, int w, int h) {
        // The source rectangle (x, y, w, h) is drawn 1:1 into a new w x h ARGB_8888 bitmap, which
        // starts fully transparent. Any part of the rectangle beyond the original's edges stays
        // transparent, and negative x or y work the same way.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(original, new Rect(x, y, x + w, y + h), new Rect(0, 0, w, h), p);
        return bmp;
    }
    
    /**
     * Slides a w x h window over the image and crops where the colours inside are most evenly
     * spread. Each placement builds a 512-bin histogram with 8 levels per channel and scores it by
     * the sum of squared bin counts, and the lowest score wins. For example, 100 pixels of one
     * colour score 100^2 = 10000, while 100 pixels split evenly over 4 bins score 4*25^2 = 2500.
     * The window is first shrunk to fit the image.
     */
    public static Bitmap getInterestingCrop(Bitmap original, int w, int h) {
        final int origW = original.getWidth();
        final int origH = original.getHeight();
        if(w >= origW) {
            w = origW;
        }
        if(h >= origH) {
            h = origH;
        }
        // The catch is for Error and not Exception, which covers an OutOfMemoryError from the
        // full-size pixel array. In that case the crop is centred instead.
        try {
            int len = origW * origH;
            int[] pixels = new int[len];
            original.getPixels(pixels, 0, origW, 0, 0, origW, origH);
            int amoBins = 8;
            int binWid = 256 / amoBins;
            int totalBins = amoBins * amoBins * amoBins;
            int[] histogram = new int[totalBins];
            // Each step is one twentieth of the image side, and at least 1. For example, a
            // 1000-pixel-wide image moves the window 50 pixels at a time. Each placement still
            // scans all w * h pixels inside it.
            int xStep = Math.max(1, origW / 20);
            int yStep = Math.max(1, origH / 20);
            int bestMultX = 0; int bestMultY = 0;
            // If no placement gets scored, the best position stays (0, 0) and the crop is taken
            // from the top-left corner.
            float bestWeight = Float.MAX_VALUE;
            for(int mulY = 0; mulY < original.getHeight() - h + 1; mulY += yStep) {
                for(int mulX = 1; mulX < original.getWidth() - w + 1; mulX += xStep) {
                    // Compute histogram. 8 * 8 * 8.
                    for(int i = 0; i < histogram.length; i++) {
                        histogram[i] = 0;
                    }
                    for(int yp = mulY; yp < mulY + h; yp++) {
                        int yti = yp * origW;
                        for(int xi = 0; xi < w; xi++) {
                            int index = mulX + xi + yti;
                            int pix = pixels[index];
                            int ri = Color.red(pix) / binWid;
                            int gi = Color.green(pix) / binWid;
                            int bi = Color.blue(pix) / binWid;
                            // r + g*8 + b*64, from 0 to 511. For example, (200, 40, 100) gives
                            // levels 6, 1 and 3, which is bin 6 + (1 + 24) * 8 = 206.
                            int r = ri + ((gi + bi * amoBins) * amoBins); // true bin index
                            histogram[r]++;
                        }
                    }
                    float sum = 0;
                    for(int i = 0; i < histogram.length; i++) {
                        float v = histogram[i];
                        sum += v * v;
                    }
                    
                    if(sum < bestWeight) {
                        bestWeight = sum;
                        bestMultX = mulX;
                        bestMultY = mulY;
                    }
                }
            }
            Log.d(TAG, StringDecoder2.decode("") + bestWeight + StringDecoder2.decode("") + bestMultX + StringDecoder2.decode("")
                    + bestMultY + StringDecoder2.decode("") + bestMultX + StringDecoder2.decode("") + bestMultY
                    + StringDecoder2.decode("") + w + StringDecoder2.decode("") + h);
            return crop(original, bestMultX, bestMultY, w, h);
        } catch(Error e) {
            Log.w(TAG, StringDecoder2.decode("") + e.getMessage());
            return crop(original, (original.getWidth() - w) / 2, (original.getHeight() - h) / 2, w, h);
        }
    }
    
    /**
     * Draws the original at its own size with no filtering, so the pixels are reproduced in a new
     * ARGB_8888 bitmap whatever the source config.
     */
    public static Bitmap copy(Bitmap original) {
        Bitmap bmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(false);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(original, 0, 0, p);
        return bmp;
    }
    
    /**
     * Stretches to exactly w x h, ignoring the aspect ratio, with bilinear filtering.
     */
    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), p);
        return bmp;
    }
    
    /**
     * The same stretch with filtering off, so each output pixel takes one source sample and hard
     * pixel edges survive.
     */
    public static Bitmap resizeNearestNeighbor(Bitmap bitmap, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(false);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), p);
        return bmp;
    }
    
    /**
     * Paints equal-width vertical stripes in palette order. Their width is w / length as a float,
     * so 5 colours in 100 pixels are 20 each. A null palette returns a fully transparent bitmap,
     * and so does an empty one, since the loop never runs.
     */
    public static Bitmap makePaletteBitmap(int[] palette, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if(palette != null) {
            Canvas c = new Canvas(bmp);
            float boxSize = (float)w / palette.length;
            Paint paint = new Paint();
            for(int i = 0; i < palette.length; i++) {
                paint.setColor(palette[i]);
                c.drawRect(boxSize * i, 0, boxSize * (i + 1), h, paint);
            }
        }
        return bmp;
    }
    
    /**
     * A palette with at most one entry, including an empty one but not null, ignores its colours
     * and draws a spectrum instead. Hue runs from 0 to 360 degrees across the width, value falls
     * from 1 at the top to 1/h at the bottom row, and saturation is 1. Longer palettes get the
     * plain stripes.
     */
    public static Bitmap makePaletteBitmapWithSpecialCases(int[] palette, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if(palette != null) {
            if(palette.length <= 1) {
                int[] colors = new int[w * h];
                int index = 0;
                float[] hsv = new float[3];
                hsv[1] = 1;
                for(int y = 0; y < h; y++) {
                    float v = 1 - (float)y / (float)h;
                    hsv[2] = v;
                    for(int x = 0; x < w; x++) {
                        float hue = (float)x * 360f / (float)w;
                        hsv[0] = hue;
                        int color = Color.HSVToColor(hsv);
                        colors[index] = color;
                        index++;
                    }
                }
                bmp.setPixels(colors, 0, w, 0, 0, w, h);
            } else {
                Canvas c = new Canvas(bmp);
                float boxSize = (float)w / palette.length;
                Paint paint = new Paint();
                for(int i = 0; i < palette.length; i++) {
                    paint.setColor(palette[i]);
                    c.drawRect(boxSize * i, 0, boxSize * (i + 1), h, paint);
                }
            }
        }
        return bmp;
    }
    
    /**
     * Each pass copies the current result into bmp2 and draws it back over the result at half
     * alpha, offset by one step. The offsets cycle right, down, left and up, growing by 1 pixel
     * every 4 passes: passes 0..3 move 1 pixel and passes 4..7 move 2. So radius counts passes; 8
     * passes reach only 2 pixels.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // TODO not very good
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmp2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Canvas c2 = new Canvas(bmp2);
        Paint p = new Paint();
        c.drawBitmap(bitmap, 0, 0, p);
        for(int i = 0; i < radius; i++) {
            p.setAlpha(255);                                                                 
            c2.drawBitmap(bmp, 0, 0, p);
            p.setAlpha(127);
            int br = i / 4;
            int dx = 0;
            int dy = 0;
            switch(i % 4) {
            case 0: dx = br + 1; break;
            case 1: dy = br + 1; break;
            case 2: dx = -(br + 1); break;
            case 3: dy = -(br + 1); break;
            }
            c.drawBitmap(bmp2, dx, dy, p);
        }
        bmp2.recycle();
        return bmp;
    }
    
    /**
     * Same cycle as blur, with each offset multiplied by delta and alpha set to 127 * startAlpha.
     * With delta 0.5, pass 5 has br = 1 and moves 1.0 pixel down.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, float delta, float startAlpha) {
        // TODO not very good
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmp2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Canvas c2 = new Canvas(bmp2);
        Paint p = new Paint();
        c.drawBitmap(bitmap, 0, 0, p);
        for(int i = 0; i < radius; i++) {
            p.setAlpha(255);                                                                 
            c2.drawBitmap(bmp, 0, 0, p);
            p.setAlpha((int)(127 * startAlpha));
            int br = i / 4;
            float dx = 0;
            float dy = 0;
            switch(i % 4) {
            case 0: dx = (br + 1) * delta; break;
            case 1: dy = (br + 1) * delta; break;
            case 2: dx = -(br + 1) * delta; break;
            case 3: dy = -(br + 1) * delta; break;
            }
            c.drawBitmap(bmp2, dx, dy, p);
        }
        bmp2.recycle();
        return bmp;
    }
    
    /**
     * Same cycle as the four-argument blur, but the shifted copy is drawn as a BitmapDrawable with
     * mirror tiling and bounds 100 pixels larger on every side. The edges that a shift uncovers
     * are filled with mirrored content instead of staying transparent. It reads context for
     * resources, so setContext must come first.
     */
    public static Bitmap blur2(Bitmap bitmap, int radius, float delta, float startAlpha) {
        // TODO not very good
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmp2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Rect bounds = new Rect(-100, -100, bitmap.getWidth() + 100, bitmap.getHeight() + 100);
        Canvas c = new Canvas(bmp);
        Canvas c2 = new Canvas(bmp2);
        Paint p = new Paint();
        c.drawBitmap(bitmap, 0, 0, p);
        for(int i = 0; i < radius; i++) {
            p.setAlpha(255);                                                                 
            c2.drawBitmap(bmp, 0, 0, p);
            
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp2);
            bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            int alpha = (int) (127 * startAlpha);
            bd.setAlpha(alpha);
            bd.setBounds(bounds);
            
            p.setAlpha(alpha);
            int br = i / 4;
            float dx = 0;
            float dy = 0;
            switch(i % 4) {
            case 0: dx = (br + 1) * delta; break;
            case 1: dy = (br + 1) * delta; break;
            case 2: dx = -(br + 1) * delta; break;
            case 3: dy = -(br + 1) * delta; break;
            }
            c.save();
            c.translate(dx, dy);
            bd.draw(c);
            c.restore();
        }
        bmp2.recycle();
        return bmp;
    }
    
    /**
     * A separable box blur. It runs a horizontal pass over every row and then a vertical pass over
     * every column, each averaging 2*kernelRadius + 1 samples with a running sum. Out-of-range
     * samples repeat the edge pixel. Channel means are truncated, and the result is opaque. For
     * example, the row [0, 0, 30] with radius 1 gives [0, 10, 20].
     */
    public static Bitmap squareBlur(Bitmap bitmap, int kernelRadius) {
        float divFactor = 1f / (kernelRadius * 2 + 1);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        // intermediate
        int[] row = new int[w];
        // h pass
        for(int y = 0; y < h; y++) {
            int yi = y * w;
            // make sure colour components are exactly like filter radius cuz not all pixels are within
            int sx = -kernelRadius;
            // Seeds the sum for output 0. The edge pixel counts kernelRadius + 1 times, once for
            // itself and once for each virtual pixel to its left, and then pixels 1..kernelRadius
            // are added, clamped to the last column.
            int sumR = Color.red(in[yi]);
            int sumG = Color.green(in[yi]);
            int sumB = Color.blue(in[yi]);
            
            sumR *= kernelRadius + 1;
            sumG *= kernelRadius + 1;
            sumB *= kernelRadius + 1;
            for(int i = 1; i <= kernelRadius; i++) {
                int osampler;
                if(i >= w) {
                    osampler = in[yi + w - 1];
                } else {
                    osampler = in[yi + i];
                }
                sumR += Color.red(osampler);
                sumG += Color.green(osampler);
                sumB += Color.blue(osampler);
            }
            
            // After output x the window drops column x - kernelRadius, tracked by sx, and gains
            // column x + kernelRadius + 1. That is why offsetR is incremented before it is read.
            int offsetR = kernelRadius; // leads the surrounding pixel where kernel is centered.
            for(int x = 0; x < w; x++) {
                row[x] = Color.rgb((int)(sumR * divFactor), (int)(sumG * divFactor), (int)(sumB * divFactor));
                
                // left value
                int osampler1 = sx <= 0 ? in[yi] : in[yi + sx];
                sumR -= Color.red(osampler1);
                sumG -= Color.green(osampler1);
                sumB -= Color.blue(osampler1);
                // right value
                offsetR++;
                int osampler2;
                if(offsetR >= w) {
                    osampler2 = in[yi + w - 1];
                } else {
                    osampler2 = in[yi + offsetR];
                }
                sumR += Color.red(osampler2);
                sumG += Color.green(osampler2);
                sumB += Color.blue(osampler2);
                // kernel
                sx++;
            }
            
            // The row is written back only after it is finished, so every sum in the row is built
            // from the original values and not from outputs already computed.
            for(int i = 0; i < w; i++) {
                in[yi + i] = row[i];
            }
        }
        
        // The buffer is reallocated at column length for the vertical pass, which reads the
        // horizontally blurred pixels still in in.
        row = new int[h];
        for(int x = 0; x < w; x++) {
            // make sure colour components are exactly like filter radius cuz not all pixels are within
            int sy = -kernelRadius;
            int sumR = Color.red(in[x]);
            int sumG = Color.green(in[x]);
            int sumB = Color.blue(in[x]);
            
            sumR *= kernelRadius + 1;
            sumG *= kernelRadius + 1;
            sumB *= kernelRadius + 1;
            for(int i = 1; i <= kernelRadius; i++) {
                int osampler;
                if(i >= h) {
                    osampler = in[(h - 1) * w + x];
                } else {
                    osampler = in[i * w + x];
                }
                sumR += Color.red(osampler);
                sumG += Color.green(osampler);
                sumB += Color.blue(osampler);
            }
            
            int offsetR = kernelRadius;
            for(int y = 0; y < h; y++) {
                row[y] = Color.rgb((int)(sumR * divFactor), (int)(sumG * divFactor), (int)(sumB * divFactor));
                
                // left value
                int osampler1 = sy <= 0 ? in[x] : in[sy * w + x];
                sumR -= Color.red(osampler1);
                sumG -= Color.green(osampler1);
                sumB -= Color.blue(osampler1);
                // right value
                offsetR++;
                int osampler2;
                if(offsetR >= h) {
                    osampler2 = in[(h - 1) * w + x];
                } else {
                    osampler2 = in[offsetR * w + x];
                }
                sumR += Color.red(osampler2);
                sumG += Color.green(osampler2);
                sumB += Color.blue(osampler2);
                // kernel
                sy++;
            }
            
            for(int i = 0; i < h; i++) {
                in[i * w + x] = row[i];
            }
        }
        
        // This overload of createBitmap takes the int array directly and produces a bitmap of the
        // same size as the input.
        return Bitmap.createBitmap(in, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Created on first use by rsBlur and rsAndResizeBlur from the static context and then kept for
     * later calls. The blur script always uses the RGBA_8888 element.
     */
    private static RenderScript renderScript;
    private static ScriptIntrinsicBlur intrinsicBlur;
    /**
     * ScriptIntrinsicBlur accepts radii only up to 25, so larger radii are applied as repeated
     * passes. A radius of 60 runs 25, 25 and 10. Passes stop once less than 1 remains, so 25.5
     * runs a single pass of 25, and a radius below 1 returns the input bitmap itself. Every pass
     * writes into a new ARGB_8888 bitmap.
     */
    public static Bitmap rsBlur(Bitmap radx, float rad) {
        if(renderScript == null) {
            renderScript = RenderScript.create(context);
        }
        if(intrinsicBlur == null) {
            intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.RGBA_8888(renderScript));
        }
        Bitmap bitmap = radx;
        while(rad >= 1) {
            float radStep = Math.min(rad, 25f);
            rad -= radStep;
            
            Log.d(TAG, StringDecoder2.decode("") + radStep + StringDecoder2.decode("") + rad);
            
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
            intrinsicBlur.setRadius(radStep);
            intrinsicBlur.setInput(tmpIn);
            intrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
            
            bitmap = outBitmap;
        }
        return bitmap;
    }
    
    /**
     * Same multi-pass loop as the two-argument rsBlur, using the caller's RenderScript and blur
     * script, so it does not need the static context.
     */
    public static Bitmap rsBlur(Bitmap bmp, float rad, RenderScript renderScript, ScriptIntrinsicBlur intrinsicBlur) {
        Bitmap bitmap = bmp;
        while(rad >= 1) {
            float radStep = Math.min(rad, 25f);
            rad -= radStep;
            
            Log.d(TAG, StringDecoder2.decode("") + radStep + StringDecoder2.decode("") + rad);
            
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
            intrinsicBlur.setRadius(radStep);
            intrinsicBlur.setInput(tmpIn);
            intrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
            
            bitmap = outBitmap;
        }
        return bitmap;
    }
    
    /**
     * Creates the shared RenderScript objects if needed and then delegates to the four-argument
     * overload.
     */
    public static Bitmap rsAndResizeBlur(Bitmap bmp, float rad) {
        if(renderScript == null) {
            renderScript = RenderScript.create(context);
        }
        if(intrinsicBlur == null) {
            intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.RGBA_8888(renderScript));
        }
        return rsAndResizeBlur(bmp, rad, renderScript, intrinsicBlur);
    }
    
    public static Bitmap rsAndResizeBlur(Bitmap bmp, float blurier, RenderScript renderScript, ScriptIntrinsicBlur intrinsicBlur) {
        Bitmap bitmap = bmp;
        // Below 6 a single pass at the full radius is enough. The blur script requires that radius
        // to be above 0.
        if(blurier < 6) {
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
            intrinsicBlur.setRadius(blurier);
            intrinsicBlur.setInput(tmpIn);
            intrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
            return outBitmap;
        } else {
            // For larger radii most of the blur runs at reduced size, where each radius unit
            // covers sizeRatio original pixels. The reduction is ceil((blurier - 6) / 25), and at
            // least 2. For example, blurier 60 gives ceil(2.16) = 3, and blurier 10 gives 2.
            float scaledDownBy = (blurier - 6) / (float)25;
            int sizeRatio = (int) Math.max(2, Math.ceil(scaledDownBy));
            
            float rad = 25;
            // The first, full-size pass uses a radius equal to sizeRatio, capped at 25. That
            // softens detail before the image is shrunk.
            int boxSizeW = Math.min((int)rad, sizeRatio);
            
            {
                Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
                intrinsicBlur.setRadius(boxSizeW);
                intrinsicBlur.setInput(tmpIn);
                intrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);
                
                bitmap = outBitmap;
            }
            
            bitmap = Bitmaps.scale(bitmap, Math.round(bitmap.getWidth() / (float)sizeRatio), Math.round(bitmap.getHeight() / (float)sizeRatio));
            
            // The radius still needed after that pass, converted to the shrunk scale. For blurier
            // 60 it is round((60 - 6 - 3) / 3) = 17, which counts as 51 at full size.
            int boxSizeH = Math.round((blurier - 6 - boxSizeW) / sizeRatio);
            
            if(boxSizeH >= 1) {
                Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
                intrinsicBlur.setRadius(Math.min(25, boxSizeH));
                intrinsicBlur.setInput(tmpIn);
                intrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);
                
                bitmap = outBitmap;
            }
            
            // Scales back to the caller's original dimensions before the final pass.
            bitmap = Bitmaps.scale(bitmap, bmp.getWidth(), bmp.getHeight());
            
            // What remains of the budget is applied at full size. For blurier 60 it is round(60 -
            // 3 - 17*3) = 6, so 3 + 51 + 6 adds up to the requested 60.
            int last = Math.round(blurier - boxSizeW - boxSizeH * sizeRatio);
            
            if(last >= 1) {
                Bitmap outBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
                intrinsicBlur.setRadius(Math.min(25f, last));
                intrinsicBlur.setInput(tmpIn);
                intrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);
                
                bitmap = outBitmap;
            }
            
            return bitmap;
        }
    }
    
    /**
     * Shrinks by a factor of 2 * radius, but to no less than 1 pixel per side, and enlarges back
     * with bilinear filtering, which smooths the image. For example, 800x600 with radius 4 goes
     * through 100x75. A radius below 0.5 makes the intermediate bitmap larger than the source.
     */
    public static Bitmap downsamplingBlur(Bitmap bitmap, float radius) {
        int w = bitmap.getWidth();
        float ratio = radius * 2;
        Bitmap downsized = Bitmaps.resize(bitmap, Math.max(1, Math.round(w / ratio)), Math.max(1, Math.round(bitmap.getHeight() / ratio)));
        bitmap = Bitmaps.resize(downsized, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }
    
    /**
     * f1 sets the blur spread and f2 the strength. A strength of 0 returns the same bitmap object
     * and not a copy. The blur is blur2 with 40 passes of offset f1/40, so the largest shift is 10
     * * f1 / 40 = f1 / 4. Because blur2 is used, the static context must be set.
     */
    public static Bitmap unsharpMask(Bitmap sourceBitmap, float f1, float f2) {
        if(f2 == 0) {
            return sourceBitmap;
        }
        
        int blurQuality = 40;
        float blurPer40 = f1 / (float)blurQuality;
        
        Bitmap blurredBitmap = blur2(sourceBitmap, blurQuality, blurPer40, 1);
            
        // S + (S - B)
        // S = Source, B = Blurred
        
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        
        final int L = sourceBitmap.getWidth() * sourceBitmap.getHeight();
        int[] sA = new int[L];
        int[] bA = new int[L];
        int[] oA = new int[L];
        
        sourceBitmap.getPixels(sA, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        blurredBitmap.getPixels(bA, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        
        float multSource;
        float multBlurr;
        // A positive f2 gives S + f2*(S - B), which sharpens: f2 = 0.5 with S = 100 and B = 80
        // gives 150 - 40 = 110. A negative f2 gives weights 1/(1 - f2) and -f2/(1 - f2), which sum
        // to 1, so it blends toward the blur. f2 = -1 gives half of each.
        if(f2 > 0) {
            multSource = 1 + f2;
            multBlurr = -f2;
        } else {
            multSource = 1 / (1 - f2);
            multBlurr = -f2 / (1 - f2);
        }
        
        for(int i = 0; i < L; i++) {
            float r = multSource * Color.red(sA[i]) + multBlurr * Color.red(bA[i]);
            float g = multSource * Color.green(sA[i]) + multBlurr * Color.green(bA[i]);
            float b = multSource * Color.blue(sA[i]) + multBlurr * Color.blue(bA[i]);
            // Each channel is clamped to 0..255 and truncated. Color.rgb makes the output opaque,
            // so the source alpha is not carried over.
            oA[i] = Color.rgb((int)Bitmaps.clamp(r, 0, 255), (int)Bitmaps.clamp(g, 0, 255), (int)Bitmaps.clamp(b, 0, 255));
        }
        
        resultBitmap.setPixels(oA, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        
        return resultBitmap;
    }
    
    public static int getPixelSafe(Bitmap b, int x, int y) {
        // Out-of-range coordinates move to the nearest edge pixel. For example, (-3, 5) on a 10x10
        // bitmap reads (0, 5).
        return b.getPixel(Math.min(b.getWidth() - 1, Math.max(0, x)), Math.min(b.getHeight() - 1, Math.max(0, y)));
    }
    
    public static String colorToString(int c) {
        return "" + Color.red(c) + "" + Color.green(c) + "" + Color.blue(c) + "";
    }
    
    /**
     * U = U^gamma (all parts), U = R G or B, gamma = 1 is default
     * U = (U * 2) ^ contrast / 2 if U &lt; 0.5, or else U = ((U - 0.5) * 2) ^ (1 / contrast) / 2 + 0.5, contrast 1 is default
     * 
     * U = (U - Lum) * saturation + Lum, Lum = 0.2126 * R + 0.7152 * G + 0.0722 * B, saturation 1 is default
     */
    public static int adjustGammaContrastSaturation(int c, float gamma, float contrast, float saturation) {
        // Channels are scaled to 0..1 so the power curves keep 0 and 1 fixed. Each adjustment is
        // skipped when its parameter is exactly 1.
        float colr = Color.red(c) / 255f;
        float colg = Color.green(c) / 255f;
        float colb = Color.blue(c) / 255f;
        if(gamma != 1) {
            // A gamma above 1 darkens the midtones: 0.5 becomes 0.25 with gamma 2.
            colr = (float) Math.pow(colr, gamma);
            colg = (float) Math.pow(colg, gamma);
            colb = (float) Math.pow(colb, gamma);
        }
        if(contrast != 1) {
            // The contrast curve fixes 0, 0.5 and 1. With contrast 2, 0.25 becomes 0.5^2 / 2 =
            // 0.125 and 0.75 becomes 0.5^0.5 / 2 + 0.5, about 0.854, which pushes values away from
            // the middle.
            if(colr < 0.5) colr = (float) Math.pow(colr * 2, contrast) / 2f; 
            else colr = (float) Math.pow((colr - 0.5) * 2, 1 / contrast) / 2f + 0.5f; 
            if(colg < 0.5) colg = (float) Math.pow(colg * 2, contrast) / 2f; 
            else colg = (float) Math.pow((colg - 0.5) * 2, 1 / contrast) / 2f + 0.5f; 
            if(colb < 0.5) colb = (float) Math.pow(colb * 2, contrast) / 2f; 
            else colb = (float) Math.pow((colb - 0.5) * 2, 1 / contrast) / 2f + 0.5f; 
        }
        if(saturation != 1) {
            // The luma weights are the Rec. 709 ones. Saturation 0 gives grey at that luma, and
            // values above 1 can overshoot the 0..1 range, which the final clamp absorbs.
            float lum = 0.2126f * colr + 0.7152f * colg + 0.0722f * colb;
            colr = (colr - lum) * saturation + lum;
            colg = (colg - lum) * saturation + lum;
            colb = (colb - lum) * saturation + lum;
        }
        // Clamped, then truncated to an int. The output is opaque, so the input alpha is dropped.
        return Color.rgb((int)clamp(colr * 255, 0, 255), (int)clamp(colg * 255, 0, 255), (int)clamp(colb * 255, 0, 255)); 
    }
    
    /**
     * The context is held until clearContext. Clearing it does not release RenderScript objects
     * that were already created from it.
     */
    public static void setContext(Context c) {context = c;}
    public static void clearContext() {context = null;}
    
    /**
     * Calls the two-argument overload with false, so each distinct colour is listed once.
     */
    public static int[] extractColorsFromBitmap(Bitmap bmp) {
        return extractColorsFromBitmap(bmp, false);
    }
    
    /**
     * Scans the pixels in row-major order. With attemptToKeepAll false, each distinct ARGB value
     * is listed once in order of first appearance, so a two-colour image yields two entries. With
     * true, every pixel is listed, duplicates included. The HashSet looks values up by boxed
     * Integer equality.
     */
    public static int[] extractColorsFromBitmap(Bitmap bmp, boolean attemptToKeepAll) {
        HashSet<Integer> usedColors = new HashSet<Integer>();
        ArrayList<Integer> plateColors = new ArrayList<Integer>();
        final int sumPixels = bmp.getWidth() * bmp.getHeight();
        Log.d(TAG, StringDecoder2.decode("") + bmp.toString() + " " + bmp.getWidth() + "" + bmp.getHeight());
        int[] srcPixels = new int[sumPixels];
        bmp.getPixels(srcPixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        for(int i = 0; i < sumPixels; i++) {
            if(attemptToKeepAll || !usedColors.contains(srcPixels[i])) {
                usedColors.add(srcPixels[i]);
                plateColors.add(srcPixels[i]);
            }
        }
        int[] plateIn = new int[plateColors.size()];
        int index = 0;
        for(int pc : plateColors) {
            plateIn[index] = pc;
            index++;
        }
        return plateIn;
    }
    
    /**
     * Rec. 601 weights on the 0..255 scale, so white gives 255 and alpha is ignored.
     */
    public static float getLuminance(int col) {
        return Color.red(col) * 0.299f + Color.green(col) * 0.587f + Color.blue(col) * 0.114f;
    }
    
    /**
     * The unweighted mean of the three channels, from 0 to 255.
     */
    public static float getGreyValue(int col) {
        return (Color.red(col) + Color.green(col) + Color.blue(col)) / 3f;
    }
    
    /**
     * Treats the colours as stops at positions 0, 1, 2 and so on, and blends linearly between the
     * two stops around pos, alpha included. Positions below 0 or past the last stop return the end
     * colours. For example, with stops A, B and C, pos 1.25 gives 75% B and 25% C.
     */
    public static int interpolateColors(float pos, int color1, int color2, int ... color3) {
        int gaps = 1 + color3.length;
        
        if(pos <= 0) {
            return color1;
        } else if(pos >= gaps) {
            if(color3.length == 0) {
                return color2;
            } else {
                return color3[color3.length - 1];
            }
        } else if(pos <= 1) {
            // between color1 and color2, nothing to change
        } else {
            if(pos <= 2) {
                color1 = color2;
                color2 = color3[0];
            } else {
                // Past the second gap the stops come from color3. For example, pos 2.5 with stops
                // A, B, C, D blends color3[0] (C) and color3[1] (D) at 0.5.
                color1 = color3[(int)pos - 2];
                color2 = color3[(int)pos - 1];
            }
            pos = pos - (int)pos;
        }
        
        float neg = 1 - pos;
        float finalAlpha = Color.alpha(color1) * neg + Color.alpha(color2) * pos;
        float finalRed = Color.red(color1) * neg + Color.red(color2) * pos;
        float finalGreen = Color.green(color1) * neg + Color.green(color2) * pos;
        float finalBlue = Color.blue(color1) * neg + Color.blue(color2) * pos;
        return Color.argb(Math.round(finalAlpha), Math.round(finalRed), Math.round(finalGreen), Math.round(finalBlue));
    }
    
    public static Bitmap applyMatrix(Bitmap original, Matrix matrix) {
        // The result has the source's size and config. Content that the matrix maps outside it is
        // clipped, and areas it leaves uncovered stay transparent.
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        
        Canvas c = new Canvas(result);
        c.drawBitmap(original, matrix, new Paint());
        
        return result;
    }
    
    /**
     * Draws over whatever toChange already holds, so the caller sizes and clears it. toChange must
     * be mutable for the Canvas.
     */
    public static void applyMatrix(Bitmap original, Bitmap toChange, Matrix matrix) {
        Canvas c = new Canvas(toChange);
        c.drawBitmap(original, matrix, new Paint());
    }
    
    /**
     * Maps x to width - x, so column 0 lands at the right edge.
     */
    public static Bitmap horizontalFlip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        matrix.postTranslate((float)bitmap.getWidth(), 0f);
        
        return applyMatrix(bitmap, matrix);
    }
    
    /**
     * Maps y to height - y, so row 0 lands at the bottom.
     */
    public static Bitmap verticalFlip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);
        matrix.postTranslate(0f, (float)bitmap.getHeight());
        
        return applyMatrix(bitmap, matrix);
    }
    
    /**
     * Maps (x, y) to (width - x, height - y), which flips the image on both axes.
     */
    public static Bitmap rotate180(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, -1f);
        matrix.postTranslate((float)bitmap.getWidth(), (float)bitmap.getHeight());
        
        return applyMatrix(bitmap, matrix);
    }
    
    public static Bitmap flipRotate90(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
        
        Matrix matrix = new Matrix();
        // The values are row-major, and x' = y, y' = x mirrors the image across its main diagonal.
        // The result has width and height swapped.
        matrix.setValues(new float[] {0f, 1f, 0f, 1f, 0f, 0f, 0f, 0f, 1f});
        
        applyMatrix(bitmap, result, matrix);
        
        return result;
    }
    
    public static Bitmap rotate270(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
        
        Matrix matrix = new Matrix();
        // x' = height - y and y' = x. The top-left corner goes to the result's top-right, which is
        // a quarter turn clockwise on screen with y pointing down.
        matrix.setValues(new float[] {0f, -1f, (float)bitmap.getHeight(), 1f, 0f, 0f, 0f, 0f, 1f});
        
        applyMatrix(bitmap, result, matrix);
        
        return result;
    }
    
    public static Bitmap flipRotate270(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
        
        Matrix matrix = new Matrix();
        // x' = height - y and y' = width - x. The top-left corner goes to the bottom-right, which
        // mirrors the image across its other diagonal.
        matrix.setValues(new float[] {0f, -1f, (float)bitmap.getHeight(), -1f, 0f, bitmap.getWidth(), 0f, 0f, 1f});
        
        applyMatrix(bitmap, result, matrix);
        
        return result;
    }
    
    public static Bitmap rotate90(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
        
        Matrix matrix = new Matrix();
        // x' = y and y' = width - x. The top-left corner goes to the result's bottom-left, which
        // is a quarter turn counter-clockwise on screen.
        matrix.setValues(new float[] {0f, 1f, 0f, -1f, 0f, bitmap.getWidth(), 0f, 0f, 1f});
        
        applyMatrix(bitmap, result, matrix);
        
        return result;
    }
    
    /**
     * Each pixel keeps its own HSV value but takes the hue and saturation of color. The recoloured
     * pixel is then blended with the original per channel by amount, where 0 leaves it unchanged
     * and 1 fully tints it. For example, at 0.5, red 200 blended with red 100 becomes 150. Alpha
     * is kept.
     */
    public static Bitmap cast(Bitmap bitmap, int color, float amount) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        
        Canvas c = new Canvas(result);
        Paint p = new Paint();
        
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        float[] targetHue = new float[3];
        Color.colorToHSV(color, targetHue);
        
        float[] buffer = new float[3];
        for(int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            Color.colorToHSV(pixel, buffer);
            buffer[0] = targetHue[0];
            buffer[1] = targetHue[1];
            int newPixel = Color.HSVToColor(Color.alpha(pixel), buffer);
            pixels[i] = Color.argb(Color.alpha(pixel), Math.round(Color.red(pixel) * (1 - amount) + Color.red(newPixel) * (amount)),
                Math.round(Color.green(pixel) * (1 - amount) + Color.green(newPixel) * (amount)), Math.round(Color.blue(pixel) * (1 - amount) + Color.blue(newPixel) * (amount)));
        }
        
        result.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        return result;
    }
    
    /**
     * Copies the alpha of each original pixel onto the pixel at the same index in processed,
     * keeping processed's RGB. The loop runs over original's pixel count, so both bitmaps must be
     * the same size. processed must be mutable for setPixels.
     */
    public static void applyAlpha(Bitmap original, Bitmap processed) {
        int[] pixelAlphas = new int[original.getWidth() * original.getHeight()];
        int[] pixelColors = new int[processed.getWidth() * processed.getHeight()];
        
        original.getPixels(pixelAlphas, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        processed.getPixels(pixelColors, 0, processed.getWidth(), 0, 0, processed.getWidth(), processed.getHeight());
        
        for(int i = 0; i < pixelAlphas.length; i++) {
            int pixel = pixelColors[i];
            pixelColors[i] = Color.argb(Color.alpha(pixelAlphas[i]), Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        }
        
        processed.setPixels(pixelColors, 0, processed.getWidth(), 0, 0, processed.getWidth(), processed.getHeight());
    }
     
    /**
     * Adds amount degrees to every pixel's hue and keeps alpha. Java's % keeps the sign of its
     * left side, so a sum below 0 stays negative rather than wrapping to 0..360.
     */
    public static Bitmap rotateHue(Bitmap bitmap, float amount) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        
        Canvas c = new Canvas(result);
        Paint p = new Paint();
        
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        float[] hsv = new float[3];
        for(int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            Color.colorToHSV(pixel, hsv);
            hsv[0] = (hsv[0] + amount) % 360f;
            pixels[i] = Color.HSVToColor(Color.alpha(pixel), hsv);
        }
        
        result.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        return result;
    }
    
    /**
     * The CLEAR mode sets the pixels it covers to fully transparent. The Canvas constructor
     * requires a mutable bitmap.
     */
    public static void clearBitmap(Bitmap b) {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Canvas c = new Canvas(b);
        c.drawRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, p);
    }
    
    public static float getHueDistance(int c1, int c2) {
        float[] hsv = new float[3];
        Color.colorToHSV(c1, hsv);
        float h1 = hsv[0];
        Color.colorToHSV(c2, hsv);
        float h2 = hsv[0];
        
        // 0 215 -> 145
        // 0 360 -> 0
        // 360 0 -> 0
        // 360 215 -> 145
        
        float diff = h1 - h2;
        
        // Gives the shorter way round the hue circle, from 0 to 180. For example, hues 10 and 350
        // give min(340, 20, 700) = 20.
        return Math.min(Math.abs(diff), Math.min(Math.abs(h1 + 360f - h2), Math.abs(diff - 360f)));
    }
    
    /**
     * Row-major with a stride equal to the width, so pixel (x, y) is at y * width + x.
     */
    public static int[] getPixels(Bitmap bmp) {
        int wid = bmp.getWidth();
        int hig = bmp.getHeight();
        int[] pixels = new int[wid * hig];
        bmp.getPixels(pixels, 0, wid, 0, 0, wid, hig);
        return pixels;
    }
    
    /**
     * Orders colours by r*red + g*green + b*blue. The weights default to 1, which ranks by the
     * plain channel sum. The fields are package-visible and can be changed after construction.
     * Weights 0.299, 0.587 and 0.114 rank colours the same way as getLuminance.
     */
    public static class WeightedRGBComparator implements Comparator<Integer> {
        
        float r = 1f;
        float g = 1f;
        float b = 1f;
        
        public WeightedRGBComparator() {
        }
        
        public WeightedRGBComparator(float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public int compare(Integer o1, Integer o2) {
            float s1 = r * Color.red(o1) + g * Color.green(o1) + b * Color.blue(o1);
            float s2 = r * Color.red(o2) + g * Color.green(o2) + b * Color.blue(o2);
            
            return Float.compare(s1, s2);
        }
        
    }
        
    public static Dimensions getDimensions(float ratio, int pixels) {
        // Solves w * h = pixels with w / h = ratio, then rounds each side, so the product can land
        // slightly off. For example, ratio 1.5 and 600000 pixels give h = 632.46, rounded to 632,
        // and w = 948.68, rounded to 949.
        float hh = (float)Math.sqrt(pixels / ratio);
        int w = Math.round(ratio * hh);
        int h = Math.round(hh);
        return new Dimensions(w, h);
    }
    
    public static Dimensions getDimensionsWithMaxLength(float ratio, int pixels, int maxSize) {
        float hh = (float)Math.sqrt(pixels / ratio);
        float ww = ratio * hh;
        float mul = 1;
        if(maxSize != 0) {
            // Shrinks both sides by the same factor so neither exceeds maxSize, and never enlarges
            // them. A maxSize of 0 means no limit. For example, ratio 2 and 2,000,000 pixels give
            // 2000x1000, and maxSize 1000 gives a factor of 0.5, so 1000x500.
            mul = Math.min(1, Math.min(maxSize / ww, maxSize / hh));
        }
        return new Dimensions(Math.round(ww * mul), Math.round(hh * mul));
    }
    
    public static Bitmap loadBitmap(Context c, Uri uri, int maxW, int maxH, Integer orientation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight. The stream is then closed and
            // reopened, because the bounds pass has consumed it.
            options.inJustDecodeBounds = true;
            try(InputStream input = c.getApplicationContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, options);
            }
            
            // A limit of 0 or less means the image's own size is used for that side.
            if(maxW <= 0) maxW = options.outWidth;
            if(maxH <= 0) maxH = options.outHeight;
            
            // The sample size only divides by powers of two and stays above the limits, so
            // scaleIfNeeded then shrinks the decoded bitmap to fit maxW x maxH, keeping its aspect
            // ratio.
            options.inSampleSize = Bitmaps.calculateInSampleSize(options, maxW, maxH);
            options.inJustDecodeBounds = false;
            
            Bitmap result;
            try(InputStream input = c.getApplicationContext().getContentResolver().openInputStream(uri)) {
                result = BitmapFactory.decodeStream(input, null, options);
            }
            if(result == null) {
                return result;
            }
            
            result = Bitmaps.scaleIfNeeded(result, maxW, maxH);
            
            int rotation = 0;
            // A caller-supplied orientation skips the EXIF and content-provider lookup. Only
            // positive values rotate, so the -1 and 0 that getOrientation can return both leave
            // the bitmap as decoded.
            if(orientation != null) {
                rotation = orientation;
            } else {
                rotation = Bitmaps.getOrientation(c, uri);
            }
            
            if(rotation > 0) {
                Matrix mat = new Matrix();
                mat.postRotate(rotation);
                
                // The rotated copy is a separate bitmap, so the unrotated one is recycled once
                // nothing refers to it.
                Bitmap nResult = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mat, true);
                
                result.recycle();
                result = nResult;
            }
            
            return result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Bitmap loadBitmap(final Context c, final Uri uri, final int maxW, final int maxH, final int maxArea, Integer orientation) {
        // Each eval opens a new stream from the content resolver. On failure it returns null after
        // printing the exception. The loader below calls it up to three times.
        TypedFunction0<InputStream> func = new TypedFunction0<InputStream>() {
            @Override
            public InputStream eval() {
                try {
                    return c.getApplicationContext().getContentResolver().openInputStream(uri);
                } catch(Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        
        return loadBitmap(uri.getPath(), func, maxW, maxH, maxArea, orientation);
    }
    
    public static Bitmap loadBitmap(String startingFilename, TypedFunction0<InputStream> streamGetter, int maxW, int maxH, int maxArea, 
            Integer orientationHint) {
        try {
            // Same two-pass decode as the Uri loader. The target size comes from getDimensions,
            // which adds a total pixel limit to the side limits.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // try-with-resources accepts a null resource and then simply skips closing it.
            try(InputStream input = streamGetter.eval()) {
                BitmapFactory.decodeStream(input, null, options);
            }
            
            Dimensions dims = getDimensions(options.outWidth, options.outHeight, maxW, maxH, maxArea);
            
            options.inSampleSize = Bitmaps.calculateInSampleSize(options, dims.width, dims.height);
            options.inJustDecodeBounds = false;
            
            Bitmap result;
            try(InputStream input = streamGetter.eval()) {
                result = BitmapFactory.decodeStream(input, null, options);
            }
            if(result == null) {
                return result;
            }
            
            result = Bitmaps.scaleIfNeeded(result, dims.width, dims.height);
            
            // android.media.ExifInterface gained its InputStream constructor in API 24, so on
            // older versions no rotation is applied, even with a hint.
            if(Build.VERSION.SDK_INT >= 24) {
                int rotation = 0;
                if(orientationHint != null) {
                    rotation = orientationHint;
                } else {
                    // A third stream is opened only for the EXIF read.
                    try(InputStream input = streamGetter.eval()) {
                        rotation = Bitmaps.getOrientation(input);
                    }
                }
                
                if(rotation > 0) {
                    Matrix mat = new Matrix();
                    mat.postRotate(rotation);
                    
                    Bitmap nResult = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mat, true);
                    
                    result.recycle();
                    result = nResult;
                }
            }
            
            return result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Deprecated
    /**
     * maxW and maxH is the max of adjusted image w and h, resizing should be done after ofc.
     */
    public static Dimensions getBitmapDimensions(Context c, Uri uri, Integer maxW, Integer maxH) {
        // Caps each side separately, so the aspect ratio is not kept. A limit of 0 or less means
        // no cap. For example, 4000x3000 with maxW 1000 and maxH 0 gives 1000x3000.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(c.getApplicationContext().getContentResolver().openInputStream(uri), null, options);
            
            if(maxW <= 0) maxW = options.outWidth;
            else maxW = Math.min(options.outWidth, maxW);
            if(maxH <= 0) maxH = options.outHeight;
            else maxH = Math.min(options.outHeight, maxH);
            
            return new Dimensions(maxW, maxH);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Dimensions getBitmapDimensions(Context c, Uri uri) {
        try {
            // Delegates to the stream overload, which decodes bounds only.
            return getBitmapDimensions(c.getApplicationContext().getContentResolver().openInputStream(uri));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Dimensions getBitmapDimensions(InputStream input) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds no pixels are allocated. Data that cannot be decoded leaves
            // outWidth and outHeight at -1, so the result is -1 x -1 and not null.
            BitmapFactory.decodeStream(input, null, options);
            
            return new Dimensions(options.outWidth, options.outHeight);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Dimensions getDimensions(int w, int h, final int maxW, final int maxH, final int maxArea) {
        // A limit of 0 or less becomes Integer.MAX_VALUE, which means no limit. A size already
        // within every limit comes back unchanged.
        int mW = maxW <= 0 ? Integer.MAX_VALUE : maxW;
        int mH = maxH <= 0 ? Integer.MAX_VALUE : maxH;
        int mA = maxArea <= 0 ? Integer.MAX_VALUE : maxArea;
        int area = w * h;
        if(area <= mA && w <= mW && h <= mH) {
            return new Dimensions(w, h);
        }
        
        // Aims one pixel under the area limit, then rounds. If the rounded product still exceeds
        // the limit, it floors instead, and as a last resort it applies the scale a second time.
        // For example, 4000x3000 with maxArea 3,000,000 gives a scale of about 0.5, and 2000 x
        // 1500 = 3,000,000 passes.
        float scale = (float) Math.sqrt((mA - 1) / (float) area);
        float wf = w * scale;
        int wi = Math.max(1, Math.round(wf));
        float hf = h * scale;
        int hi = Math.max(1, Math.round(hf));
        if(wi * hi > mA) {
            wi = Math.max(1, (int)Math.floor(wf));
            hi = Math.max(1, (int)Math.floor(hf));
        }
        if(wi * hi > mA) {
            wi = Math.max(1, Math.round(wf * scale));
            hi = Math.max(1, Math.round(hf * scale));
        }
        
        // The final factor is the smallest of the side ratios and the area-derived ratios, so the
        // result keeps the aspect ratio and meets every limit. The 4000x3000 case ends at 0.5,
        // which is 2000x1500.
        float awScale = Math.min(mW / (float) w, Math.min(mH / (float) h, Math.min(wi / (float) w, hi / (float) h)));
        return new Dimensions(Math.round(w * awScale), Math.round(h * awScale));
    }
    
    /**
     * Scales the bitmap to maxW x maxH, unless one of the sides already has the requested size.
     */
    public static Bitmap scale(Bitmap bitmap, int maxW, int maxH) {
        // The two axes are scaled independently, so the aspect ratio is not kept. For example,
        // 200x100 asked for 100x100 has rh = 1 and comes back as the same 200x100 object.
        float ow = (float) maxW / (float)bitmap.getWidth();
        float oh = (float) maxH / (float)bitmap.getHeight();
        float rw = ow;
        float rh = oh;
        float ratio = Math.min(rw, rh);
        if(rw != 1 && rh != 1) {
            Matrix m = new Matrix();
            m.postScale(rw, rh);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else {
            return bitmap;
        }
    }
    
    public static Bitmap scale(Bitmap bitmap, int maxW, int maxH, int maxArea) {
        // When the requested box is larger than maxArea, the image is scaled to the area limit
        // with its aspect ratio kept. Otherwise it is stretched to the box.
        if(maxW * maxH > maxArea) {
            return scale(bitmap, maxArea);
        } else {
            return scale(bitmap, maxW, maxH);
        }
    }
    
    public static Bitmap scaleIfNeeded(Bitmap bitmap, int maxW, int maxH) {
        // Only shrinks, uniformly, until the image fits inside maxW x maxH. For example, 4000x3000
        // into 1000x1000 has ratios 0.25 and 0.333, so it is scaled by 0.25 to 1000x750. An image
        // that already fits is returned as the same object.
        float ow = (float) maxW / (float)bitmap.getWidth();
        float oh = (float) maxH / (float)bitmap.getHeight();
        float rw = ow;
        float rh = oh;
        float ratio = Math.min(rw, rh);
        if(ratio < 1) {
            rw = ratio;
            rh = ratio;
            int wid = bitmap.getWidth();
            int hig = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(rw, rh);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }
    
    public static Bitmap scaleIfNeededOrCopy(Bitmap bitmap, int maxW, int maxH) {
        // Same fit as scaleIfNeeded, but an image that already fits comes back as a new ARGB_8888
        // copy, so the caller always gets a bitmap it can recycle on its own.
        float ow = (float) maxW / (float)bitmap.getWidth();
        float oh = (float) maxH / (float)bitmap.getHeight();
        float rw = ow;
        float rh = oh;
        float ratio = Math.min(rw, rh);
        if(ratio < 1) {
            rw = ratio;
            rh = ratio;
            int wid = bitmap.getWidth();
            int hig = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(rw, rh);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else {
            return copy(bitmap);
        }
    }
    
    public static Bitmap scaleIfNeeded(Bitmap bitmap, int maxArea) {
        // Only shrinks, using the same three-step area rounding as getDimensions. An image at or
        // under maxArea is returned as the same object.
        int area = bitmap.getWidth() * bitmap.getHeight();
        if(area <= maxArea) {
            return bitmap;
        }
        float scale = (float) Math.sqrt((maxArea - 1) / (float)area);
        float wf = bitmap.getWidth() * scale;
        int wi = Math.max(1, Math.round(wf));
        float hf = bitmap.getHeight() * scale;
        int hi = Math.max(1, Math.round(hf));
        if(wi * hi > maxArea) {
            wi = Math.max(1, (int)Math.floor(bitmap.getWidth() * scale));
            hi = Math.max(1, (int)Math.floor(bitmap.getHeight() * scale));
        }
        if(wi * hi > maxArea) {
            wi = Math.max(1, Math.round(bitmap.getWidth() * scale * scale));
            hi = Math.max(1, Math.round(bitmap.getHeight() * scale * scale));
        }
        float awScale = Math.min(wi / (float) bitmap.getWidth(), hi / (float) bitmap.getHeight());
        if(awScale < 1) {
            int wid = bitmap.getWidth();
            int hig = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(awScale, awScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }
    
    
    public static Bitmap scale(Bitmap bitmap, int maxArea) {
        // Filtered scaling to the target area.
        return scale(bitmap, maxArea, true);
    }
    
    
    public static Bitmap scaleNN(Bitmap bitmap, int maxArea) {
        // The same area scaling with filtering off, so each output pixel takes one source sample.
        return scale(bitmap, maxArea, false);
    }
    
    /**
     * Scales the bitmap to about maxArea pixels, keeping its aspect ratio, using a Matrix.
     */
    public static Bitmap scale(Bitmap bitmap, int maxArea, boolean filter) {
        // Unlike scaleIfNeeded, this also enlarges, and only an exact area match returns the same
        // object. For example, 100x100 with maxArea 40000 gives a scale of about 1.99997, which
        // rounds to 200x200, a factor of 2.
        int area = bitmap.getWidth() * bitmap.getHeight();
        if(area == maxArea) {
            return bitmap;
        }
        float scale = (float) Math.sqrt((maxArea - 1) / (float)area);
        float wf = bitmap.getWidth() * scale;
        int wi = Math.max(1, Math.round(wf));
        float hf = bitmap.getHeight() * scale;
        int hi = Math.max(1, Math.round(hf));
        if(wi * hi > maxArea) {
            wi = Math.max(1, (int)Math.floor(bitmap.getWidth() * scale));
            hi = Math.max(1, (int)Math.floor(bitmap.getHeight() * scale));
        }
        if(wi * hi > maxArea) {
            wi = Math.max(1, Math.round(bitmap.getWidth() * scale * scale));
            hi = Math.max(1, Math.round(bitmap.getHeight() * scale * scale));
        }
        float awScale = Math.min(wi / (float) bitmap.getWidth(), hi / (float) bitmap.getHeight());
        int wid = bitmap.getWidth();
        int hig = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(awScale, awScale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, filter);
        return bitmap;
    }
    
    public static int getOrientation(Context context, Uri photoUri) {
        try {
            // EXIF read from the Uri's path comes first, and a result of 0 or more is used as is.
            // Otherwise the content resolver is asked for a single integer column.
            int exif = getOrientationFromExif(photoUri.getPath());
            if (exif >= 0) return exif;
            
            Cursor cursor = context.getContentResolver().query(photoUri,new String[] { StringDecoder2.decode("") }, null, null, 
                    null);
            
            // No cursor yields 0. Anything other than exactly one row yields -1, and any exception
            // yields 0.
            if (cursor == null) {
                return 0;
            } else if (cursor.getCount() != 1) {
                return -1;
            }
            
            cursor.moveToFirst();
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static int getOrientation(String path) {
        try {
            // Returns the EXIF rotation for a file path, or 0 when it cannot be read.
            int exif = getOrientationFromExif(path);
            if (exif >= 0) return exif;
        } catch (Exception e) {}
        return 0;
    }


    private static int getOrientationFromExif(String filePath) {
        ExifInterface exif = null;
        int result = -1;
        
        try {
            exif = new ExifInterface(filePath);
            
            // Reads the integer attribute named by the decoded string, defaulting to
            // ORIENTATION_NORMAL, so an absent attribute yields 0.
            int exifOrientation = exif.getAttributeInt(StringDecoder2.decode(""), ExifInterface.ORIENTATION_NORMAL);
            
            // Only normal and the three plain rotations are mapped to degrees. Any other code,
            // such as a mirrored orientation, leaves -1.
            switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL: 
                result = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: 
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: 
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: 
                result = 270;
                break;
            }
        } catch (IOException e) {
            Log.e(TAG, StringDecoder2.decode(""), e);
        }
        
        return result;
    }
    
    public static int getOrientation(InputStream stream) {
        try {
            // Unlike the path overload, this returns -1 when nothing usable is found. The loader
            // rotates only on positive values, so -1 means no rotation.
            int exif = getOrientationFromExif(stream);
            if (exif >= 0) return exif;
        } catch (Exception e) {}
        return -1;
    }


    private static int getOrientationFromExif(InputStream inputStream) {
        ExifInterface exif = null;
        int result = -1;
        
        try {
            exif = new ExifInterface(inputStream);
            
            // Same mapping as the path version, reading from the stream's current position.
            int exifOrientation = exif.getAttributeInt(StringDecoder2.decode(""), ExifInterface.ORIENTATION_NORMAL);
            
            switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL: 
                result = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: 
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: 
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: 
                result = 270;
                break;
            }
        } catch (IOException e) {
            Log.e(TAG, StringDecoder2.decode(""), e);
        }
        
        return result;
    }
    
    /**
     * Keeps doubling while both sides divided by the next power of two stay strictly above the
     * request, so the decoded image is never at or below the requested size on either side. For
     * example, 4000x3000 with a request of 1000x750 allows 2, since 1000 > 1000 fails at 4, and
     * the decode gives 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while(true) {
            int suc = inSampleSize * 2;
            if(height / suc > reqHeight && width / suc > reqWidth) {
                inSampleSize = suc;
            } else {
                break;
            }
        }
        
        Log.d(TAG, StringDecoder2.decode("") + width + "" + height + StringDecoder2.decode("") + reqWidth + "" + reqHeight
                + StringDecoder2.decode("") + inSampleSize);
        return inSampleSize;
    }
    
    /*
     * Places the bitmaps side by side or stacked, whichever layout has the larger
     * width * height / (width + height).
     */
    public static Bitmap collage(Bitmap bmp1, Bitmap bmp2) {
        // The side-by-side layout measures the sum of the widths by the taller height. The stacked
        // layout measures the wider width by the sum of the heights.
        int widther = bmp1.getWidth() + bmp2.getWidth();
        int highter = Math.max(bmp1.getHeight(), bmp2.getHeight());
        
        int taller = Math.max(bmp1.getWidth(), bmp2.getWidth());
        int wider = bmp1.getHeight() + bmp2.getHeight();
        
        float ratio1 = (widther * highter) / (float)(widther + highter);
        float ratio2 = (taller * wider) / (float)(taller + wider);
        
        // Two 400x300 images score 240000/1100 = 218.2 side by side and 240000/1000 = 240 stacked,
        // so they are stacked. Ties also stack. Any area not covered by either image stays
        // transparent.
        if(ratio1 > ratio2) {
            Bitmap bmp = Bitmap.createBitmap(widther, highter, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint paint = new Paint();
            c.drawBitmap(bmp1, 0, 0, paint);
            c.drawBitmap(bmp2, bmp1.getWidth(), 0, paint);
            return bmp;
        } else {
            Bitmap bmp = Bitmap.createBitmap(taller, wider, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint paint = new Paint();
            c.drawBitmap(bmp1, 0, 0, paint);
            c.drawBitmap(bmp2, 0, bmp1.getHeight(), paint);
            return bmp;
        }
    }
    public static String getColorHexString(int n) {
        String result = String.format(StringDecoder2.decode(""), n);
        
        if(result.startsWith("")) {
            return "" + result.substring(2);
        } else {
            return "" + result;
        }
        
    }
    
    /**
     * Clips the target to the circle and draws the bitmap's centred square into the circle's
     * bounding square. The longer side is trimmed equally from both ends, so 400x300 uses columns
     * 50..350. canvasBit must be mutable.
     */
    public static void drawBitmapInCircle(Bitmap bitmap, Bitmap canvasBit, float centerX, float centerY, float radius) {
        Canvas c = new Canvas(canvasBit);
        
        Paint p = new Paint();
        p.setAntiAlias(true);
        
        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        c.clipPath(path);
        if(bitmap.getWidth() > bitmap.getHeight()) {
            c.drawBitmap(bitmap, new Rect(bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getWidth() / 2 
                    + bitmap.getHeight() / 2, bitmap.getHeight()), new RectF(centerX - radius, centerY - radius, 
                            centerX + radius, centerY + radius), p); 
        } else {
            c.drawBitmap(bitmap, new Rect(0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), 
                    bitmap.getHeight() / 2 + bitmap.getWidth() / 2), new RectF(centerX - radius, centerY - radius, 
                            centerX + radius, centerY + radius), p);
        }
    }
    
    /**
     * Measures the shortest run of identical pixels along rows (fx) and down columns (fy), and
     * divides the bitmap's size by those factors. An image enlarged 4x with hard 4x4 blocks has no
     * run shorter than 4, so it returns to its original size.
     */
    public static Bitmap descale(Bitmap bitmap) {
        long before = System.currentTimeMillis();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] bef = new int[w];
        int[] aft = new int[w];
        int[] bsx = new int[w];
        int[] bsy = new int[w];
        int fx = Integer.MAX_VALUE;
        int fy = Integer.MAX_VALUE;
        
        // The pass at y0 == h reads no new row. It exists to close the vertical runs that reach
        // the bottom edge.
        for(int y0 = 0; y0 <= h; y0++) {
            if(y0 < h) {
                bitmap.getPixels(bef, 0, w, 0, y0, w, 1);
            }
            
            for(int x0 = 0; x0 <= w; x0++) {
                int x = -1;
                if(x0 == 0) {
                    bsx[x0] = 1;
                } else if(x0 == w) {
                    // A colour change or the row's end finishes the current horizontal run, and
                    // its length is checked against fx.
                    x = bsx[x0 - 1];
                } else if(bef[x0] != bef[x0 - 1]) {
                    x = bsx[x0 - 1];
                    bsx[x0] = 1;
                } else {
                    bsx[x0] = bsx[x0 - 1] + 1;
                }
                if(x >= 0) {
                    fx = Math.min(fx, x);
                }
                
                if(x0 == w) {
                    continue;
                }
                int y = -1;
                if(y0 == 0) {
                    bsy[x0] = 1;
                } else if(y0 == h) {
                    y = bsy[x0];
                } else if(aft[x0] == bef[x0]) {
                    bsy[x0]++;
                } else {
                    y = bsy[x0];
                    bsy[x0] = 1;
                }
                if(y >= 0) {
                    fy = Math.min(fy, y);
                }
            }
            // Once both minima are 1 no smaller run is possible, so the rest of the image is
            // skipped.
            if(fx == 1 && fy == 1) {
                break;
            }
            
            final int[] riaft= aft;
            aft = bef;
            bef = riaft;
        }
        long after = System.currentTimeMillis();
        // The reduced size is obtained with the filtered resize.
        return resize(bitmap, bitmap.getWidth() / fx, bitmap.getHeight() / fy);
    }
    
    public static float estimateContrast(Bitmap bitmap, int maxDimenSize) {
        // Scales the bitmap so its longer side is maxDimenSize, with at least 1 pixel on the
        // shorter side. Each pixel scores the largest grey difference to its four neighbours, on a
        // 0..1 scale. The result is the mean of those scores, from 0 for a flat image to 1 for a
        // black-and-white checkerboard.
        int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int newW = bitmap.getWidth() > bitmap.getHeight() ? maxDimenSize : 
            Math.max(1, Math.round(bitmap.getWidth() * maxDimenSize / (float)bitmap.getHeight()));
        int newH = bitmap.getWidth() >= bitmap.getHeight() ? Math.max(1, Math.round(bitmap.getHeight() * maxDimenSize / (float)bitmap.getWidth())) : maxDimenSize;
        int px = newW * newH;
        Bitmap bitmapN = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
        float sumLumDiff = 0;
        for(int y0 = 0; y0 < newH; y0++) {
            for(int x0 = 0; x0 < newW; x0++) {
                final float centerLum = getGreyValue(bitmapN.getPixel(x0, y0)) / 255f;
                float con = 0;
                if(x0 > 0) con = Math.max(0, Math.abs(centerLum - getGreyValue(bitmapN.getPixel(x0 - 1, y0)) / 255f));
                if(x0 < newW - 1) con = Math.max(con, Math.abs(centerLum - getGreyValue(bitmapN.getPixel(x0 + 1, y0)) / 255f));
                if(y0 > 0) con = Math.max(con, Math.abs(centerLum - getGreyValue(bitmapN.getPixel(x0, y0 - 1)) / 255f));
                if(y0 < newH - 1) con = Math.max(con, Math.abs(centerLum - getGreyValue(bitmapN.getPixel(x0, y0 + 1)) / 255f));
                sumLumDiff += con;
            }
        }
        return sumLumDiff / px;
    }
    
    public static Bitmap toGrayscale(Bitmap bitmapOriginal) {
        int width, height;
        height = bitmapOriginal.getHeight();
        width = bitmapOriginal.getWidth();
    
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes each pixel a grey of its weighted channel sum. Alpha passes through.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmapOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
    
    public static Bitmap toInvertedGrayscale(Bitmap bitmapOriginal) {
        int width, height;
        height = bitmapOriginal.getHeight();
        width = bitmapOriginal.getWidth();
    
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Each channel becomes 255 minus the mean of the three channels, while alpha is copied
        // unchanged. For example, (30, 60, 90) becomes 195 in every channel.
        cm.set(new float[] {
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                0, 0, 0, 1, 0
        });
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmapOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
    
    public static Bitmap toGrayscale(Bitmap bitmapOriginal, int w, int h, Matrix mat) {
        // Draws through mat into a w x h bitmap. Anything the matrix places outside is clipped,
        // and uncovered areas stay transparent.
        Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmapOriginal, mat, paint);
        return bmpGrayscale;
    }
    
    public static Bitmap toInvertedGrayscale(Bitmap bitmapOriginal, int w, int h, Matrix mat) {
        // The same inverted grey matrix as the two-argument overload, drawn through mat into a w x
        // h bitmap.
        Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[] {
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                -0.3333333f, -0.3333333f, -0.3333333f, 0, 255, 
                0, 0, 0, 1, 0
        });
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmapOriginal, mat, paint);
        return bmpGrayscale;
    }
    
    public static float clamp(float i, float a, float b) {
        // Both bounds are inclusive. NaN fails both comparisons and comes back as NaN, which the
        // (int) casts in the callers turn into 0.
        if(i <= a) {
            return a;
        } else if(i >= b) {
            return b;
        } else {
            return i;
        }
    }
}
