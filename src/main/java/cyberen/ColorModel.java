/*
 * Contract for an object holding one int colour, with listeners added and removed.
 */
package cyberen;

public interface ColorModel {
    public void setColor(int color);
    public int getColor();

    public void addListener(ColorModelListener listener);
    public void removeListener(ColorModelListener listener);

}
