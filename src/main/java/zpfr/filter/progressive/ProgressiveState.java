/*
 * A fresh state has a null result and two empty maps; all fields are public and mutable.
 */
package zpfr.filter.progressive;

import android.graphics.Bitmap;

import java.util.HashMap;

// The state of a progressive filter: its current result, its working values and the arguments changed so far
public class ProgressiveState {

    public Bitmap result;

    public HashMap<String, Object> values = new HashMap<>();

    public HashMap<String, Object> changedArgs = new HashMap<>();
}
