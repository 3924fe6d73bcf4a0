/*
 * Builds a GIF89a stream in call order. start writes the signature. The first addFrame fixes the
 * size and writes the screen descriptor and the global palette. Every addFrame then writes a
 * control extension, an image descriptor and LZW data, and finish writes the trailer. All frames
 * are reduced to the same 252 colours, so no local colour tables are written, and one LzwEncoder
 * is reused for every frame. Failures are reported as a false return, not as exceptions.
 */
package zenderex;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes frames into an animated GIF (GIF89a): start(stream), setDelay, addFrame for each frame, finish.
 * The size of the animation is that of the first frame; the colours are mapped to a fixed palette of
 * 6 x 7 x 6 levels of red, green and blue; the pixels are LZW-compressed.
 */
public class AnimatedGifEncoder {

    /**
     * 6 x 7 x 6 = 252 colours, which fit the 256 entries of an 8-bit table; green gets the extra
     * level.
     */
    private static final int R_LEVELS = 6, G_LEVELS = 7, B_LEVELS = 6;

    protected OutputStream out;
    protected boolean started = false;
    protected boolean firstFrame = true;
    protected int width, height;
    protected int delay = 0; // frame delay in hundredths of a second
    private LzwEncoder lzw;

    /** Sets the delay between frames, in milliseconds */
    public void setDelay(int ms) {
        // Stored in hundredths of a second and rounded: 125 ms gives 13, and anything under 5 ms
        // gives 0.
        delay = Math.round(ms / 10.0f);
    }

    /** Starts writing the GIF to the given stream; answers whether it could */
    public boolean start(OutputStream os) {
        if (os == null) return false;
        out = os;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        // Resetting firstFrame makes a reused encoder write a new screen descriptor and palette
        // into its next stream.
        firstFrame = true;
        return started = true;
    }

