/*
 * Holds one ARGB color and notifies registered listeners each time setColor stores a different
 * value. setHue rewrites only the hue through HSLColor. Listener registration and color access are
 * synchronized on the model.
 */
package cyberen;

import android.graphics.Color;

import zenderex.HSLColor;

import java.util.HashSet;

public class DefaultColorModel implements ColorModel
{
    protected int color = Color.WHITE;

    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and
     * notification order is unspecified.
     */
    protected HashSet<ColorModelListener> listeners = new HashSet<ColorModelListener>();

    public DefaultColorModel()
    {
    }

    public DefaultColorModel(int initColor)
    {
        this.color = initColor;
    }

    @Override
    public synchronized void addListener(ColorModelListener l)
    {
        listeners.add(l);
    }

    @Override
    public synchronized void removeListener(ColorModelListener l)
    {
        listeners.remove(l);
    }

    @Override
    public synchronized void setColor(int color)
    {
        // Setting the same color is a no-op, so listeners hear only real changes. They are called
        // while the model's lock is held.
        if (this.color == color)
            return;

        this.color = color;
        for (ColorModelListener l : listeners)
            l.colorChanged(color);
    }

    /**
     * Replaces the first HSL component and keeps the other two, then stores the result through
     * setColor.
     */
    public void setHue(float hue)
    {
        float[] hsl = HSLColor.fromRGB(color);
        setColor(HSLColor.toRGB(hue, hsl[1], hsl[2]));
    }

    @Override
    public synchronized int getColor()
    {
        return color;
    }
}
