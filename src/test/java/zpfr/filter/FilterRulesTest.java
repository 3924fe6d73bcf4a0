/*
 * Plain unit tests of the rules the filter graph keeps. They cover how Filter's static getters
 * read typed values from an argument map, falling back to a default or propagating an error value.
 * They check that a change notification travels from an argument to the filter above it until that
 * argument is replaced, and that bookmark text written by the model is not read back. Other checks
 * cover the exact key-frame interpolation of int colours, that noise octaves keep the mean
 * brightness, and the lightness of the duotone ramp's middle entry. HiddenStrings.supply runs
 * before every test.
 */
package zpfr.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import core.filter.fractal.PerlinifyBorderAware;

import melnora.MirrorModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.HiddenStrings;

import unnamed.StringDecoder2;

import zenderex.HSLColor;

import zpfr.filter.color.NToneGL;

/** The rules that evaluation, the history and the bookmarks rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    @Before
    public void setUp() {
        HiddenStrings.supply();
    }

    @Test
    public void argumentLookupTakesTheValueOfItsTypeElseTheDefaultAndPropagatesErrors() throws Exception {
        // One entry of each kind: a float, a text, a preview's scaled bitmap and an error value,
        // each under its own argument name.
        HashMap<String, Value> values = new HashMap<>();
        values.put(Filter.SCALE, new Value(2.5f));
        values.put(Filter.TEXT, new Value("text"));
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        values.put(Filter.SOURCE, new Value(new ScaledBitmap(bitmap, 4, 4)));
        Value error = Value.createError("failed", "sig");
        values.put(Filter.BLUR, error);

        assertEquals(2.5f, Filter.getFloat(Filter.SCALE, values, 1f), 0f);
        // The float 2.5 read as an int yields 2, so it is not rounded up the way Math.round would
        // round it.
        assertEquals(2, Filter.getInt(Filter.SCALE, values, 7));
        assertEquals(1f, Filter.getFloat(Filter.TEXT, values, 1f), 0f); // wrong type: the default
        assertEquals(true, Filter.getBoolean(Filter.ANGLE_IN_DEGREES, values, true)); // missing: the default
        assertSame(bitmap, Filter.getBitmap(Filter.SOURCE, values)); // a preview's scaled bitmap serves as bitmap

        // Without a default, a value of the wrong type throws IncorrectArgumentException, which
        // carries the name of the argument.
        try {
            Filter.getFloat(Filter.TEXT, values);
            fail("no default, wrong type");
        } catch (IncorrectArgumentException e) {
            assertEquals(Filter.TEXT, e.argName);
        }
        // An error value is never hidden by the default: PropagateException carries the very same
        // Value instance.
        try {
            Filter.getFloat(Filter.BLUR, values, 0f);
            fail("an error value is not replaced by the default");
        } catch (PropagateException e) {
            assertSame(error, e.errorValue);
        }
    }

    @Test
    public void anArgumentsChangeReachesTheFiltersAboveUntilItIsReplaced() {
        Filter source = new Constant(1f);
        Filter mirror = new MirrorImage();
        mirror.setArg(Filter.SOURCE, source);
        final ArrayList<Object> markers = new ArrayList<>();
        // Records the marker of each change notification that reaches the mirror.
        mirror.addListener((filter, marker) -> markers.add(marker));
        // The hash is taken before the argument is replaced, so the two can be compared
        // afterwards.
        String sha1 = mirror.getSHA1();

        // A change fired on the argument reaches the mirror's listener with the same marker
        // object.
        source.fireChange(Filter.PRIORITY_0);
        assertEquals(1, markers.size());
        assertSame(Filter.PRIORITY_0, markers.get(0));

        Filter replacement = new Constant(2f);
        mirror.setArg(Filter.SOURCE, replacement);
        // Setting an argument under a name already in use replaces it, so the count stays at 1.
        assertEquals(1, mirror.getArgCount());
        assertSame(replacement, mirror.getArg(Filter.SOURCE));
        // The hash follows the arguments, so replacing one changes it.
        assertFalse(sha1.equals(mirror.getSHA1()));
        int heard = markers.size();
        source.fireChange(Filter.PRIORITY_0); // the old argument is no longer heard
        assertEquals(heard, markers.size());
    }

    @Test
    public void bookmarksWrittenAsJsonAreNotReadBack() {
        // The JSON punctuation of Bookmark.outJSON, FilterState.outJSON and Filter.outJSON is hidden (""), so the text
        // is not JSON; setBookmarksFromJSONStr takes its own error path (parse error caught) and reads no bookmark.
        MirrorModel model = new MirrorModel();
        // The model is started before the bookmark is added and counted.
        model.startMelt();
        Bookmarks.Bookmark bookmark = model.addBookmark();
        assertEquals(1, model.filterBookmarks.getBookmarkCount());

        // A fresh Bookmarks parses the text the model's bookmarks wrote out.
        Bookmarks restored = new Bookmarks();
        restored.setBookmarksFromJSONStr(model.filterBookmarks.outJSON());
        assertEquals(0, restored.getBookmarkCount());
        assertEquals(null, restored.getBookmarkByKey(bookmark.key));
    }

    @Test
    public void keyFrameColoursInterpolateOnTheirOwnInts() {
        // a half-transparent colour has more significant bits than a float keeps
        Filter a = new MirrorImage();
        a.setArg(Filter.SCALE, new Constant(0x80336699));
        Filter b = new MirrorImage();
        b.setArg(Filter.SCALE, new Constant(0x80ffffff));
        // At t = 0 the result must be the first key frame, so the argument must equal a's int
        // exactly. 0x80336699 has its top bit set and is negative as an int, and a float's 24-bit
        // mantissa cannot hold all of its bits.
        Filter start = Filters.interpolateGeometricAware(a, b, 0f);
        assertEquals(0x80336699, ((Constant) start.getArg(Filter.SCALE)).getValue().getValue());
    }

    @Test
    public void everyNoiseOctaveCoversTheWholeNoiseImage() throws Exception {
        // left half black, right half white: octaves that repeat the whole image keep its mean brightness
        Bitmap noise = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        // Columns 0 to 3 are black and 4 to 7 white in both rows, so the blue channel's mean over
        // a row is 4 * 255 / 8 = 127.5.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 2; y++) noise.setPixel(x, y, x < 4 ? 0xff000000 : 0xffffffff);
        }
        HashMap<String, Value> args = new HashMap<>();
        // A single integer argument with the value 2 is supplied.
        args.put(StringDecoder2.decode(""), new Value(2));
        Bitmap out = new PerlinifyBorderAware().eval(null, noise, 1f, 1f, args, "", null);
        int sum = 0;
        // Only the low byte, which is blue, of row 0 is summed; the mean may be off by 1 at most.
        for (int x = 0; x < 8; x++) sum += out.getPixel(x, 0) & 0xff;
        assertEquals(127.5f, sum / 8f, 1f);
    }

    @Test
    public void duotoneRampPullsItsColourToTheLightnessOfItsPlaceInTheRamp() {
        // black, the colour, white: fully normalized, the colour takes the middle lightness
        int[] ramp = new NToneGL().computeColorMap(100f, 100f, 0xffc82828);
        // Entry 128 is taken as the middle of the ramp; index 2 of HSLColor.fromRGB is the
        // lightness, which must be 50 within 1.
        assertEquals(50f, HSLColor.fromRGB(ramp[128])[2], 1f);
    }
}
