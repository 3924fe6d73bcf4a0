/*
 * Declares the hooks each app variant supplies to a shared framework: names and texts, the engine,
 * model, settings and default parameters, camera and gallery actions, and in-app purchase setup.
 * Subclasses must implement the abstract methods, while the rest return fixed defaults, mostly
 * null or decoded strings, that a subclass may override. The activity field is set through
 * setActivity, and getRequestQueue and the resource-id PurchaseSection constructors read it, so
 * setActivity must be called before them.
 */
package zpfr;

import com.android.volley.RequestQueue;

import sbzr.Engine;
import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.model.Model;
import zpfr.model.Parameters;
import zpfr.model.Settings;
import zpfr.ui.PapActivity;

public abstract class App {
  /**
   * Null until setActivity is called; every method that goes through it needs it set first.
   */
  protected PapActivity activity = null;

  public abstract String getAppName();

  public abstract int getXmlAppTracker();

  public abstract String getRecentPicturePath();

  public boolean getDefaultUseOpenGL() {
    return true;
  }

  ;

  public float getPixelAspectRatio() {
    return 1f;
  }

  ;

  public int getIntroTitleResId() {
    return 0;
  }

  ;

  public abstract String getVersionName();

  public abstract String getRateAppText();

  public abstract String getRateAppTitle();

  public abstract String getRenderingText();

  public abstract void computeResult(Task task);

  public abstract Engine newEngine();

  public abstract String getBackgroundImageServer();

  public abstract String getBackgroundLabelString(String name);

  public abstract Settings newSettings(PapActivity activity);

  public abstract int getPreferencesXMLId();

  public abstract Model newModel();

  public abstract Parameters newDefaultParameters();

  public abstract void initConstants();

  public abstract void onCamera();

  public abstract void onGallery();

  public abstract void onRecentPicture();

  public boolean forceNoAnalytics() {
    return false;
  }

  ;

  public boolean useFirebaseRatherThanGoogleAnalytics() {
    return false;
  }

  ;

  public RequestQueue getRequestQueue() {
    // Delegates to the activity, so setActivity must have been called earlier.
    return activity.getRequestQueue();
  }

  /**
   * Default of null; a subclass overrides it to provide sections.
   */
  public PurchaseSection[] getPurchaseSections() {
    return null;
  }

  public String getPurchaseTitle() {
    return StringDecoder2.decode("");
  }

  public String getPurchaseParagraph1() {
    return StringDecoder2.decode("");
  }

  public String[] getSKUs() {
    return null;
  }

  public String getSkuPro() {
    return null;
  }

  public String getIAPPublicKey() {
    return null;
  }

  public void onPurchaseCompleted(String sku) {

  }

  public abstract String getApplicationId();

  public String getPurchaseProURL() {
    return null;
  }

  public String getPurchaseProURLFallback() {
    return null;
  }

  public String getPlusOneUrl() {
    return null;
  }

  public boolean hideIntroLabel() {
    return true;
  }

  public boolean isIntroBackgroundAnimated() {
    return false;
  }

  public void setActivity(PapActivity activity) {
    this.activity = activity;
  }

  public String getAppHashTag() {
    return StringDecoder2.decode("");
  }

  public abstract Object getBackgroundMutex();

  public String getCachedFilesDir() {
    return StringDecoder2.decode("");
  }

  public String getSaveResultDir() {
    return StringDecoder2.decode("");
  }

  public String getSaveVideoDir() {
    // Videos go to the same folder as saved results unless a subclass overrides this.
    return getSaveResultDir();
  }

  public String getShareResultDir() {
    // The share and wallpaper folders are built by appending a decoded suffix to the save folder,
    // so overriding getSaveResultDir moves them too.
    return getSaveResultDir() + StringDecoder2.decode("");
  }

  public String getWallpaperDir() {
    return getSaveResultDir() + StringDecoder2.decode("");
  }

  /**
   * Inner, not static: each section needs an enclosing App instance, and the int constructors
   * resolve string resource ids through that instance's activity.
   */
  public class PurchaseSection {
    public String title;
    public String content;
    public String extraLabel;
    public int iconId;

    /**
     * Fields a constructor does not set, here content and extraLabel, stay null.
     */
    public PurchaseSection(String title, int iconId) {
      super();
      this.title = title;
      this.iconId = iconId;
    }

    public PurchaseSection(int title, int iconId) {
      super();
      // title is a string resource id here, looked up through the activity.
      this.title = activity.getString(title);
      this.iconId = iconId;
    }

    public PurchaseSection(String title, String content, int iconId) {
      super();
      this.title = title;
      this.content = content;
      this.iconId = iconId;
    }

    public PurchaseSection(String title, String content, String extraLabel,
                           int iconId) {
      super();
      this.title = title;
      this.content = content;
      this.extraLabel = extraLabel;
      this.iconId = iconId;
    }

    public PurchaseSection(int title, int content, int iconId) {
      super();
      this.title = activity.getString(title);
      this.content = activity.getString(content);
      this.iconId = iconId;
    }

    public PurchaseSection(int title, int content, String extraLabel,
                           int iconId) {
      super();
      this.title = activity.getString(title);
      this.content = activity.getString(content);
      this.extraLabel = extraLabel;
      this.iconId = iconId;
    }
  }
}
