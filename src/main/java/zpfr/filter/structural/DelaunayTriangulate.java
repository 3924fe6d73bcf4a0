/*
 * eval places count random points plus the four corners and inserts them one by one into a
 * triangulation that starts from one large enclosing triangle. It then drops every triangle that
 * touches the enclosing vertices and paints the rest with fill. Tri stores a triangle's vertex
 * indices together with its circumcircle, which is all the insertion test needs. The points depend
 * only on the count, so the same count and source always give the same picture.
 */
package zpfr.filter.structural;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

// Low-poly picture: random points (and the corners) are joined by a Delaunay triangulation (Bowyer-Watson),
// each triangle filled with the source color at its centroid
public class DelaunayTriangulate extends ImageTransform {

    public static final String TAG = DelaunayTriangulate.class.toString();

    /**
     * Stores the source and the point count as arguments; eval uses 200 when no count is set.
     */
    public static DelaunayTriangulate createWithCount(Filter source, int count) {
        DelaunayTriangulate out = new DelaunayTriangulate();
        out.setArg(StringDecoder2.decode(""), source);
        out.setArg(StringDecoder2.decode(""), new Constant(count));
        return out;
    }

    private static class Tri {
        final int a, b, c;
        final double cx, cy, r2;

        Tri(int a, int b, int c, double[] xs, double[] ys) {
            this.a = a;
            this.b = b;
            this.c = c;
            double ax = xs[a], ay = ys[a], bx = xs[b], by = ys[b], qx = xs[c], qy = ys[c];
            // d is twice the signed area of the triangle, and the circumcentre formula divides by
            // it.
            double d = 2 * (ax * (by - qy) + bx * (qy - ay) + qx * (ay - by));
            double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = qx * qx + qy * qy;
            cx = (a2 * (by - qy) + b2 * (qy - ay) + c2 * (ay - by)) / d;
            cy = (a2 * (qx - bx) + b2 * (ax - qx) + c2 * (bx - ax)) / d;
            // r2 is the squared radius, so inCircle needs no square root.
            r2 = (ax - cx) * (ax - cx) + (ay - cy) * (ay - cy);
        }

        /**
         * The test is strict: a point lying exactly on the circle leaves the triangle in place.
         */
        boolean inCircle(double x, double y) {
            return (x - cx) * (x - cx) + (y - cy) * (y - cy) < r2;
        }
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
        // Negative counts become 0; with 0, only the four corners remain, which gives two
        // triangles.
        int count = Math.max(0, getInt(StringDecoder2.decode(""), args, 200));
        int w = source.getWidth();
        int h = source.getHeight();
        // Seeding with the count makes the points repeat for the same count.
        Random rnd = new Random(count);

        int n = count + 4;
        double[] xs = new double[n + 3];
        double[] ys = new double[n + 3];
        // The corners make the real points span the whole rectangle.
        xs[0] = 0; ys[0] = 0;
        xs[1] = w; ys[1] = 0;
        xs[2] = 0; ys[2] = h;
        xs[3] = w; ys[3] = h;
        for (int i = 4; i < n; i++) {
            xs[i] = rnd.nextDouble() * w;
            ys[i] = rnd.nextDouble() * h;
        }
        // super triangle around everything
        double m = 10.0 * Math.max(w, h);
        // For 100 x 100, m = 1000, and the vertices are (-1000, -1000), (2000, -1000) and (-1000,
        // 2000); their far edge x + y = 1000 lies well beyond the corner (100, 100).
        xs[n] = -m; ys[n] = -m;
        xs[n + 1] = 2 * m; ys[n + 1] = -m;
        xs[n + 2] = -m; ys[n + 2] = 2 * m;

        ArrayList<Tri> tris = new ArrayList<>();
        tris.add(new Tri(n, n + 1, n + 2, xs, ys));
        // Each insertion scans every current triangle and removes those whose circumcircle holds
        // the new point, leaving a hole around it.
        for (int p = 0; p < n; p++) {
            ArrayList<int[]> edges = new ArrayList<>();
            ArrayList<Tri> kept = new ArrayList<>();
            for (Tri t : tris) {
                if (t.inCircle(xs[p], ys[p])) {
                    edges.add(new int[]{t.a, t.b});
                    edges.add(new int[]{t.b, t.c});
                    edges.add(new int[]{t.c, t.a});
                } else {
                    kept.add(t);
                }
            }
            // the boundary of the hole: edges that belong to one removed triangle only
            for (int i = 0; i < edges.size(); i++) {
                int[] e = edges.get(i);
                boolean shared = false;
                for (int j = 0; j < edges.size(); j++) {
                    int[] f = edges.get(j);
                    // An edge shared by two removed triangles appears twice, in either direction,
                    // so both copies are dropped.
                    if (i != j && ((e[0] == f[0] && e[1] == f[1]) || (e[0] == f[1] && e[1] == f[0]))) {
                        shared = true;
                        break;
                    }
                }
                // Each boundary edge joined to the new point forms one new triangle, and together
                // these close the hole.
                if (!shared) kept.add(new Tri(e[0], e[1], p, xs, ys));
            }
            tris = kept;
        }

        int[] src = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        // out starts at 0, so a pixel that no triangle covers stays transparent black; a pixel on
        // a shared edge takes the colour of the later triangle.
        int[] out = new int[w * h];
        for (Tri t : tris) {
            // Triangles touching the enclosing vertices reach outside the real points and are not
            // painted.
            if (t.a >= n || t.b >= n || t.c >= n) continue;
            // The colour comes from the centroid, clamped into the picture: the triangle (0, 0),
            // (100, 0), (0, 100) samples pixel (33, 33).
            int gx = (int) Math.min(w - 1, Math.max(0, (xs[t.a] + xs[t.b] + xs[t.c]) / 3));
            int gy = (int) Math.min(h - 1, Math.max(0, (ys[t.a] + ys[t.b] + ys[t.c]) / 3));
            fill(out, w, h, xs[t.a], ys[t.a], xs[t.b], ys[t.b], xs[t.c], ys[t.c], src[gy * w + gx]);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    // fills the pixels whose centers lie in the triangle
    private static void fill(int[] out, int w, int h, double x0, double y0, double x1, double y1, double x2, double y2, int color) {
        // The bounding box is clamped to the picture, so only pixels inside it are tested.
        int minX = (int) Math.max(0, Math.floor(Math.min(x0, Math.min(x1, x2))));
        int maxX = (int) Math.min(w - 1, Math.ceil(Math.max(x0, Math.max(x1, x2))));
        int minY = (int) Math.max(0, Math.floor(Math.min(y0, Math.min(y1, y2))));
        int maxY = (int) Math.min(h - 1, Math.ceil(Math.max(y0, Math.max(y1, y2))));
        // This is twice the signed area; dividing by it makes the test work for either vertex
        // order.
        double area = (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
        // Collinear vertices cover no pixels.
        if (area == 0) return;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                double px = x + 0.5, py = y + 0.5;
                // u and v are the barycentric weights of the first two vertices at the pixel
                // centre; the third weight is 1 - u - v, and all three are non-negative inside the
                // triangle.
                double u = ((x1 - px) * (y2 - py) - (x2 - px) * (y1 - py)) / area;
                double v = ((x2 - px) * (y0 - py) - (x0 - px) * (y2 - py)) / area;
                if (u >= 0 && v >= 0 && u + v <= 1) out[y * w + x] = color;
            }
        }
    }

    @Override
    public Filter copy() {
        DelaunayTriangulate out = new DelaunayTriangulate();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}
