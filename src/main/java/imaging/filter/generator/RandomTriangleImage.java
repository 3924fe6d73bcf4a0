/*
 * Draws a mesh of flat grey triangles over an (n+1)x(n+1) grid of points, with the inner points
 * jittered. Each cell is cut along a random diagonal into two triangles, each in a random grey.
 * All randomness comes from one Random seeded from the arguments (0 by default) and used in a
 * fixed order, so the same seed and size always give the same image.
 */
package imaging.filter.generator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageGenerator;
import zpfr.filter.Value;

// An image cut into random triangles (a jittered grid, each cell split in two), each of a random gray
public class RandomTriangleImage extends ImageGenerator {

    public static final String TAG = RandomTriangleImage.class.toString();

    /**
     * Cells per side; the grid has CELLS+1 points each way.
     */
    public static final int CELLS = 8;

    @Override
    public Bitmap eval(Task task, int w, int h, float repeatX, float repeatY, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
        Random rnd = new Random(getInt(StringDecoder2.decode(""), args, 0));
        int n = CELLS;
        float[][] xs = new float[n + 1][n + 1];
        float[][] ys = new float[n + 1][n + 1];
        for (int i = 0; i <= n; i++) {
            for (int j = 0; j <= n; j++) {
                // Border points stay on the image edges, so the triangles cover the image right to
                // its rim.
                boolean border = i == 0 || j == 0 || i == n || j == n;
                // Jitter stays within ±0.4 of a cell, so two neighbouring points close in by at
                // most 0.8 cell and keep their order. Example: w=800 gives 100-pixel cells, with
                // an inner x between (i-0.4)*100 and (i+0.4)*100.
                float jx = border ? 0 : (rnd.nextFloat() - 0.5f) * 0.8f;
                float jy = border ? 0 : (rnd.nextFloat() - 0.5f) * 0.8f;
                xs[i][j] = (i + jx) * w / n;
                ys[i][j] = (j + jy) * h / n;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        // Without anti-aliasing, edge pixels take a triangle's grey in full rather than a blend
        // with what lies beneath.
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // true cuts the cell from (i,j) to (i+1,j+1); false cuts it from (i+1,j) to
                // (i,j+1).
                boolean diag = rnd.nextBoolean();
                fill(canvas, paint, rnd, xs[i][j], ys[i][j], xs[i + 1][j], ys[i + 1][j],
                        diag ? xs[i + 1][j + 1] : xs[i][j + 1], diag ? ys[i + 1][j + 1] : ys[i][j + 1]);
                fill(canvas, paint, rnd, xs[i + 1][j + 1], ys[i + 1][j + 1], xs[i][j + 1], ys[i][j + 1],
                        diag ? xs[i][j] : xs[i + 1][j], diag ? ys[i][j] : ys[i + 1][j]);
            }
        }
        return out;
    }

    private static void fill(Canvas canvas, Paint paint, Random rnd, float x0, float y0, float x1, float y1, float x2, float y2) {
        // One grey per triangle, drawn from the stream in the order the triangles are filled.
        int g = rnd.nextInt(256);
        paint.setColor(Color.rgb(g, g, g));
        Path p = new Path();
        p.moveTo(x0, y0);
        p.lineTo(x1, y1);
        p.lineTo(x2, y2);
        p.close();
        canvas.drawPath(p, paint);
    }

    @Override
    public Filter copy() {
        RandomTriangleImage out = new RandomTriangleImage();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}
