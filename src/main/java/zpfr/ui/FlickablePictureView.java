/*
 * A picture view that fits its image with a single minimum scale step and, through the inner
 * LoadImage task, finds and preloads the neighbouring camera picture in a chosen direction.
 * LoadImage resolves the current source URI to a file path, locates it in the device's camera
 * image list and steps by deltaIndex past saved result files to choose nextUri. preloadBitmap
 * decodes that picture on a background thread, and showBitmap may be called before or after the
 * decode ends: whichever happens second hands the picture to the model. A failed decode chains to
 * a delegate LoadImage that continues in the same direction.
 */
package zpfr.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import zenderex.Bitmaps;
import zenderex.Log;

import java.io.File;
import java.util.List;

import cyberen.AndroidUtils;
import cyberen.PictureView;

import unnamed.StringDecoder2;

import zpfr.Constants;
import zpfr.R;
import zpfr.model.Model;
import zpfr.model.Settings;

public class FlickablePictureView extends PictureView
{
    private static final String TAG = FlickablePictureView.class.toString();

    public FlickablePictureView(Context context) {
        super(context);
    }

    public FlickablePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickablePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void computeMinMaxScaling() {
        // initialize size
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The layout or the image may not be sized yet; returning early leaves the previous scale
        // limits untouched and avoids dividing by zero.
        if( viewWidth == 0 || viewHeight == 0 ) return;
        if( imageWidth == 0 || imageHeight == 0 ) return;

        // determine scaling factors for both width and height
        float scaleWidth = viewWidth / (imageWidth * pixelAspectRatio);
        // Width is multiplied by pixelAspectRatio so non-square pixels are fitted by their
        // displayed width.
        float scaleHeight = (float) viewHeight / imageHeight;

        // determine the default scale factor, so the image fits ornicelly
        float defaultScaleFactor = Math.min(scaleWidth, scaleHeight);

        // calculate the minimally allowed scale factor, so the image (or one of its dimensions)
        // just fits into the area. This will be slightly smaller than the default scale factor
        scaleWidth = ((float) viewWidth - dezoomedBorder) / (imageWidth * pixelAspectRatio);
        // Subtracting dezoomedBorder leaves a margin: a 1000x800 view with border 40 and a
        // 2000x1000 image at aspect ratio 1 gives min(960/2000, 760/1000) = 0.48.
        scaleHeight = ((float) viewHeight - dezoomedBorder) / imageHeight;

        float minimalScaleFactor = Math.min(scaleWidth, scaleHeight);

        // Locked on the view so that clearing and adding happen as one step for any other code
        // synchronizing on this view.
        synchronized (this) {
            // add this only scale step
            scaleSteps.clear();
            scaleSteps.add(minimalScaleFactor);
        }
        // Zoom-out is allowed down to a quarter of the fitted scale, and the upper bound is 100
        // unless minScale is larger.
        minScale = minimalScaleFactor / 4;
        maxScale = Math.max(minScale, 100);
    }


    /**
     * Left and right flicks only log the horizontal speed, and top and bottom flicks do nothing.
     */
    @Override
    protected void flickRight() {
        Log.d(TAG, StringDecoder2.decode("") + currentSpeedX);
    }

    @Override
    protected void flickLeft() {
        Log.d(TAG, StringDecoder2.decode("") + currentSpeedX);
    }

    @Override
    protected void flickTop() {
    }

    @Override
    protected void flickBottom() {
    }

    /**
     * Returns true only if both permissions are granted. Otherwise it asks the hosting PapActivity
     * for both and returns false at once, so the caller must try again after the user answers. The
     * context must be a PapActivity or the cast fails.
     */
    protected boolean hasReadPermission() {
        String readPermission = StringDecoder2.decode("");
        int hasReadPermission = ContextCompat.checkSelfPermission(getContext(), readPermission);
        String writePermission = StringDecoder2.decode("");
        int hasWritePermission = ContextCompat.checkSelfPermission(getContext(), writePermission);

        if( hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED ) {
            return true;
        }
        else {
            // Request code that the activity receives back with the permission result.
            int REQUEST_CODE_ASK_PERMISSIONS = 6;
            android.support.v4.app.ActivityCompat.requestPermissions(
                (PapActivity)getContext(),
                new String[] { readPermission, writePermission },
                REQUEST_CODE_ASK_PERMISSIONS
            );
            return false;
        }
    }


    /**
     * Holds one attempt to load a neighbour: the constructor does the search, preloadBitmap the
     * decode and showBitmap the hand-off. bitmap, displayable and delegate are shared between the
     * loader thread and the caller of run, which is why both sides lock this instance.
     */
    protected class LoadImage implements Runnable {
        public boolean displayable = false;
        public int deltaIndex = 0;
        public Uri initialSelectedPath = null; // initial path
        /**
         * Set when this picture failed to decode and a further LoadImage took over; showBitmap
         * forwards to it.
         */
        public LoadImage delegate = null;
        /**
         * Stays null when flick loading is disabled, the source is null or not in the list, or no
         * regular picture lies in that direction.
         */
        public Uri nextUri = null;
        public Bitmap bitmap = null;

