/*
 * Produces crops of a bitmap sized for a preview, falling back to a bundled gradient bitmap when
 * no usable bitmap is given. getPreviewCrop derives a crop size from the three sizes, clamps it to
 * the bitmap, and asks a ten-entry cache keyed by bitmap and size for the crop; the cache's
 * newElement builds crops with Bitmaps.getInterestingCrop.
 */
package zpfr.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import zenderex.Bitmaps;
import zenderex.FixedSizeCache;
import zenderex.Log;

import unnamed.StringDecoder2;

import zpfr.R;

public class PreviewCropper {

    public final static String TAG = PreviewCropper.class.toString();

    /**
     * Two keys match when their bitmaps are equal by the bitmap's own equals and their widths and
     * heights are the same.
     */
    public static class PreviewCropKey{
        Bitmap bitmap;
        int width, height;

        public PreviewCropKey(Bitmap bitmap, int width, int height){
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // For a null bitmap, width 4 and height 3, this yields ((31 + 0) × 31 + 3) × 31 + 4 =
            // 29888.
            result = prime * result + ((bitmap == null) ? 0 : bitmap.hashCode());
            result = prime * result + height;
            result = prime * result + width;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PreviewCropKey other = (PreviewCropKey) obj;
            if (bitmap == null) {
                if (other.bitmap != null)
                    return false;
            } else if (!bitmap.equals(other.bitmap))
                return false;
            if (height != other.height)
                return false;
            if (width != other.width)
                return false;
            return true;
        }

    }

    protected Bitmap defaultBitmap;

    protected FixedSizeCache<PreviewCropKey, Bitmap> previewCropCache = new FixedSizeCache<PreviewCropKey, Bitmap>(10) {

        @Override
        public Bitmap newElement(PreviewCropKey previewCropKey) {
            Log.d(PreviewCropper.TAG, StringDecoder2.decode("") + previewCropKey.bitmap + " " + previewCropKey.width + " " + previewCropKey.height);
            return Bitmaps.getInterestingCrop(previewCropKey.bitmap, previewCropKey.width, previewCropKey.height);
        }
    };


    public PreviewCropper(Context context){
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.color_gradient);
    }

    //Computes a crop size from the preview size and the aspect given by the last two sizes
    public Bitmap getPreviewCrop(Bitmap bitmap, int previewSizeX, int previewSizeY, int bitmapSizeX){

        int cropWidth;
        int cropHeight;
        // Sizes 200, 300, 150 take this branch and give a 200 × 100 crop; sizes 200, 100, 150 take
        // the other branch and give 133 × 200.
        if (previewSizeY >= bitmapSizeX) {
            cropWidth = previewSizeX;
            cropHeight = (int) ((float) (previewSizeX * bitmapSizeX) / previewSizeY);
        } else {
            cropWidth = (int) ((float) (previewSizeX * previewSizeY) / bitmapSizeX);
            cropHeight = previewSizeX;
        }

        // A null bitmap is replaced by the gradient bitmap, with the same sizes.
        if (bitmap == null) {
            return getPreviewCrop(defaultBitmap, previewSizeX, previewSizeY, bitmapSizeX);
        }

        // Each side is clamped to at least 3 and at most the bitmap's own side, so a 100 × 80
        // bitmap with a 200 × 100 crop gives 100 × 80.
        int bx, by;

        //ensure crop is the right size
        bx = Math.max(3, Math.min(bitmap.getWidth(), cropWidth));
        by = Math.max(3, Math.min(bitmap.getHeight(), cropHeight));

        // Since bx and by are at least 3, only a bitmap narrower or shorter than 3 pixels fails
        // here; it is then replaced by the gradient bitmap.
        if (bitmap.getWidth() < bx ||bitmap.getHeight() < by || bx == 0 || by == 0) {
            return getPreviewCrop(defaultBitmap, previewSizeX, previewSizeY, bitmapSizeX);
        }

        return previewCropCache.get(new PreviewCropKey(bitmap, bx, by));
    }

}
