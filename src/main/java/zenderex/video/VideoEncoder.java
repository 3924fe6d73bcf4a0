/*
 * encodeBitmapsToMp4 configures an AVC encoder, pulls frames from a callback and alternates two
 * steps: queueFrame converts each bitmap to YUV 4:2:0 through writeYuv or toI420, and drain moves
 * the encoded samples into the muxer. The codec, muxer, track and muxerStarted fields hold the
 * state of one run and are shared by these methods. release clears them in the finally block, so
 * one object can run encodings one after another but not two at once.
 */
package zenderex.video;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

import zenderex.TypedFunction1;

/**
 * Encodes a sequence of bitmaps into an H.264 MP4 file with the device's encoder (MediaCodec) and MediaMuxer.
 */
public class VideoEncoder {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    protected static final long TIMEOUT_US = 10000;

    protected MediaCodec codec;
    protected MediaMuxer muxer;
    protected int track = -1;
    protected boolean muxerStarted = false;
    protected final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Writes the video: frames.eval(t) gives the frame at t in [0, 1] (null stops the encoding), duration in seconds.
     */
    public void encodeBitmapsToMp4(File output, TypedFunction1<Double, Bitmap> frames, float duration, int width,
                                   int height, int frameRate, int iFrameInterval, int bitRate) throws IOException {
        // 4:2:0 chroma is stored at half width and half height, so both sizes are made even, e.g.
        // 1081 becomes 1080.
        width = width / 2 * 2;
        height = height / 2 * 2;
        // There are at least two frames, so i / (frameCount - 1) never divides by zero and runs
        // from exactly 0 to 1; e.g. 2 s at 30 fps gives 60 frames, with t stepping by 1/59.
        int frameCount = Math.max(2, Math.round(duration * frameRate));

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            for (int i = 0; i < frameCount; i++) {
                Bitmap frame = frames.eval((double) i / (frameCount - 1));
                // A null frame aborts with CancellationException; the finally block still releases
                // the codec and the muxer.
                if (frame == null) throw new CancellationException();
                // Frames of another size, including frames one pixel wider before the rounding
                // above, are rescaled with filtering.
                if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                // Timestamps follow the frame index, e.g. frame 59 at 30 fps is at 1,966,666 us;
                // the end-of-stream marker takes the time just after the last frame, 2,000,000 us
                // for 60 frames.
                long presentationTimeUs = i * 1000000L / frameRate;
                queueFrame(frame, width, height, presentationTimeUs, false);
                drain(false);
            }
            queueFrame(null, width, height, frameCount * 1000000L / frameRate, true);
            // Waits for the end-of-stream sample, so every encoded frame reaches the muxer before
            // release stops it.
            drain(true);
        } finally {
            release();
        }
    }

    /** Hands a frame (or the end of the stream) to the encoder, waiting for an input buffer. */
    protected void queueFrame(Bitmap frame, int width, int height, long presentationTimeUs, boolean endOfStream) {
        int index;
        // While no input buffer is free, emptying the output lets the encoder free one.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        if (endOfStream) {
            codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        // A non-null Image exposes the buffer's plane layout; otherwise the raw buffer is filled
        // as planar I420.
        Image image = codec.getInputImage(index);
        int size;
        if (image != null) {
            writeYuv(argb, width, height, image);
            // One Y plane plus two quarter-size chroma planes: 1280 x 720 gives 921,600 + 2 x
            // 230,400 = 1,382,400 bytes.
            size = width * height * 3 / 2;
        } else {
            ByteBuffer buffer = codec.getInputBuffer(index);
            byte[] yuv = toI420(argb, width, height);
            buffer.clear();
            buffer.put(yuv);
            size = yuv.length;
        }
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
    }

    /** Writes the encoded samples to the muxer; until the end of the stream when asked. */
    protected void drain(boolean untilEndOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // A drain that is not the final one stops as soon as no output is ready.
                if (!untilEndOfStream) return;
                // the encoder gives no end of stream within about ten seconds
                if (++waits > 1000) throw new IllegalStateException();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer needs its track added and must be started before writeSampleData; the
                // format reported here carries the codec's configuration.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Configuration data is already part of the output format, so it is not written as
                // a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                if (info.size > 0 && data != null) {
                    // Starts the muxer here if a sample arrives before any format-change notice.
                    if (!muxerStarted) {
                        track = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                    }
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                // Every dequeued output buffer is returned, whether or not it was written, so the
                // encoder can reuse it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    protected void release() {
        if (codec != null) {
            try {
                // stop throws IllegalStateException when the codec never started, e.g. when
                // configure failed; release still runs.
                codec.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // stop is called only on a started muxer; release and the field resets run even if
                // stop throws.
                if (muxerStarted) muxer.stop();
            } finally {
                muxer.release();
                muxer = null;
                muxerStarted = false;
            }
        }
    }

    /** Writes the pixels into the encoder's YUV 4:2:0 image, whatever its plane layout. */
    protected static void writeYuv(int[] argb, int width, int height, Image image) {
        // Image plane 0 is Y, 1 is U and 2 is V; for the chroma planes, shift halves both sizes
        // and each sample takes the top-left pixel of its 2x2 block.
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
            int shift = p == 0 ? 0 : 1;
            int w = width >> shift, h = height >> shift;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb[(y << shift) * width + (x << shift)];
                    int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    int v;
                    // Integer BT.601 limited-range formulas: white gives Y = 235 and U = V = 128,
                    // black gives Y = 16.
                    if (p == 0) v = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                    else if (p == 1) v = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    else v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // Absolute puts with each plane's row and pixel strides handle padded rows and
                    // interleaved chroma alike, and leave the buffer position untouched.
                    buffer.put(y * rowStride + x * pixelStride, (byte) Math.max(0, Math.min(255, v)));
                }
            }
        }
    }

    /** The pixels as planar YUV 4:2:0 (I420). */
    protected static byte[] toI420(int[] argb, int width, int height) {
        // The layout is all of Y, then U, then V, each chroma plane holding a quarter of the pixel
        // count; for 4 x 2 pixels, Y is at 0..7, U at 8..9 and V at 10..11.
        byte[] yuv = new byte[width * height * 3 / 2];
        int uIndex = width * height, vIndex = uIndex + uIndex / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                yuv[y * width + x] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma comes from the even-row, even-column pixel of each 2x2 block, the same
                // sampling that writeYuv uses.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uIndex++] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    yuv[vIndex++] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return yuv;
    }
}
