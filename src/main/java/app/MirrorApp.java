/*
 * Supplies the app-specific configuration and callbacks that the App base class asks for. These
 * are the settings and model factories, shared constants, purchase screen contents, store
 * identifiers, URLs and resource ids. Gallery, camera and recent-picture actions are wrapped in
 * Runnables and handed to the activity's handleUserRequest. Each of those Runnables casts the
 * inherited activity field to MirrorActivity, as getBackgroundMutex does, so that field must hold
 * one. Text values are read through the activity or produced by StringDecoder2.decode on each
 * call, so most getters need the activity field to be set first.
 */
package app;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.mg.photo.creator.pro2020.MirrorActivity;

import zenderex.AndroidUtils;

import java.util.Locale;

import sbzr.Engine;
import sbzr.Task;

import melnora.MirrorModel;
import melnora.MirrorSettings;

import unnamed.StringDecoder2;

import zpfr.App;
import zpfr.Constants;
import zpfr.model.Model;
import zpfr.model.Parameters;
import zpfr.model.Settings;
import zpfr.ui.PapActivity;

public class MirrorApp extends App {

    /**
     * Class.toString yields "class " followed by the fully qualified name, so the tag is not the
     * simple class name.
     */
    public static final String TAG = MirrorApp.class.toString();

    @Override
    public Settings newSettings(PapActivity activity) {
        // The settings object is built around the activity passed in, not the inherited activity
        // field.
        return new MirrorSettings(activity);
    }

    @Override
    public Model newModel() {
        return new MirrorModel();
    }

    @Override
    public Engine newEngine() {
        return null;
    }

    @Override
    public Parameters newDefaultParameters() {
        return null;
    }

    @Override
    public void computeResult(Task task) {
    }

    @Override
    public void initConstants() {
        
        // These assignments overwrite shared static fields on Constants, so code that reads them
        // before initConstants runs sees whatever they held earlier.
        Constants.WALLPAPER_FILENAME = StringDecoder2.decode("");
        Constants.SAVE_RESULT_EXTENSION = StringDecoder2.decode("");
    }

    @Override
    public String getRecentPicturePath() {
        // Searches the directory returned by getSaveResultDir, so changing that method also
        // changes which picture counts as most recent.
        return AndroidUtils.getLastModifiedPicture(activity, getSaveResultDir());
    }

    @Override
    public Object getBackgroundMutex() {
        // The lock object belongs to the current activity instance, so a different activity
        // supplies a different lock, and the cast requires a MirrorActivity.
        return ((MirrorActivity)activity).backgroundImageMutex;
    }

    @Override
    public void onGallery() { 
        // The action is passed to handleUserRequest rather than invoked here, so when and whether
        // chooseImage runs is decided by the activity.
        activity.handleUserRequest(new Runnable() {
            @Override
            public void run() {                
                ((MirrorActivity)activity).chooseImage();
            }
        });
    }

    @Override
    public void onCamera() {
        // Same deferral as onGallery: the activity's handleUserRequest decides when the picture
        // flow starts.
        activity.handleUserRequest(new Runnable() {
            @Override
            public void run() {      
                ((MirrorActivity)activity).checkPermissionsAndTakePicture();
            }
        });
    }

    @Override
    public void onRecentPicture() {
        // Same deferral pattern for picking the recent picture.
        activity.handleUserRequest(new Runnable() {
            @Override
            public void run() {                
                ((MirrorActivity)activity).pickRecentPicture();
            }
        });
    }

    @Override
    public RequestQueue getRequestQueue() {
        // Network requests use the activity's request queue rather than one owned by this class.
        return activity.getRequestQueue();
    }

    @Override
    public String getRenderingText(){
        // Resolved through activity.getString on each call, so the text follows the activity's
        // current resource configuration.
        return activity.getString(R.string.rendering_text);
    }

    @Override
    public String getPurchaseTitle() {
        return activity.getString(R.string.purchase_title);
    }

    @Override
    public String getPurchaseParagraph1() {
        return activity.getString(R.string.purchase_paragraph1);
    }

