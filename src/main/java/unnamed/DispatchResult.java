/*
 * Reports whether a dispatch was handled; result stays null when handled is false.
 */
package unnamed;

public class DispatchResult {

    public boolean handled;

    public Object result;
}
