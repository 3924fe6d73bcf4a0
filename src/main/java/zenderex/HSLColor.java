/*
 * fromRGB turns a colour int into an {h, s, l} array; toRGB takes that array or three floats and
 * goes back, calling hueToRGB once per channel with the hue shifted by a third of a turn. Alpha is
 * dropped on the way in and is always 255 on the way out.
 */
package zenderex;

import android.graphics.Color;

// Conversion between ARGB colours and HSL: hue in degrees [0, 360), saturation and luminance in percent [0, 100]
public class HSLColor {

    public static float[] fromRGB(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));

        float h = 0;
        // Grey has no hue, so 0 is used; when red is largest, adding 360 before the modulo keeps
        // negative results in range, e.g. r=1, g=0, b=0.5 gives -30, then 330.
        if (max == min)
            h = 0;
        else if (max == r)
            h = ((60 * (g - b) / (max - min)) + 360) % 360;
        else if (max == g)
            h = (60 * (b - r) / (max - min)) + 120;
        else
            h = (60 * (r - g) / (max - min)) + 240;

        float l = (max + min) / 2;

        float s;
        if (max == min)
            s = 0;
        else if (l <= .5f)
            s = (max - min) / (max + min);
        else
            s = (max - min) / (2 - max - min);

        return new float[]{h, s * 100, l * 100};
    }

    public static int toRGB(float[] hsl) {
        return toRGB(hsl[0], hsl[1], hsl[2]);
    }

    public static int toRGB(float h, float s, float l) {
        // Brings any hue into [0, 360): -30 becomes 330, 720 becomes 0.
        h = ((h % 360.0f) + 360.0f) % 360.0f;
        h /= 360f;
        s /= 100f;
        l /= 100f;

        float q = (l < 0.5f) ? l * (1 + s) : (l + s) - (s * l);
        float p = 2 * l - q;

        // Example: h=0, s=100, l=50 gives q=1, p=0 and channels 1, 0, 0, which is pure red; the
        // clamping covers s or l outside 0..100.
        float r = Math.min(1f, Math.max(0, hueToRGB(p, q, h + (1.0f / 3.0f))));
        float g = Math.min(1f, Math.max(0, hueToRGB(p, q, h)));
        float b = Math.min(1f, Math.max(0, hueToRGB(p, q, h - (1.0f / 3.0f))));

        return Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    private static float hueToRGB(float p, float q, float h) {
        if (h < 0) h += 1;
        if (h > 1) h -= 1;
        if (6 * h < 1) return p + ((q - p) * 6 * h);
        if (2 * h < 1) return q;
        if (3 * h < 2) return p + ((q - p) * 6 * ((2.0f / 3.0f) - h));
        return p;
    }
}
