/*
 * A color value paired with a selected flag, with helpers that blend two such colors in RGB or
 * HSL; a blend counts as selected only if both inputs are.
 */
package cyberen;

import android.graphics.Color;

import zenderex.HSLColor;

public class SelectableColor {

    public int color;
    public boolean selected = false;

    public SelectableColor(int color) {
        this.color = color;
    }

    public SelectableColor(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public SelectableColor(SelectableColor sc) {
        this(sc.color, sc.selected);
    }

    /**
     * Equality looks only at the color and ignores selected, and an Integer holding the same color
     * int also counts as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Integer) {
            return color == (Integer) other;
        }

        if (other instanceof SelectableColor) {
            return color == ((SelectableColor) other).color;
        }

        return false;
    }

    public static SelectableColor interpolateRGB(SelectableColor sc1, SelectableColor sc2) {
        int c1 = sc1.color;
        int c2 = sc2.color;

        // Each channel is averaged with integer division, so 255 and 0 give 127; Color.rgb makes
        // the result fully opaque.
        int result = Color.rgb(
                (Color.red(c1) + Color.red(c2)) / 2,
                (Color.green(c1) + Color.green(c2)) / 2,
                (Color.blue(c1) + Color.blue(c2)) / 2
        );

        return new SelectableColor(
                result,
                sc1.selected && sc2.selected);
    }

    public static SelectableColor interpolateHSL(SelectableColor sc1, SelectableColor sc2) {
        int c1 = sc1.color;
        int c2 = sc2.color;

        float[] hsl1 = HSLColor.fromRGB(c1);
        float[] hsl2 = HSLColor.fromRGB(c2);

        float s20Hue = Math.min(hsl1[0], hsl2[0]);
        float e20Hue = Math.max(hsl1[0], hsl2[0]);
        float hue = 0;

        // Average the hues along the shorter way around the color wheel
        if (e20Hue - s20Hue < s20Hue + 360 - e20Hue) {
            // For example, hues 30 and 90 differ by 60, which is less than 300, so the hue is 60.
            hue = (s20Hue + e20Hue) / 2;
        } else {
            // For example, with 10 and 350 the gap of 340 is not less than 20, so (10 + 360 + 350)
            // / 2 = 360, which wraps to 0.
            hue = (s20Hue + 360 + e20Hue) / 2;
            hue %= 360;
        }

        float[] newColor = new float[3];
        newColor[0] = hue;
        newColor[1] = (hsl1[1] + hsl2[1]) / 2;
        newColor[2] = (hsl1[2] + hsl2[2]) / 2;

        int result = HSLColor.toRGB(newColor);

        return new SelectableColor(
                result,
                sc1.selected && sc2.selected);
    }
}
