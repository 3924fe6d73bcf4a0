/*
 * Static helpers for Android views: pixel conversion from centimetres and dp, view id generation,
 * media-store lookups that return path strings, RGB/HSL colour conversion, timed scroll hints,
 * LinearLayout insertion with preset size, gravity and margins, child reordering and centred text
 * drawing. The only shared state is the fallback id counter read by getUniqueId. Each
 * vertical-layout helper ends in one of the margin-taking addToLinearLayout methods, and every
 * insertion builds a fresh LayoutParams.
 */
package cyberen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import zenderex.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder2;

public class AndroidUtils {


    /**
     * The class's toString text, used as the log tag by showScrollable.
     */
    public static final String TAG = AndroidUtils.class.toString();
    /**
     * Counter used by getUniqueId below API 17; each call returns the current value and then
     * increments it, giving 11111111, 11111112 and so on.
     */
    protected static int uniqueId = 11111111;



    /**
     * Sets a bitmap background to tile in both directions; a null background or any other drawable
     * type is left untouched.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * Density 1.0 is the 160 dpi baseline, so density 2.0 gives 320 dpi.
     */
    public static float getDpi(Context context) {
        return context.getResources().getDisplayMetrics().density * 160f;
    }

    /**
     * Converts through inches: 1 cm at 320 dpi is 320 / 2.54 ≈ 126 pixels.
     */
    public static float cmToPixels(Context context, float cm) {
        return getDpi(context) * (cm/2.54f);
    }


