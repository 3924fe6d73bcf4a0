/*
 * Callback that receives the new int colour from a colour model.
 */
package cyberen;

public interface ColorModelListener {
    public void colorChanged(int color);
}