        public LoadImage(int deltaIndex) {
            this(deltaIndex, ((PapActivity)getContext()).getModel().getSourcePath());
        }

        public LoadImage(int deltaIndex, Uri initialSelectedPath) {
            this.deltaIndex = deltaIndex;
            PapActivity activity = (PapActivity) getContext();
            // With flick loading disabled, initialSelectedPath and nextUri both stay null.
            if( activity.flickLoadDisabled() ) return;

            this.initialSelectedPath = initialSelectedPath;
            if( initialSelectedPath == null ) return;

            Log.d(TAG, StringDecoder2.decode("") + initialSelectedPath);

            String picturePath;
            // URIs with this prefix are resolved to a filesystem path through AndroidUtils; other
            // URIs use their path directly.
            if( initialSelectedPath.toString().startsWith(StringDecoder2.decode("")) ) {
                picturePath = AndroidUtils.getRealPathFromUri(activity, initialSelectedPath);
            }
            else {
                picturePath = initialSelectedPath.getPath();
            }
            Log.d(TAG, StringDecoder2.decode("") + picturePath);
            int foundIndex = -1;


            // The current picture is found by an exact string match of its path against the camera
            // image list.
            List<String> pictures = AndroidUtils.getCameraImages(activity);
            for( int i = 0; i < pictures.size(); ++i ) {
                if( pictures.get(i).equals(picturePath) ) {
                    foundIndex = i;
                    Log.d(TAG, StringDecoder2.decode("") + foundIndex);
                    break;
                }
            }

            if( foundIndex >= 0 && foundIndex < pictures.size() ) {
                // Skip over saved result pictures until a regular picture is found.
                while( foundIndex >= 0 && foundIndex < pictures.size() ) {
                    // +1 is forwards, -1 is backwards
                    foundIndex += deltaIndex;
                    if( foundIndex >= 0 && foundIndex < pictures.size() ) {
                        if( ! pictures.get(foundIndex).contains(Constants.SAVE_RESULT_EXTENSION) ) {
                            Log.d(TAG, StringDecoder2.decode("") + foundIndex + "" + Uri.parse(pictures.get(foundIndex)));
                            nextUri = Uri.fromFile(new File(pictures.get(foundIndex)));
                            break;
                        }
                    }
                }
            }
        }

        public void preloadBitmap() {
            final PapActivity activity = (PapActivity) getContext();
            final Settings settings = activity.getModel().getSettings();

            // The decode runs off the calling thread, and its result is checked under the
            // LoadImage lock so it cannot interleave with run.
            new Thread() {
                @Override
                public void run() {
                    try {
                        bitmap = Bitmaps.loadBitmap(activity, nextUri, settings.sourceViewResolution, settings.sourceViewResolution, null);
                        synchronized (LoadImage.this) {
                            if (bitmap == null) {
                                Log.d(TAG, StringDecoder2.decode(""));
                                // A failed decode starts a new search from the failed URI in the
                                // same direction.
                                LoadImage newImage = new LoadImage(deltaIndex, nextUri);
                                if (newImage.nextUri != null) {
                                    delegate = newImage;
                                    // The chained loader keeps the original starting picture, so a
                                    // later fallback reloads that picture rather than the one that
                                    // failed.
                                    newImage.initialSelectedPath = initialSelectedPath;
                                    newImage.preloadBitmap();
                                } else {
                                    Log.d(TAG, StringDecoder2.decode(""));
                                    // With no further picture left, the original picture is loaded
                                    // again in Replace mode.
                                    activity.loadImageFromURI(initialSelectedPath, Model.LoadMode.Replace);
                                }
                            } else {
                                Log.d(TAG, StringDecoder2.decode("") + displayable);
                                // displayable is true only if showBitmap ran before the decode
                                // finished, so the bitmap is shown now.
                                if (displayable) {
                                    Log.d(TAG, StringDecoder2.decode(""));
                                    showBitmap();
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Running out of memory only shows a toast, and no fallback load follows.
                        activity.toast(activity.getString(R.string.load_out_of_memory_error));
                    }
                }
            }.start();
        }

        synchronized public void run() {
            Log.d(TAG, StringDecoder2.decode(""));
            showBitmap();
        }

        public void showBitmap() {
            // A delegate takes precedence over this instance's bitmap. If neither is ready,
            // displayable tells the preload thread to show the picture once it finishes.
            if (delegate != null) {
                Log.d(TAG, StringDecoder2.decode(""));
                delegate.showBitmap();
            } else if (bitmap != null) {
                Log.d(TAG, StringDecoder2.decode("") + nextUri);
                PapActivity activity = (PapActivity) getContext();
                Model model = activity.getModel();

                // The model is loaded from nextUri rather than from the preloaded bitmap object,
                // then the crop flag is reset and the load is counted.
                model.setSource(getContext(), Model.LoadMode.Replace, nextUri);
                model.cropped = false;
                model.usageStats.imageLoad(activity);
                activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
            } else {
                displayable = true;
            }
        }
    }
}
