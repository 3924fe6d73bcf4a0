/*
 * Encodes a list of Android bitmaps into animated GIF bytes held in memory, with one fixed delay
 * for every frame. start must come before addFrame, and finish must run before the stream's bytes
 * are read.
 */
package zenderex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Videos {
    public byte[] generateGIFData(ArrayList<Bitmap> frames, float fps) {
        // Delay between frames in milliseconds
        int millisPerFrame = Math.round(1000/fps);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        // At 30 fps, 1000/30 rounds to a 33 ms delay.
        e.setDelay(millisPerFrame);
        e.start(os);
        for(Bitmap frame : frames) e.addFrame(frame);
        e.finish();
        byte[] gifData = os.toByteArray();
        return gifData;
    }
}
