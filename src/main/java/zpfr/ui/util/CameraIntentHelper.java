/*
 * Checks a system feature and a runtime permission, then launches an external activity with an
 * intent that gets a new file under the public Pictures directory as its output.
 * checkPermissionsAndTakePicture gates takePicture, which calls createPhotoFile and hands the file
 * to the other app as a FileProvider content URI. createPhotoFile also stores a file URI for the
 * same file in currentPhotoURI, which getCurrentPhotoURI returns afterwards.
 */
package zpfr.ui.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.ui.PapActivity;

public class CameraIntentHelper {

    /**
     * Only createPhotoFile sets this; it is null until a file is created and keeps the previous
     * file's URI if a later creation fails.
     */
    protected Uri currentPhotoURI;

    public void checkPermissionsAndTakePicture(final PapActivity activity) {
        // Check that the device has the required system feature
        if (!activity.getPackageManager().hasSystemFeature(StringDecoder2.decode(""))) {
            activity.toastShort(activity.getString(R.string.error_no_camera));
            return;
        }    // Check the runtime permission
        String permission =  StringDecoder2.decode("");
        // When the permission is granted the picture is taken at once; otherwise the permission
        // request is made with request code 1 and this call ends without taking a picture.
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            takePicture(activity);
        } else {
            // Request permission...
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }


    public void takePicture(PapActivity activity) {

        // The analytics event is sent before any check, so it is recorded even when no activity
        // can handle the intent or the file cannot be created.
        activity.sendGoogleAnalyticsEvent(
                StringDecoder2.decode(""), StringDecoder2.decode(""),"");

        //create the intent to take a picture
        Intent takePictureIntent = new Intent(StringDecoder2.decode(""));

        // make sure an activity can handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

            //create a new File object for output of the picture, handle possibility of error
            File photoFile = null;
            try {
                photoFile = createPhotoFile();
            } catch (IOException ex) {

              // On failure photoFile stays null, so the intent is never started and the user sees
              // only this toast.
              activity.toast(activity.getString(R.string.error_camera) + "" + ex.getMessage() + "");
            }

            // The authority is the package name plus a decoded suffix; FileProvider.getUriForFile
            // throws IllegalArgumentException when no provider declared with that authority covers
            // the file's directory.
            if (photoFile != null) {

                //use FileProvider to make destination URI for image
                Uri photoURI = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + StringDecoder2.decode(""),
                        photoFile);

                takePictureIntent.putExtra(StringDecoder2.decode(""), photoURI);
                // Android delivers the outcome to the activity's onActivityResult with request
                // code 111.
                activity.startActivityForResult(takePictureIntent, 111);
            }
        }
    }


    private File createPhotoFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat(StringDecoder2.decode("")).format(new Date());
        String imageFileName = StringDecoder2.decode("") + timeStamp + "";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random number between prefix and suffix and creates the empty
        // file, so two calls in the same second still get distinct names; it throws IOException if
        // the directory cannot be written.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                StringDecoder2.decode(""),         /* suffix */
                storageDir      /* directory */
        );

        // This is a file URI, unlike the content URI that takePicture builds for the same file.
        currentPhotoURI = Uri.fromFile(image);

        return image;
    }


    public Uri getCurrentPhotoURI() {
        return currentPhotoURI;
    }
}