    /**
     * Uses the platform's own dp conversion, so results match dp sizes from layouts; at density
     * 2.0, 5 dp gives 10 pixels.
     */
    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    
    /**
     * From API 17 the platform's View.generateViewId supplies the id; earlier versions take the
     * next value of the static counter.
     */
    public static int getUniqueId() {
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        }
        return uniqueId++;
    }
    
    /**
     * Queries the external image store for one column and collects that column's string from each
     * returned row, in cursor order; no rows gives an empty list.
     */
    public static List<String> getCameraImages(Context context) {

        final String dataColumnName = StringDecoder2.decode("");
        final String[] projection = {dataColumnName};
        final String selection = "";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        // Presized to the row count, so the list never grows while it is filled.
        ArrayList<String> result = new ArrayList<String>(cursor.getCount());
        // moveToFirst is false when there are no rows, so the column index is looked up only when
        // at least one row exists.
        if (cursor.moveToFirst()) {
            final int dataColumn = cursor.getColumnIndexOrThrow(dataColumnName);
            do {
                final String data = cursor.getString(dataColumn);
                result.add(data);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return result;


    }
    
    /**
     * Resolves a content URI to the string in one column of its first row. Returns null when the
     * query yields no rows or when any exception is thrown; the finally block closes the cursor on
     * every path once it has been opened.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {

        String column = StringDecoder2.decode("");
        Cursor cursor = null;
        try {
            String[] proj = {column};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Returning inside try still runs finally, so the cursor is closed here as well.
            if (cursor.getCount() == 0) return null;
            // An absent column makes getColumnIndexOrThrow throw IllegalArgumentException, which
            // the catch turns into null.
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param hsl float[3]
     */
    public static void rgbToHsl(int rgb, float[] hsl) {
        // Writes hue in degrees [0,360) and saturation and lightness in [0,1]; the masks ignore
        // the alpha byte. Example: 0xFF8000 gives r=1, g≈0.502, b=0, so c=1, h≈30, l=0.5, s=1.
        float r = ((rgb&0xFF0000)>>16) / 255f;
        float g = ((rgb&0x00FF00)>>8) / 255f;
        float b = (rgb&0x0000FF) / 255f;
        float max = Math.max(Math.max(r,g),b);
        float min = Math.min(Math.min(r,g),b);
        float h=0;
        float s=0;
        float l=0;

        float c = max - min;
        // Zero chroma means grey: hue and saturation stay 0, and no division by c happens.
        if (c!= 0) {
            if (max == r) {
                h = ((g-b)/c);
                // A red-dominant colour with blue above green gives a sector in [-1,0); adding 6
                // moves it to [5,6) so hue stays non-negative.
                if (h<0) {
                    h = h + 6;
                }
            } else if (max == g) {
                h = 2 + (b-r)/c;
            } else if (max == b) {
                h = 4 + (r-g)/c;
            }
            
        }
        h = 60f * h;
        l = (max+min)/2f;
        // Saturation is chroma divided by the largest chroma possible at this lightness.
        if (c != 0) {
            s = c / (1 - Math.abs(2f * l - 1f));
        }

        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    /**
     * Inverse of rgbToHsl, returning an opaque colour. hp picks one of six 60-degree sectors, c is
     * chroma, x the middle channel and m lifts all channels to the lightness. Example: h=30, s=1,
     * l=0.5 gives c=1, hp=0.5, x=0.5, m=0, so rgb(255,128,0).
     */
    public static int hslToRgb(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        
        float r=0;
        float g=0;
        float b=0;
        
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float hp = h/60f;
        // hue sector reduced modulo 2 for the intermediate component
        float hpMod = hp;
        
        if (hpMod >= 4f) {
            hpMod -= 4;
        } else if (hpMod >= 2f) {
            hpMod -= 2f;
        }
        
        // x falls from c to 0 and rises back across each pair of sectors; at hp=1 it equals c.
        float x = c * (1f - Math.abs(hpMod-1f));

        // Each sector puts c on the dominant channel and x on the one that is rising or falling;
        // the third channel stays 0. Any hp of 5 or more takes the last branch.
        if (hp < 1f) {
            r=c;
            g=x;
        } else if (hp < 2f) {
            r=x;
            g=c;
        } else if (hp < 3f) {
            g=c;
            b=x;
        } else if (hp < 4f) {
            g=x;
            b=c;
        } else if (hp < 5f) {
            r=x;
            b=c;
        } else {
            r=c;
            b=x;
        }
        
        float m = l - 0.5f * c;
        
        // Adding 0.5 before the int cast rounds each channel to the nearest whole value.
        return Color.rgb((int)((r+m)*255f+0.5f), (int)((g+m)*255f+0.5f), (int)((b+m)*255f+0.5f));
    }

    
    /**
     * Same conversion as hslToRgb(float[]), with the given alpha, 0 to 255, placed in the top byte
     * of the result.
     */
    public static int hslToRgb(float[] hsl, int alpha) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        
        float r=0;
        float g=0;
        float b=0;
        
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float hp = h/60f;
        // hue sector reduced modulo 2 for the intermediate component
        float hpMod = hp;
        
        if (hpMod >= 4f) {
            hpMod -= 4;
        } else if (hpMod >= 2f) {
            hpMod -= 2f;
        }
        
        float x = c * (1f - Math.abs(hpMod-1f));

        if (hp < 1f) {
            r=c;
            g=x;
        } else if (hp < 2f) {
            r=x;
            g=c;
        } else if (hp < 3f) {
            g=c;
            b=x;
        } else if (hp < 4f) {
            g=x;
            b=c;
        } else if (hp < 5f) {
            r=x;
            b=c;
        } else {
            r=c;
            b=x;
        }
        
        float m = l - 0.5f * c;
        return Color.argb(alpha, (int)((r+m)*255f+0.5f), (int)((g+m)*255f+0.5f), (int)((b+m)*255f+0.5f));
    }
    
    
    /**
     * Runs a 2-second scroll hint: every 15 ms the view scrolls horizontally toward its right
     * edge, reaching it at the halfway point, comes back, and is reset to the origin when the
     * timer ends.
     */
    public static void showHorizontalScrollable(final ScrollView sv) {
        new CountDownTimer(2000, 15) {




            @Override
            public void onTick(long millisUntilFinished) {
                // Triangle wave over elapsed time: fF is 0 at the start, 1 at 1000 ms and 0 at
                // 2000 ms; 500 ms remaining gives f=1500, then -500, so fF=0.5.
                long f=2000-millisUntilFinished;
                f = 1000 - f;
                float fF = 1-Math.abs(f/1000F);
                int l = sv.getLeft();
                int r = sv.getRight();
                // The target comes from the view's left and right positions in its parent, not
                // from its content width.
                int nl = (int) (l+(r-l)*fF);
                sv.scrollTo(nl, 0);
            }

            @Override
            public void onFinish() {
                sv.scrollTo(0, 0);
            }

        }.start();

    }
    
    /**
     * Plays the same triangle scroll hint on each view in turn, 1500 ms per view, then scrolls
     * them all back to 0; an empty argument list starts nothing.
     */
    public static void showScrollable(final HorizontalScrollView ... svArray) {
        final int count = svArray.length;
        if (count == 0) return;
        new CountDownTimer(count*1500L, 15) {

            @Override
            public void onTick(long millisUntilFinished) {
                // f is elapsed time, v the view whose 1500 ms slot it falls in, and f then becomes
                // the offset in that slot. Example: 2000 ms elapsed gives v=1 and offset 500, then
                // 250, so fF≈0.67.
                long f=count*1500L-millisUntilFinished;
                int v = (int) (f/1500F);
                f=f - v*1500L;
                f = 750 - f;
                float fF = 1-Math.abs(f/750F);
                HorizontalScrollView sv = svArray[v];
                int l = sv.getLeft();
                int r = sv.getRight();
                int nl = (int) (l+(r-l)*fF);
                Log.d(TAG, StringDecoder2.decode("") + sv + StringDecoder2.decode("") + nl);
                sv.scrollTo(nl, 0);
                if (v > 1) {
                    svArray[v-1].scrollTo(0, 0);
                }
            }

            @Override
            public void onFinish() {
                for (int i=0; i<count; i++) {
                    svArray[i].scrollTo(0, 0);
                }
            }

        }.start();

    }

    
    /**
     * Adds the child with its own LayoutParams, default gravity and zero margins; width and height
     * may be pixel sizes or MATCH_PARENT and WRAP_CONTENT.
     */
    public static void addToLinearLayour(LinearLayout layout, final View view, final int width, final int height) {
        LayoutParams lParams = new LayoutParams(width, height);
        layout.addView(view, lParams);
    }
    /**
     * The left, centre and right variants differ only in layout gravity, which a vertical
     * LinearLayout uses to place the child horizontally.
     */
    public static void addToLinearLayoutLeft(LinearLayout layout, final View view, final int width, final int height) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.gravity = Gravity.LEFT;
        layout.addView(view, lParams);
    }
    public static void addToLinearLayoutCenter(LinearLayout layout, final View view, final int width, final int height) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.gravity = Gravity.CENTER;
        layout.addView(view, lParams);
    }
    public static void addToLinearLayoutRight(LinearLayout layout, final View view, final int width, final int height) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.gravity = Gravity.RIGHT;
        layout.addView(view, lParams);
    }
    /**
     * Margins are pixels in setMargins order: left, top, right, bottom. The variants below set
     * gravity as well.
     */
    public static void addToLinearLayout(LinearLayout layout, final View view, final int width, final int height, final int l, final int t, final int r, final int b) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.setMargins(l, t, r, b);
        layout.addView(view, lParams);
    }
    
    public static void addToLinearLayoutLeft(LinearLayout layout, final View view, final int width, final int height, final int l, final int t, final int r, final int b) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.setMargins(l, t, r, b);
        lParams.gravity = Gravity.LEFT;
        layout.addView(view, lParams);
    }
    
    public static void addToLinearLayoutRight(LinearLayout layout, final View view, final int width, final int height, final int l, final int t, final int r, final int b) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.setMargins(l, t, r, b);
        lParams.gravity = Gravity.RIGHT;
        layout.addView(view, lParams);
    }

    public static void addToLinearLayoutCenter(LinearLayout layout, final View view, final int width, final int height, final int l, final int t, final int r, final int b) {
        LayoutParams lParams = new LayoutParams(width, height);
        lParams.setMargins(l, t, r, b);
        lParams.gravity = Gravity.CENTER;
        layout.addView(view, lParams);
    }
    
    /**
     * Full-width, content-height child with no margins.
     */
    public static void addToVerticalLinearLayoutFill(LinearLayout layout, final View view) {
        addToVerticalLinearLayoutFill(layout, view, 0, 0);
    }

    /**
     * The margin is applied above and below only; left and right stay 0.
     */
    public static void addToVerticalLinearLayoutFill(LinearLayout layout, final View view, final int verticalMargin) {
        addToLinearLayout(layout, view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, verticalMargin, 0, verticalMargin);
    }
    
    /**
     * The vertical margin comes before the horizontal one here, while the call passes them in
     * left, top, right, bottom order.
     */
    public static void addToVerticalLinearLayoutFill(LinearLayout layout, final View view, final int verticalMargin, final int horizontalMargin) {
        addToLinearLayout(layout, view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    /**
     * The wrap variants size the child to its content in both directions.
     */
    public static void addToVerticalLinearLayoutWrap(LinearLayout layout, final View view) {
        addToVerticalLinearLayoutWrap(layout, view, 0, 0);
    }

    public static void addToVerticalLinearLayoutWrap(LinearLayout layout, final View view, final int verticalMargin) {
        addToLinearLayout(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, verticalMargin, 0, verticalMargin);
    }

    public static void addToVerticalLinearLayoutWrap(LinearLayout layout, final View view, final int verticalMargin, final int horizontalMargin) {
        addToLinearLayout(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }
    
    /**
     * The Left, Right and Center wrap variants pass the same margins as
     * addToVerticalLinearLayoutWrap and only add gravity.
     */
    public static void addToVerticalLinearLayoutWrapLeft(LinearLayout layout, final View view, final int verticalMargin, final int horizontalMargin) {
        addToLinearLayoutLeft(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }
    
    public static void addToVerticalLinearLayoutWrapRight(LinearLayout layout, final View view, final int verticalMargin, final int horizontalMargin) {
        addToLinearLayoutRight(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    public static void addToVerticalLinearLayoutWrapCenter(LinearLayout layout, final View view, final int verticalMargin, final int horizontalMargin) {
        addToLinearLayoutCenter(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    /**
     * Moves v to index 0 of its parent, which must be a ViewGroup. Each pass moves the current
     * first child to the end, so children A, B, v, C become B, v, C, A and then v, C, A, B; v ends
     * first and the others keep their cyclic order.
     */
    public static void moveToBackOfParent(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();
        int count = vg.indexOfChild(v);
        for (int i = 0; i<count; i++) {
            vg.bringChildToFront(vg.getChildAt(0));
        }

    }
    
    /**
     * Centres the text's measured bounds on the rectangle; drawText takes the baseline, so half
     * the bounds height is added to y. Bounds of 40x10 in a rectangle centred at (100,50) draw at
     * (80,55).
     */
    public static void drawCenteredText(Canvas canvas, String text, Rect rectangle, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = rectangle.centerX() - bounds.width()/2;
        int y = rectangle.centerY() + bounds.height()/2;
        canvas.drawText(text, x, y, paint);
    }
    
    public static void drawCenteredText(Canvas canvas, String text, float x, float y, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The halves use integer division, and the position is rounded to whole pixels before
        // drawing.
        x -= bounds.width()/2;
        y += bounds.height()/2;
        canvas.drawText(text, Math.round(x), Math.round(y), paint);
        
    }

}