    @Override
    public PurchaseSection[] getPurchaseSections() {
        // A new array is built on every call, using three constructor shapes: title and icon only
        // (first entry), title, text, an extra string and icon (the filter and parameter entries),
        // or title, text and icon (the remaining entries).
        return new PurchaseSection[]{
                new PurchaseSection(R.string.purchase_noads_title, R.drawable.noads),
                new PurchaseSection(R.string.purchase_symmetries_filters_title, R.string.purchase_symmetries_filters_text, "", R.drawable.quasihorizontalrects),
                new PurchaseSection(R.string.purchase_repeat_filters_title, R.string.purchase_repeat_filters_text, "", R.drawable.grid),
                new PurchaseSection(R.string.purchase_distort_filters_title, R.string.purchase_distort_filters_text, "", R.drawable.deform),
                new PurchaseSection(R.string.purchase_polar_filters_title, R.string.purchase_polar_filters_text, "", R.drawable.ic_polar),
                new PurchaseSection(R.string.purchase_broken_filters_title, R.string.purchase_broken_filters_text, "", R.drawable.ic_broken),
                new PurchaseSection(R.string.purchase_cutout_filters_title, R.string.purchase_cutout_filters_text, "", R.drawable.ic_circle),
                new PurchaseSection(R.string.purchase_fractal_filters_title, R.string.purchase_fractal_filters_text, "", R.drawable.fractal),
                new PurchaseSection(R.string.purchase_concentric_filters_title, R.string.purchase_concentric_filters_text, "", R.drawable.ic_concentric_circles2),
                new PurchaseSection(R.string.purchase_alchemy_filters_title, R.string.purchase_alchemy_filters_text, "", R.drawable.ic_bottle),
                new PurchaseSection(R.string.purchase_generator_filters_title, R.string.purchase_generator_filters_text, "",  R.drawable.ic_tree),
                new PurchaseSection(R.string.purchase_parameters_title, R.string.purchase_parameters_text, StringDecoder2.decode(""), R.drawable.range),
                new PurchaseSection(R.string.purchase_eraser_title, R.string.purchase_eraser_text,  R.drawable.ic_eraser),
                new PurchaseSection(R.string.purchase_lossless_title, R.string.purchase_lossless_text,  R.drawable.ic_quality),
                new PurchaseSection(R.string.purchase_output_resolutions_title, R.string.purchase_output_resolutions_text, R.drawable.ic_resolution),
                new PurchaseSection(R.string.purchase_save_dialog_title, R.string.purchase_save_dialog_text,  R.drawable.ic_action_save),
                new PurchaseSection(R.string.purchase_video_title, R.string.purchase_video_text, R.drawable.movieroll),
        };
    }

    @Override
    public void setActivity(PapActivity activity) {
        super.setActivity(activity);
    }

 
    @Override
    public String[] getSKUs() {
        // Returns a fresh one-element array each call.
        return new String[]{
                StringDecoder2.decode(""),
        };
    }

    @Override
    public String getPurchaseProURL() {
       // Locale.getDefault is read on every call, so a locale change is picked up the next time
       // the URL is requested; the language code decides which of the two decoded values is
       // returned.
       if ("".equals(Locale.getDefault().getLanguage())){
           return StringDecoder2.decode("");
       }
        return StringDecoder2.decode("");
    }

    @Override
    public String getPurchaseProURLFallback() {
       // Applies the same language test as getPurchaseProURL to choose between the two fallback
       // values.
       if ("".equals(Locale.getDefault().getLanguage())){
           return StringDecoder2.decode("");
       }
        return StringDecoder2.decode("");
    }

    @Override
    public void onPurchaseCompleted(String sku) {
        // The back-stack pop is wrapped in a Runnable so it can be posted instead of run inline.
        final Runnable r = new Runnable() {
            public void run() {
                activity.getFragmentManager().popBackStack();
            }
        };

        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none, so this method must be called from a Looper thread.
        final Handler handler = new Handler();
        // Posting makes the pop run after the current message finishes, not during the purchase
        // callback itself.
        handler.post(r);
    }

    @Override
    public String getRateAppTitle() {
        return activity.getString(R.string.dialog_rate_title);
    }

    @Override
    public String getRateAppText() {
        return activity.getString(R.string.dialog_rate_text);
    }

    @Override
    public String getAppName() {
        // This and the following identifier getters decode their value on every call rather than
        // caching it.
        return StringDecoder2.decode("");
    }

    @Override
    public String getApplicationId() {
        return StringDecoder2.decode("");
    }

    @Override
    public int getIntroTitleResId() {
        // Resource-id getters return the generated ids directly, with no decoding.
        return R.drawable.title;
    }

    @Override
    public int getPreferencesXMLId() {
        return R.xml.preferences;
    }

    @Override
    public int getXmlAppTracker() {
        return R.xml.app_tracker;
    }

    @Override
    public String getVersionName() {
      return StringDecoder2.decode("");
    }

    @Override
    public String getBackgroundLabelString(String imageLabel) {
        // The image label is returned unchanged.
        return imageLabel;
    }



    @Override
    public String getAppHashTag() {
        return StringDecoder2.decode("");
    }

    @Override
    public String getPlusOneUrl() {
        return StringDecoder2.decode("");
    }

    @Override
    public String getSkuPro() {
        return StringDecoder2.decode("");
    }

    @Override
    public String getSaveResultDir() {
        // Also used by getRecentPicturePath as the directory to search.
        return StringDecoder2.decode("");
    }

    @Override
    public String getIAPPublicKey() {
        return StringDecoder2.decode("");
    }

    @Override
    public String getBackgroundImageServer() {
        return StringDecoder2.decode("");
    }

}
