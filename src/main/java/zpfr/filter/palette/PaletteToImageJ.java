/*
 * Builds a bitmap from a list of colours, one pixel per colour, as an image generator that is not
 * previewable. eval accepts the colour argument either as an int array or as an ArrayList,
 * converting the list element by element. It then writes the values into a new ARGB bitmap whose
 * width is the colour count, and ignores the requested width and height. preEval reports a bitmap
 * result type.
 */
package zpfr.filter.palette;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageGenerator;
import zpfr.filter.IncorrectArgumentException;
import zpfr.filter.PreValue;
import zpfr.filter.Value;

public class PaletteToImageJ extends ImageGenerator {

    public static PaletteToImageJ create(int[] colors) {
        PaletteToImageJ filter = new PaletteToImageJ();
        filter.setArg(StringDecoder2.decode(""), colors);
        return filter;
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public Bitmap eval(Task task, int w, int h, float sw, float sh, HashMap<String, Value> args, String currentArg, EvalContext context) throws EvalException {
        final String argName = StringDecoder2.decode("");
        Value v = args.get(argName);
        // A missing argument is rejected here, before getValue is called on it.
        if (v == null)throw new IncorrectArgumentException(argName, v);
        int[] a;
        if (v.getValue() instanceof int[]) {
            a = ((int[])v.getValue());
        }else if (v.getValue() instanceof ArrayList)
        {
            ArrayList b = (ArrayList) v.getValue();
            a = new int[b.size()];
            int k = 0;
            for (Object n : b) {
                // Non-numeric entries become colour 0 instead of failing, and intValue truncates
                // numbers, so 3.9 becomes 3.
                a[k] = n instanceof Number ? ((Number) n).intValue() : 0;
                k++;
            }
        }
        else throw new IncorrectArgumentException(argName, v);
        // Palette as a one-pixel-high strip
        Bitmap b = Bitmap.createBitmap(a.length, 1, Bitmap.Config.ARGB_8888);
        // The stride equals the array length because the strip is a single row, so colour k lands
        // in column k.
        b.setPixels(a,0,a.length,0,0,a.length,1);
        return b;
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> defaultArgs, EvalContext context) {
        zpfr.filter.type.Bitmap b = new zpfr.filter.type.Bitmap();
        return new PreValue(null, null, b, 0);
    }

    @Override
    public Filter copy() {
        PaletteToImageJ paletteToImage = new PaletteToImageJ();
        copyChildren(paletteToImage);
        return paletteToImage;
    }
}
