/*
 * Builds a filter node that turns an image argument into an integer array holding each distinct
 * pixel colour of that image. eval reads the image argument and accepts either a plain Bitmap or
 * the bitmap held inside a ScaledBitmap. It passes that bitmap to getAllColors and wraps the
 * result with a signature built from the argument values. preEval declares the result type as an
 * array of integers without evaluating anything.
 */
package zpfr.filter.palette;

import android.graphics.Bitmap;

import zenderex.Bitmaps;
import zenderex.Collections;

import java.util.HashMap;
import java.util.HashSet;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.IncorrectArgumentException;
import zpfr.filter.PreValue;
import zpfr.filter.PropagateException;
import zpfr.filter.ScaledBitmap;
import zpfr.filter.Value;
import zpfr.filter.type.Array;

public class PaletteFromImage extends Filter {

    public static PaletteFromImage create(Filter std) {
        PaletteFromImage filter = new PaletteFromImage();
        filter.setArg(StringDecoder2.decode(""), std);
        return filter;
    }

    public static PaletteFromImage create(Filter std1, Filter std2) {
        PaletteFromImage filter = new PaletteFromImage();
        filter.setArg(StringDecoder2.decode(""), std1);
        filter.setArg(StringDecoder2.decode(""), std2);
        return filter;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public Value eval(final Task task, HashMap<String, Value> args, String currentArg, EvalContext context) throws EvalException {
        // The signature is taken from all argument values before any check, so the result carries
        // the inputs that produced it.
        String sig = getSignatureFromValues(args);
        Bitmap bm;
        final String argName = StringDecoder2.decode("");
        Value v = args.get(argName);
        // An upstream error value is rethrown as it is rather than being reported as a wrong type,
        // while a missing argument falls through to IncorrectArgumentException.
        if (v != null && v.isError())throw new PropagateException(v);
        if (v != null && v.getValue() instanceof Bitmap){
            bm = (Bitmap) v.getValue();
        }
        else if (v != null && v.getValue() instanceof ScaledBitmap){
            bm = ((ScaledBitmap)v.getValue()).bitmap;
        }
        else throw new IncorrectArgumentException(argName, v);

        int[] a = getAllColors(bm);

        return Value.createWithSig(a, sig);
    }

    // Distinct pixel colours of the bitmap
    public int[] getAllColors (Bitmap bitmap) {
        HashSet<Integer> v = new HashSet<Integer>();
        int[] s = Bitmaps.getPixels(bitmap);
        // The set collapses duplicates, so a 2x2 bitmap with pixels red, red, blue, red yields two
        // entries, ordered by the set's iteration rather than by pixel position.
        for (int i = 0; i < s.length ; i++) {
            v.add(s[i]);
        }
        return Collections.intArray(v);
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> defaultArgs, EvalContext context) {
        return new PreValue(null, null, new Array(zpfr.filter.type.Integer.INSTANCE), 0);
    }

    @Override
    public Filter copy() {
        PaletteFromImage alikePaletteFromImage = new PaletteFromImage();
        // The new instance receives this filter's child arguments, so a copy evaluates the same
        // inputs.
        copyChildren(alikePaletteFromImage);
        return alikePaletteFromImage;
    }
}