    /** Adds the next frame; answers whether it could */
    public boolean addFrame(Bitmap frame) {
        // A frame added before start or after finish is refused.
        if (frame == null || !started) return false;
        try {
            if (firstFrame) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeLogicalScreenDescriptor();
                writePalette();
            }
            // Once the screen descriptor is written the size is fixed, so a later frame of another
            // size is stretched to the first frame's width and height.
            if (frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            byte[] indexedPixels = getIndexedPixels(frame);
            writeGraphicControlExtension();
            writeImageDescriptor();
            if (lzw == null) lzw = new LzwEncoder(8);
            lzw.encode(indexedPixels, out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the trailer and flushes the stream; answers whether it could */
    public boolean finish() {
        if (!started) return false;
        started = false;
        try {
            // 0x3b is the GIF trailer. The stream is flushed but left open for the caller to
            // close.
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected byte[] getIndexedPixels(Bitmap frame) {
        int[] pixels = new int[width * height];
        // Reads with stride width, which matches the bitmap because addFrame has already scaled it
        // to width x height.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is rounded to its nearest level, and alpha is ignored. For colour (200,
            // 200, 200): r = (1000 + 127) / 255 = 4, g = (1200 + 127) / 255 = 5 and b = 4, giving
            // index (4 * 7 + 5) * 6 + 4 = 202, whose palette colour is (204, 212, 204).
            int r = (((c >> 16) & 0xff) * (R_LEVELS - 1) + 127) / 255;
            int g = (((c >> 8) & 0xff) * (G_LEVELS - 1) + 127) / 255;
            int b = ((c & 0xff) * (B_LEVELS - 1) + 127) / 255;
            // The index order (r, then g, then b) matches the loop nesting in writePalette. The
            // largest index is 251, and indices above 127 become negative bytes whose low 8 bits
            // are still the index.
            indexed[i] = (byte) ((r * G_LEVELS + g) * B_LEVELS + b);
        }
        return indexed;
    }

    protected void writeLogicalScreenDescriptor() throws IOException {
        // The canvas size is written low byte first; every frame covers this whole canvas at
        // offset 0, 0.
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary colour
        out.write(0x80 | 0x70 | 7);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    protected void writePalette() throws IOException {
        // 768 bytes make a full 256-entry table. Entries 252 to 255 stay black, and no pixel index
        // reaches them.
        byte[] palette = new byte[3 * 256];
        int k = 0;
        for (int r = 0; r < R_LEVELS; r++)
            for (int g = 0; g < G_LEVELS; g++)
                for (int b = 0; b < B_LEVELS; b++) {
                    // Levels are spread over 0 to 255 with integer division, so green level 5 of 6
                    // becomes 1275 / 6 = 212.
                    palette[k++] = (byte) (r * 255 / (R_LEVELS - 1));
                    palette[k++] = (byte) (g * 255 / (G_LEVELS - 1));
                    palette[k++] = (byte) (b * 255 / (B_LEVELS - 1));
                }
        out.write(palette);
    }

    protected void writeGraphicControlExtension() throws IOException {
        out.write(0x21); // extension introducer
        out.write(0xf9); // graphic control label
        out.write(4); // block size
        out.write(0); // no disposal given, no user input, no transparency
        // Writes the delay current at the time of this frame, so setDelay between frames changes
        // only the frames that follow.
        writeShort(delay);
        out.write(0); // transparent colour index
        out.write(0); // block terminator
    }

    protected void writeImageDescriptor() throws IOException {
        out.write(0x2c); // image separator
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Packed byte 0 means every frame uses the global table, whose 256 entries match the LZW
        // minimum code size of 8.
        out.write(0); // no local colour table, not interlaced
    }

    protected void writeShort(int value) throws IOException {
        // Written low byte first: 640 becomes 0x80, 0x02, and any bits above 16 are dropped.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    protected void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Each char is written as its low 8 bits, which is enough for ASCII text such as the
            // signature.
            out.write((byte) s.charAt(i));
        }
    }

    /** Variable-length-code LZW compression as GIF needs it, written in data sub-blocks */
    static class LzwEncoder {
        /**
         * Codes never exceed 12 bits, so the table holds at most 4096 codes.
         */
        private static final int MAX_BITS = 12;
        private static final int MAX_MAX_CODE = 1 << MAX_BITS;

        private byte[] pixels;
        private final int initCodeSize;

        // string table: code of (prefix code, next index), valid when its stamp is the current generation
        private final int[] codes = new int[MAX_MAX_CODE << 8];
        /**
         * Indexed by prefix code * 256 + next pixel, so 4096 x 256 slots cover every pair without
         * hashing. Raising generation empties the table without clearing these arrays.
         */
        private final int[] stamps = new int[MAX_MAX_CODE << 8];
        private int generation = 0;

        private int nBits, maxCode, freeEnt, clearCode, eofCode;
        private boolean clearFlag;

        private int curAccum, curBits;
        private final byte[] block = new byte[256];
        private int blockLength;
        private OutputStream out;

        LzwEncoder(int colorDepth) {
            // The minimum code size is at least 2. Here it is 8, so the clear code is 256,
            // end-of-data is 257 and the first new string gets 258.
            this.initCodeSize = Math.max(2, colorDepth);
        }

        void encode(byte[] pixels, OutputStream os) throws IOException {
            this.pixels = pixels;
            // A new generation invalidates the entries left by the previous frame.
            generation++;
            out = os;
            out.write(initCodeSize);

            int initBits = initCodeSize + 1;
            nBits = initBits;
            maxCode = (1 << nBits) - 1;
            clearCode = 1 << initCodeSize;
            eofCode = clearCode + 1;
            freeEnt = clearCode + 2;
            clearFlag = false;
            curAccum = 0;
            curBits = 0;
            blockLength = 0;

            // Every frame's data begins with a clear code, written at 9 bits.
            output(clearCode, initBits);
            if (pixels.length > 0) {
                int ent = pixels[0] & 0xff;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xff;
                    // Trace for pixels 5, 5, 5: the pair (5, 5) is new, so 5 is output and the
                    // pair becomes code 258. The third 5 extends that string to 258, which is
                    // output after the loop, followed by the end code.
                    int key = (ent << 8) | c;
                    if (stamps[key] == generation) {
                        ent = codes[key];
                        continue;
                    }
                    output(ent, initBits);
                    ent = c;
                    // Below 4096 the new string takes the next code. At 4096 the table is dropped
                    // and a clear code is sent at the current width; output then returns the width
                    // to 9 bits.
                    if (freeEnt < MAX_MAX_CODE) {
                        codes[key] = freeEnt++;
                        stamps[key] = generation;
                    } else {
                        // table full: start a new one
                        generation++;
                        freeEnt = clearCode + 2;
                        clearFlag = true;
                        output(clearCode, initBits);
                    }
                }
                output(ent, initBits);
            }
            output(eofCode, initBits);
            out.write(0); // block terminator
        }

        private void output(int code, int initBits) throws IOException {
            // Codes are packed low bits first. Whole bytes leave as soon as eight bits are
            // waiting, so at most 7 bits stay in the accumulator.
            curAccum |= code << curBits;
            curBits += nBits;
            while (curBits >= 8) {
                addByte(curAccum & 0xff);
                curAccum >>>= 8;
                curBits -= 8;
            }

            // The width grows only after the code that used up the current range has been written
            // at the old width. At 12 bits maxCode becomes 4096, which freeEnt never exceeds, so
            // the width stops there.
            if (freeEnt > maxCode || clearFlag) {
                if (clearFlag) {
                    nBits = initBits;
                    maxCode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    ++nBits;
                    maxCode = nBits == MAX_BITS ? MAX_MAX_CODE : (1 << nBits) - 1;
                }
            }

            if (code == eofCode) {
                // After the end code, the remaining bits are padded to a whole byte and the last
                // partial sub-block is written.
                while (curBits > 0) {
                    addByte(curAccum & 0xff);
                    curAccum >>>= 8;
                    curBits -= 8;
                }
                flushBlock();
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            // Sub-blocks are flushed at 254 bytes, under the 255 that a length byte allows.
            if (blockLength >= 254) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                // Each sub-block is a length byte followed by that many data bytes. An empty block
                // is never written here; encode writes the closing 0.
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
