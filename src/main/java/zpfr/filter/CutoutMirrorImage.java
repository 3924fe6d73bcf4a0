/*
 * Composites an image over itself through a shaped window. eval draws a first transformed copy of
 * the source as the background and rasterizes the path from makePath into a white mask bitmap. It
 * can add a black shadow of the shape, then draws a second transformed copy, cut to the mask, on
 * top. Both copies use the same construction: scale and flip around the centre, then translate.
 * validateArgs rebuilds the same shape and clamps the scale and offset arguments so the background
 * fills the frame and the inner copy covers the shape's bounds. It reports whether it rewrote any
 * argument.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import zenderex.Paths;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

public class CutoutMirrorImage extends ImageTransform {

    public static final String TAG = CutoutMirrorImage.class.toString();

    public static final String RECTANGLE = "";

    public static final String CIRCLE = "";

    public static final String TRIANGLE = "";

    public static final String HEXAGON = "";

    public static final String PENTAGON = "";

    public static final String STAR4 = "";

    public static final String STAR5 = "";

    public static final String STAR6 = "";

    public static final String SUN = "";

    public static final String HEART = "";

    public static final String DIAMOND = "";

    @Override
    public Bitmap eval(Task task, Bitmap b, float q, float z, HashMap<String, Value> args, String requestedSHA1, EvalContext context) throws EvalException {
        int bw = b.getWidth();
        int bh = b.getHeight();
        String shape = getString(StringDecoder2.decode(""), args, StringDecoder2.decode(""));
        boolean flipH1 = getBoolean(StringDecoder2.decode(""), args, false);
        boolean flipV1 = getBoolean(StringDecoder2.decode(""), args, false);
        boolean flipH2 = getBoolean(StringDecoder2.decode(""), args, false);
        boolean flipV2 = getBoolean(StringDecoder2.decode(""), args, false);
        float sceneX1 = getFloat("", args, 0.0f) * bw;
        float sceneY1 = getFloat("", args, 0.0f) * bw;
        float sceneX2 = getFloat("", args, 0.0f) * bw;
        float sceneY2 = getFloat("", args, 0.0f) * bw;
        float scale1 = getFloat(StringDecoder2.decode(""), args, 1.0f);
        float scale2 = getFloat(StringDecoder2.decode(""), args, 1.0f);
        float shadow = getFloat(StringDecoder2.decode(""), args, 0.0f);
        float size = getFloat(StringDecoder2.decode(""), args, 0.75f);
        float maskX = getFloat(StringDecoder2.decode(""), args, 0.0f) * bw;
        float maskY = getFloat(StringDecoder2.decode(""), args, 0.0f) * bw;

        // The shape is always built around the bitmap centre, and its half-size is size times the
        // shorter side over two. For an 800x600 image at size 0.75 that is 600 * 0.75 / 2 = 225
        // pixels. maskX and maskY move it later by translating the canvas, not by rebuilding the
        // path.
        int shapeSize = Math.min(bw, bh);
        Path mask = makePath(bw / 2, bh / 2, shapeSize * size / 2, shape);

        Bitmap result = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The background copy is drawn straight onto the result with the first set of transform
        // arguments. The paint has no transfer mode yet, so it blends normally.
        drawImage(resultCanvas, b, sceneX1, sceneY1, scale1, flipH1, flipV1, paint);

        Bitmap maskBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        // CLEAR wipes the mask canvas to fully transparent. The mode is reset to null right after
        // because the same paint is reused for the white shape and again inside drawImage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawRect(0, 0, bw, bh, paint);
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        // Only the alpha of this white shape matters. The masked drawImage composites it with
        // DST_IN, which keeps image pixels only where the mask is opaque.
        drawMask(maskCanvas, maskX, maskY, mask, paint);

        if (shadow != 0) {
            Paint paintShadow = new Paint();
            // The blur radius scales with the shape. Shadow 10 on a 1000x800 image at size 0.75
            // gives 10 / 500 * 800 * 0.75 = 12 pixels. The shadow paint draws the shape in its
            // default black at the same mask offset, onto the result before the foreground, so it
            // stays underneath.
            paintShadow.setShadowLayer(shadow / 500f * Math.min(bw, bh) * size, 0, 0, Color.BLACK);
            drawMask(resultCanvas, maskX, maskY, mask, paintShadow);
        }

        // The foreground copy uses the second set of transform arguments and is cut to the mask
        // bitmap built above. The shadow, when present, is already on the result canvas, so it
        // shows only around the cut-out edge.
        drawImage(resultCanvas, b, sceneX2, sceneY2, scale2, flipH2, flipV2, maskBitmap, paint);

        return result;
    }

    /**
     * Builds a closed outline centred on (cx, cy) whose extent is set by rad. The name is matched
     * by hash code first and then confirmed with equals, so a different name that shares a hash
     * still gets -1. Any unmatched name leaves the path empty. validateArgs then sees zero-size
     * bounds and returns false.
     */
    public static Path makePath(float cx, float cy, float rad, String mask) {
        Path path = new Path();
        // map the shape name to the index of the path to build
        int shapeIndex;
        switch (mask.hashCode()) {
            case -2014578168:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 8 : -1;
                break;
            case -1921929932:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 1 : -1;
                break;
            case -387072689:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 0 : -1;
                break;
            case 82476:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 7 : -1;
                break;
            case 68614182:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 3 : -1;
                break;
            case 79219746:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 4 : -1;
                break;
            case 79219747:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 5 : -1;
                break;
            case 79219748:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 6 : -1;
                break;
            case 1111774592:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 9 : -1;
                break;
            case 1534444032:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 10 : -1;
                break;
            case 1988079824:
                shapeIndex = mask.equals(StringDecoder2.decode("")) ? 2 : -1;
                break;
            default:
                shapeIndex = -1;
                break;
        }
        switch (shapeIndex) {
            case 0:
                path.addRect(cx - rad, cy - rad, cx + rad, cy + rad, Path.Direction.CW);
                // falls through: the diamond lies inside the square
            case 1:
                // A four-corner outline with its corners on the axes, each rad from the centre.
                path.moveTo(cx - rad, cy);
                path.lineTo(cx, cy - rad);
                path.lineTo(cx + rad, cy);
                path.lineTo(cx, cy + rad);
                path.close();
                break;
            case 2:
                path.addCircle(cx, cy, rad, Path.Direction.CW);
                path.close();
                break;
            // Outline from four cubic curves. It starts at the bottom point (cx, cy + rad) and
            // sweeps up the left side to a lobe whose control points reach cy - rad. It dips to a
            // centre notch at cy - 0.37 * rad / 2, then mirrors on the right back to the bottom
            // point. With rad 100, toLobe is 50, lobeDX is 62.5 and the notch sits at cy - 18.5.
            case 3: {
                float toLobe = rad / 2;
                float lobeDX = toLobe * 1.25f;
                path.moveTo(cx, cy + rad);
                path.cubicTo(cx - lobeDX, cy + toLobe, cx - rad, cy + 0.5f * toLobe, cx - rad, cy - toLobe * 0.37f);
                path.cubicTo(cx - rad, cy - rad, cx, cy - rad, cx, cy - toLobe * 0.37f);
                path.cubicTo(cx, cy - rad, cx + rad, cy - rad, cx + rad, cy - toLobe * 0.37f);
                path.cubicTo(cx + rad, cy + 0.5f * toLobe, cx + lobeDX, cy + toLobe, cx, cy + rad);
                path.close();
                break;
            }
            case 4:
                // Each star case passes a point count and two radii taken from rad, the larger
                // being rad itself.
                Paths.makeStarPath(path, 4, cx, cy, 0.41f * rad, rad, 0f);
                break;
            case 5:
                Paths.makeStarPath(path, 5, cx, cy, 0.45f * rad, rad, 0f);
                break;
            case 6:
                Paths.makeStarPath(path, 6, cx, cy, 0.6f * rad, rad, 0f);
                break;
            case 7:
                Paths.makeStarPath(path, 24, cx, cy, 0.93f * rad, rad, 0f);
                break;
            case 8:
                // Regular polygons with 3, 5 and 6 sides around the same centre, sized by rad.
                Paths.makeRegularPolygon(path, 3, cx, cy, rad, 0f);
                break;
            case 9:
                Paths.makeRegularPolygon(path, 5, cx, cy, rad, 0f);
                break;
            case 10:
                Paths.makeRegularPolygon(path, 6, cx, cy, rad, 0f);
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Draws the centred path shifted by the mask offset. save and restore keep the translation
     * from leaking into later draws on the same canvas. eval uses this both for the mask bitmap
     * and for the shadow, so the two line up exactly.
     */
    public void drawMask(Canvas resultCanvas, float maskX, float maskY, Path mask, Paint paintShadow) {
        resultCanvas.save();
        resultCanvas.translate(maskX, maskY);
        resultCanvas.drawPath(mask, paintShadow);
        resultCanvas.restore();
    }

    /**
     * Renders the transformed source into a scratch bitmap the size of the canvas, then draws the
     * mask over it with DST_IN so only pixels under opaque mask alpha survive. The scratch is then
     * composited onto the result with normal blending. The paint's transfer mode is cleared before
     * that last draw, and the scratch is recycled once it is drawn.
     */
    public void drawImage(Canvas resultCanvas, Bitmap b, float sceneX1, float sceneY1, float scale, boolean flipH, boolean flipV, Bitmap mask, Paint paint) {
        int w = resultCanvas.getWidth();
        int h = resultCanvas.getHeight();

        Matrix matrix = new Matrix();
        // The matrix pivots on the canvas centre: move the centre to the origin, scale (negative
        // for a flip), move back, then shift by the scene offset. With w 1000, scale 2 and offset
        // 0, source x 0 maps to (0 - 500) * 2 + 500 = -500, so the copy overhangs 500 pixels on
        // each side.
        matrix.postTranslate(-w / 2, -h / 2);
        matrix.postScale(flipH ? -scale : scale, flipV ? -scale : scale);
        matrix.postTranslate(w / 2, h / 2);
        matrix.postTranslate(sceneX1, sceneY1);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b, matrix, null);
        c.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        resultCanvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
    }

    /**
     * Same matrix as the masked overload, but pivoting on the source bitmap's centre, and drawn
     * directly with the caller's paint. In eval the result bitmap has the source's size, so both
     * pivots coincide.
     */
    public void drawImage(Canvas resultCanvas, Bitmap b, float sceneX1, float sceneY1, float scale, boolean flipH, boolean flipV, Paint paint) {
        int bw = b.getWidth();
        int bh = b.getHeight();

        Matrix matrix = new Matrix();
        matrix.postTranslate(-bw / 2, -bh / 2);
        matrix.postScale(flipH ? -scale : scale, flipV ? -scale : scale);
        matrix.postTranslate(bw / 2, bh / 2);
        matrix.postTranslate(sceneX1, sceneY1);

        resultCanvas.drawBitmap(b, matrix, paint);
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public boolean validateArgs(int w, int h, int quality, HashMap<String, PreValue> args) {
        String shape = getPreValue(String.class, StringDecoder2.decode(""), args, StringDecoder2.decode(""));
        boolean flipH1 = getPreValue(Boolean.class, StringDecoder2.decode(""), args, false);
        boolean flipV1 = getPreValue(Boolean.class, StringDecoder2.decode(""), args, false);
        boolean flipH2 = getPreValue(Boolean.class, StringDecoder2.decode(""), args, false);
        boolean flipV2 = getPreValue(Boolean.class, StringDecoder2.decode(""), args, false);
        float sceneX1 = getPreValue(Float.class, "", args, 0.0f) * w;
        float sceneY1 = getPreValue(Float.class, "", args, 0.0f) * w;
        float sceneX2 = getPreValue(Float.class, "", args, 0.0f) * w;
        float sceneY2 = getPreValue(Float.class, "", args, 0.0f) * w;
        String scale1Name = StringDecoder2.decode("");
        float scale1 = getPreValue(Float.class, scale1Name, args, 1.0f);
        String scale2Name = StringDecoder2.decode("");
        float scale2 = getPreValue(Float.class, scale2Name, args, 1.0f);
        float shadow = getPreValue(Float.class, StringDecoder2.decode(""), args, 0.0f);
        float size = getPreValue(Float.class, StringDecoder2.decode(""), args, 0.75f);
        float maskX = getPreValue(Float.class, StringDecoder2.decode(""), args, 0.0f) * w;
        float maskY = getPreValue(Float.class, StringDecoder2.decode(""), args, 0.0f) * w;

        int shapeSize = Math.min(w, h);
        int cx = w / 2;
        int cy = h / 2;

        Path mask = makePath(cx, cy, shapeSize * size / 2, shape);

        // Exact bounds of the shape, curves included, moved by the mask offset. This is the box
        // the foreground copy must cover.
        RectF margin = new RectF();
        mask.computeBounds(margin, true);
        margin.offset(maskX, maskY);

        boolean changed = false;

        // An unmatched shape name or a size of 0 gives zero width or height. Returning here also
        // avoids a maskScale computed from an empty box.
        if (margin.width() == 0 || margin.height() == 0) return false;

        // The smallest foreground scale whose image is at least as large as the shape's box in
        // both directions. A 600x600 box on an 800x600 frame gives max(0.75, 1.0) = 1.0.
        float maskScale = Math.max(margin.width() / w, margin.height() / h);
        String argSource = StringDecoder2.decode("");

        if (scale2 < maskScale) {
            scale2 = maskScale;
            setArg(scale2Name, new Constant(scale2), argSource);
            changed = true;
        }

        // The scaled foreground spans cx - cx * scale2 + sceneX2 to cx + cx * scale2 + sceneX2,
        // matching drawImage's pivot at w / 2. Each of these four checks slides the offset just
        // enough to bring one edge over the matching edge of the shape box. Example: w 800, scale2
        // 1.2 and sceneX2 0 put the left edge at 400 - 480 = -80. If margin.left is -100, the
        // offset moves by -20. Offsets are stored back divided by w so they stay fractions.
        if (cx - cx * scale2 + sceneX2 > margin.left) {
            sceneX2 += margin.left - (cx - cx * scale2 + sceneX2);
            setArg("", new Constant(sceneX2 / w), argSource);
            changed = true;
        }
        if (cx + cx * scale2 + sceneX2 < margin.right) {
            sceneX2 += margin.right - (cx + cx * scale2 + sceneX2);
            setArg("", new Constant(sceneX2 / w), argSource);
            changed = true;
        }
        if (cy - cy * scale2 + sceneY2 > margin.top) {
            sceneY2 += margin.top - (cy - cy * scale2 + sceneY2);
            setArg("", new Constant(sceneY2 / w), argSource);
            changed = true;
        }
        if (cy + cy * scale2 + sceneY2 < margin.bottom) {
            sceneY2 += margin.bottom - (cy + cy * scale2 + sceneY2);
            setArg("", new Constant(sceneY2 / w), argSource);
            changed = true;
        }

        // The background must fill the whole frame, so its scale is at least 1. The next four
        // checks pull its edges out to 0, w, 0 and h in the same way as for the foreground.
        if (scale1 < 1) {
            scale1 = 1;
            setArg(scale1Name, new Constant(scale1), argSource);
            changed = true;
        }

        if (cx - cx * scale1 + sceneX1 > 0) {
            sceneX1 += 0 - (cx - cx * scale1 + sceneX1);
            setArg("", new Constant(sceneX1 / w), argSource);
            changed = true;
        }
        if (cx + cx * scale1 + sceneX1 < w) {
            sceneX1 += w - (cx + cx * scale1 + sceneX1);
            setArg("", new Constant(sceneX1 / w), argSource);
            changed = true;
        }
        if (cy - cy * scale1 + sceneY1 > 0) {
            sceneY1 += 0 - (cy - cy * scale1 + sceneY1);
            setArg("", new Constant(sceneY1 / w), argSource);
            changed = true;
        }
        if (cy + cy * scale1 + sceneY1 < h) {
            sceneY1 += h - (cy + cy * scale1 + sceneY1);
            setArg("", new Constant(sceneY1 / w), argSource);
            changed = true;
        }

        return changed;
    }

    @Override
    public Filter copy() {
        CutoutMirrorImage copy = new CutoutMirrorImage();
        copyChildren(copy);
        return copy;
    }
}
