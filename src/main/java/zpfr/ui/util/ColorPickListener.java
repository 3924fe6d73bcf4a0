/*
 * Callback that receives a picked colour as a single int value.
 */
package zpfr.ui.util;

/** Receives the colour picked on the picture while the main screen is in colour-pick mode. */
public interface ColorPickListener {
    void onColorPick(int color);
}
