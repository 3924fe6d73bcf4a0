/*
 * Produces a bitmap of random opaque RGB noise, one pseudo-random colour per pixel drawn from
 * java.util.Random seeded by an argument read through the indexer. Random is deterministic for a
 * given seed, so the same seed and size give the same image. Pixels are filled one row at a time.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

public class FluidImage extends ImageGenerator
{
    @Override
    public Bitmap eval(Task task, int wid, int height, float cropX, float cropY, HashMap<String, Value> indexer, String cachePrefix, EvalContext counter) throws EvalException
    {
        // The seed defaults to 0 when the indexer gives no value.
        int seed = getInt(StringDecoder2.decode(""), indexer, 0);

        Bitmap bmp = Bitmap.createBitmap(wid, height, Bitmap.Config.ARGB_8888);

        Random rand = new Random(seed);

        int[] row = new int[wid];

        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < wid; x++)
            {
                int r = rand.nextInt(256);
                int g = rand.nextInt(256);
                int b = rand.nextInt(256);

                row[x] = Color.rgb(r, g, b);
            }

            // Writes one row per call, so only a single row buffer of wid ints is kept.
            bmp.setPixels(row, 0, wid, 0, y, wid, 1);
        }

        return bmp;
    }

    @Override
    public Filter copy()
    {
        FluidImage c = new FluidImage();

        // copyChildren carries this filter's arguments over to the new instance, since FluidImage
        // holds no state of its own.
        copyChildren(c);

        return c;
    }

    @Override
    public String getName()
    {
        return StringDecoder2.decode("");
    }
}
