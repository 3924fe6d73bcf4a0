/*
 * Runs the app's main flow. onCreate builds settings and model from the injected App, then sets up
 * billing. After that the activity serves the screens with image loading, filter evaluation,
 * saving, dialogs, links and analytics. Every way of getting a picture (gallery picker, camera,
 * recent-picture path) ends in loadImageFromURI, which sets the model's source on the UI thread.
 * Evaluation runs through model.mEvaluator, and model updates and dialogs are posted back with
 * runOnUiThread. resultTask, guarded by the activity's monitor, lets only the newest result
 * computation publish its bitmap.
 */
package zpfr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import billing.PapIAPHelper;
import cyberen.Progress;
import effr.DefaultIAPHandler;
import sbzr.Task;
import unnamed.AppInfo;
import unnamed.StringDecoder2;
import zenderex.Bitmaps;
import zenderex.Function1;
import zenderex.Log;
import zenderex.PermissionHandler;
import zenderex.TypedThunk2;
import zpfr.App;
import zpfr.R;
import zpfr.filter.EvalContext;
import zpfr.filter.Filter;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.ScaledBitmap;
import zpfr.filter.Value;
import zpfr.filter.progressive.ProgressiveState;
import zpfr.memory.MemoryManager;
import zpfr.model.Message;
import zpfr.model.Model;
import zpfr.model.Settings;
import zpfr.ui.util.CameraIntentHelper;
import zpfr.ui.util.FilterBasedProgressiveInteraction;
import zpfr.ui.util.TipDisplay;
import zpfr.util.Promote;

/**
 * The base activity of the app: it holds the app, its settings and model, the screens, and what the screens ask of it
 * (loading a picture, computing the result, saving, purchase, links, analytics).
 */
public abstract class PapActivity extends Activity {
    /**
     * Class.toString puts "class " before the qualified name, so log lines carry "class
     * zpfr.ui.PapActivity" as their tag.
     */
    public static final String TAG = PapActivity.class.toString();

    /** Request code of the gallery picker. The camera uses 111 (CameraIntentHelper). */
    public static final int REQUEST_CODE_GALLERY = 112;
    /** Request code of the camera, as CameraIntentHelper starts it. */
    public static final int REQUEST_CODE_CAMERA = 111;
    /** Permission request code of the camera, as CameraIntentHelper asks it. */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 1;

    /**
     * Set once by the constructor. onCreate first uses it to set up constants, then to build the
     * settings and the model.
     */
    public App app;
    public ScreenManager screenManager;
    public Model model;
    public Settings settings;
    public TipDisplay tipDisplay;
    /**
     * Created with the activity. Every evaluation context receives this same instance, and result
     * handling registers filterHistory with it.
     */
    public MemoryManager memoryManager = new MemoryManager();
    /**
     * onDestroy stops it only when initIAP has created it.
     */
    public DefaultIAPHandler iapHandler;

    protected PapIAPHelper papIAPHelper;
    protected PermissionHandler permissionHandler;
    protected CameraIntentHelper cameraIntentHelper = new CameraIntentHelper();
    protected RequestQueue requestQueue;
    protected ViewGroup rootLayout;
    protected Progress progress;

    /** The task of the result computation in progress; a newer computation cancels it. */
    protected Task resultTask;

    /**
     * The platform creates activities through a no-argument constructor, so a concrete subclass
     * needs its own no-argument constructor that passes the App and ScreenManager here.
     */
    public PapActivity(App app, ScreenManager screenManager) {
        this.app = app;
        this.screenManager = screenManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any settings or model exist. The model is initialized with the settings, so
        // these steps must stay in this order.
        app.initConstants();
        settings = app.newSettings(this);
        model = app.newModel();
        model.init(this, settings);

        permissionHandler = new PermissionHandler(this);
        // ImageLoader is a process-wide singleton that outlives this activity. Only the first
        // creation in the process initializes it, and it uses the application context.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // The layout must be set before the lookups below, or findViewById returns null for the
        // root and the progress bar.
        setContentView(R.layout.activity_pap);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        progress = (Progress) findViewById(R.id.g0);
        // Needs rootLayout, so it must come after the lookup above.
        tipDisplay = new TipDisplay(this, rootLayout);

        initModel();
        initIAP();

        // On a recreation the fragment manager restores the shown screen itself. Replacing it with
        // the intro again would discard where the user was.
        if (savedInstanceState == null) {
            showIntro();
        }
    }

    protected void initModel() {
        // Loads the counters that onPause writes back with saveToPreferences.
        model.usageStats.loadFromPreferences(this);
    }

    /** Computes the result whenever the model's filter or source changes. */
    @SuppressWarnings("unchecked")
    protected void initResultFilterHandling() {
        // model.filterHistory may be null; only an existing history is registered with the memory
        // manager.
        if (model.filterHistory != null) {
            memoryManager.addMemoryUser(model.filterHistory);
        }
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The model also notifies with other objects; anything that is not a Message is
                // ignored.
                if (!(o instanceof Message)) {
                    return;
                }
                Message message = (Message) o;
                if (Message.FILTER_CHANGE.equals(message.type) || Message.SOURCE.equals(message.type)) {
                    // A second argument that is a HashMap becomes the evaluation priority;
                    // anything else gives PRIORITY_1. With args of length 1, or a String in the
                    // second slot, PRIORITY_1 is used. With a map in the second slot, that map is
                    // used.
                    Object marker = message.args.length > 1 ? message.args[1] : null;
                    Filter resultFilter = model.resultFilter;
                    // With no result filter yet, the change is ignored and no evaluation starts.
                    if (resultFilter != null) {
                        computeBitmap(resultFilter, marker instanceof HashMap
                                ? (HashMap<String, Object>) marker : Filter.PRIORITY_1);
                    }
                }
            }
        });
    }

    /** The purchase state is learned anew from the billing service at each start (its purchases go to onPurchase). */
    protected void initIAP() {
        // Premium is reset at every creation, so a purchase counts again only once the billing
        // service reports it through handlePurchase.
        AppInfo.setPremium(false);
        iapHandler = new DefaultIAPHandler(this) {
            @Override
            public void handlePurchase(Purchase purchase, boolean inPurchaseFlow) {
                // Only the purchase's SKU is passed on; the inPurchaseFlow flag goes through
                // unchanged.
                onPurchase(purchase.getSku(), inPurchaseFlow);
            }
        };
        papIAPHelper = new PapIAPHelper(iapHandler, app.getSkuPro());
        String[] skus = app.getSKUs();
        // A null SKU list from the App becomes an empty array, so init never receives null.
        iapHandler.init(this, skus == null ? new String[0] : skus);
    }

    /** A purchase reported by the billing service: the settings and the app learn that the user has paid. */
    protected void onPurchase(final String sku, boolean inPurchaseFlow) {
        // The flags are set on the calling thread. Only app.onPurchaseCompleted is posted, so it
        // runs on the UI thread whatever thread the billing handler calls from.
        AppInfo.setPremium(true);
        settings.setPurchased(true);
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), sku);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.onPurchaseCompleted(sku);
            }
        });
    }

    /** Starts the purchase of the PRO version (the purchase buttons of the purchase screens). */
    public void purchasePro(View view) {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
        // The SKU comes from the App and is the same one given to PapIAPHelper in initIAP.
        iapHandler.launchPurchase(this, app.getSkuPro());
    }

    public void showIntro() {
        // Replaces whatever fragment is in R.id.container with the intro. commit is asynchronous,
        // so the intro appears after the current UI message finishes.
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.container, screenManager.getIntro());
        tx.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes what onPause paused, so the evaluator's pause and resume always come in pairs
        // with the activity's.
        model.mEvaluator.resume();
        model.usageStats.handleSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The counters are written on every pause, so changes made since the last resume are kept
        // even when the activity is never destroyed normally.
        model.usageStats.saveToPreferences(this);
        model.mEvaluator.pause();
    }

    @Override
    protected void onDestroy() {
        // The handler is null when initIAP has not run.
        if (iapHandler != null) {
            iapHandler.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void showMenu(View view) {
        // Lets a layout button open the same options menu as the menu key; the View argument comes
        // from the onClick wiring.
        openOptionsMenu();
    }

    public void showSettings() {
    }

    public void showChangeLog() {
    }

    // ---- what the screens ask of the activity ----

    public App getApp() {
        return app;
    }

    public Model getModel() {
        return model;
    }

    public Settings getSettings() {
        return settings;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public PapIAPHelper getPapIAPHelper() {
        return papIAPHelper;
    }

    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    /**
     * Created on the first call with the application context, so the queue does not hold this
     * activity. synchronized makes concurrent callers get one queue, and it shares the activity's
     * monitor with computeBitmap's block.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public View getCoordinatorLayout() {
        return rootLayout;
    }

    public boolean flickLoadDisabled() {
        return false;
    }

    /** Runs a request of the user (a button of a screen) on the UI thread. */
    public void handleUserRequest(Runnable request) {
        // On the main thread the request runs at once, before this method returns. From any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.run();
        } else {
            runOnUiThread(request);
        }
    }

    /** Shows the progress of a background task in the thin progress bar. */
    public void setProgress(final float value) {
        // Always posted, so evaluator threads can call this. progress is null when the layout has
        // no view with id g0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.setProgress(value);
                }
            }
        });
    }

    // ---- loading a picture ----

    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
        try {
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            toast(getString(R.string.unexpected_error_text));
        }
    }

    public void checkPermissionsAndTakePicture() {
        // Camera permission results come back through onRequestPermissionsResult, which calls
        // takePicture once they are granted.
        cameraIntentHelper.checkPermissionsAndTakePicture(this);
    }

    /** Loads the newest picture of the save folder. */
    public void pickRecentPicture() {
        String path = app.getRecentPicturePath();
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
        // Without a recent picture nothing is loaded, though the analytics event above has already
        // been sent.
        if (path != null) {
            loadImageFromURI(Uri.fromFile(new File(path)), Model.LoadMode.Replace);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns a non-OK code and changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY) {
            // The gallery may return an intent without a URI; such a result is ignored.
            if (data != null && data.getData() != null) {
                loadImageFromURI(data.getData(), Model.LoadMode.Replace);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // The photo's URI comes from the helper rather than from data, so the camera's
            // returned intent is not read.
            Uri photo = cameraIntentHelper.getCurrentPhotoURI();
            if (photo != null) {
                loadImageFromURI(photo, Model.LoadMode.Replace);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which an interrupted request delivers, and stays
        // true only if every entry is granted. For {GRANTED, DENIED} the loop ends with false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        // A refusal ends here silently; neither the camera helper nor the permission handler is
        // told.
        if (!granted) {
            return;
        }
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            cameraIntentHelper.takePicture(this);
        } else {
            // Every other request code goes to permissionHandler with its code.
            permissionHandler.onPermission(requestCode);
        }
    }

    /**
     * Puts the picture into the model (the model's source change has the result computed) and shows the main screen.
     */
    public void loadImageFromURI(final Uri uri, final Model.LoadMode loadMode) {
        // Logged on the calling thread, before the work moves to the UI thread.
        Log.d(TAG, StringDecoder2.decode("") + uri);
        handleUserRequest(new Runnable() {
            @Override
            public void run() {
                // setSource runs on the UI thread through handleUserRequest. cropped is reset
                // after it, so the new picture starts uncropped.
                model.setSource(PapActivity.this, loadMode, uri);
                model.cropped = false;
                model.usageStats.imageLoad(PapActivity.this);
                sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
                // Switching screens needs a live activity. Once it is finishing or destroyed, the
                // load only updates the model and stays on the current screen.
                if (screenManager.isInIntro() && !isFinishing() && !isDestroyed()) {
                    screenManager.showMain();
                }
            }
        });
    }

    // ---- computing ----

    public EvalContext getDefaultEvalContext(Task task) {
        // Previews and withBitmap pass a null task, so this class gives those evaluations no
        // cancel token.
        EvalContext evalContext = new EvalContext(this, task);
        evalContext.dataProvider = model.dataProvider;
        evalContext.memoryManager = memoryManager;
        // The default size limit is the settings' output pixel count; previews and explicit sizes
        // overwrite it afterwards.
        evalContext.maxBitmapSize = settings.maxOutputPixelCount;
        return evalContext;
    }

    public void computeBitmap(Filter filter, HashMap<String, Object> priority) {
        // Passes no progressive interaction, so a ProgressiveState result is only unwrapped to its
        // bitmap.
        computeBitmap(filter, priority, null);
    }

    /**
     * Evaluates the filter and puts its bitmap into the model as the result; a newer computation cancels an older one.
     * With a progressive interaction, the evaluation hands back its progressive state to the interaction.
     */
    public void computeBitmap(final Filter filter, HashMap<String, Object> priority,
                              final FilterBasedProgressiveInteraction interaction) {
        // A null filter does nothing: no older task is cancelled and the progress bar is not
        // reset.
        if (filter == null) {
            return;
        }
        // The task does no work itself. It is the cancel token the listeners check before
        // publishing.
        final Task task = new Task() {
            @Override
            public void run() {
            }
        };
        // Cancelling and replacing happen under the activity's lock, so of two computations
        // started from different threads only one stays current. If A starts and then B, A is
        // cancelled when B is stored, and A's later bitmaps are dropped.
        synchronized (this) {
            if (resultTask != null) {
                resultTask.cancel();
            }
            resultTask = task;
        }
        EvalContext evalContext = getDefaultEvalContext(task);
        evalContext.interaction = interaction;
        // Progress resets to 0 for the new run. The listeners set it to 1 on result or error, even
        // for a cancelled task.
        setProgress(0f);
        model.mEvaluator.eval(filter, StringDecoder2.decode(""), evalContext, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter f, String argName, Value value) {
                Object result = value == null ? null : value.getValue();
                // A progressive result carries its bitmap in state.result. The state goes to the
                // interaction even after cancellation; only publishing the bitmap checks the flag.
                if (result instanceof ProgressiveState) {
                    ProgressiveState state = (ProgressiveState) result;
                    if (interaction != null) {
                        interaction.setState(state);
                    }
                    result = state.result;
                }
                final Bitmap bitmap = toBitmap(result);
                // A cancelled task, or a value that is neither Bitmap nor ScaledBitmap, leaves the
                // model's result unchanged. Publishing is posted to the UI thread, whichever
                // thread delivers the result.
                if (bitmap != null && !task.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            model.setResult(bitmap);
                            // Only a final, uncancelled bitmap counts as a filter run; partial
                            // results below do not.
                            model.usageStats.filterRun(PapActivity.this);
                        }
                    });
                }
                setProgress(1f);
            }

            @Override
            public void onEvalPartialResult(Filter f, String argName, Value value) {
                // Partial results update the shown result but touch neither the progress bar nor
                // the usage counters.
                final Bitmap bitmap = toBitmap(value == null ? null : value.getValue());
                if (bitmap != null && !task.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            model.setResult(bitmap);
                        }
                    });
                }
            }

            @Override
            public void onEvalError(Filter f, String argName, String message) {
                // Progress closes before the cancel check, so a cancelled run does not leave the
                // bar partway.
                setProgress(1f);
                if (task.isCanceled()) {
                    return;
                }
                Log.d(TAG, StringDecoder2.decode("") + message);
                // postAlert moves the dialog to the UI thread. A null message adds nothing to the
                // generic error text.
                postAlert(getString(R.string.unexpected_error_text) + (message == null ? "" : message));
            }
        });
    }

    /** Computes a small bitmap of the filter (for previews of effects and bookmarks) and hands it on (null on error). */
    public void computePreviewBitmap(Filter filter, int width, int height, final Function1 onPreview) {
        // Previews get no task, so a later computeBitmap does not cancel them and each preview
        // runs to its end.
        EvalContext evalContext = getDefaultEvalContext(null);
        evalContext.preview = true;
        // The evaluator's recommended size for this width and height replaces the output size that
        // getDefaultEvalContext set.
        evalContext.maxBitmapSize = model.mEvaluator.getRecommendedMaxBitmapSize(width, height);
        model.mEvaluator.eval(filter, StringDecoder2.decode(""), evalContext, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter f, String argName, Value value) {
                // A value that is not a bitmap reaches onPreview as null, the same as an error.
                onPreview.eval(toBitmap(value == null ? null : value.getValue()));
            }

            @Override
            public void onEvalError(Filter f, String argName, String message) {
                onPreview.eval(null);
            }
        });
    }

    /** Evaluates the filter at the given pixel count and hands on its bitmap, or the error message. */
    public void withBitmap(final Filter filter, int pixelCount, final TypedThunk2<Filter, Bitmap> onBitmap,
                           final TypedThunk2<Filter, String> onError) {
        EvalContext evalContext = getDefaultEvalContext(null);
        // pixelCount replaces the output limit from the settings. No preview flag is set, so this
        // is a full evaluation at that size.
        evalContext.maxBitmapSize = pixelCount;
        model.mEvaluator.eval(filter, StringDecoder2.decode(""), evalContext, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter f, String argName, Value value) {
                Bitmap bitmap = toBitmap(value == null ? null : value.getValue());
                if (bitmap != null) {
                    // The callbacks receive the filter passed in, not the one the evaluator
                    // reports, so callers can match answers to their own requests.
                    onBitmap.eval(filter, bitmap);
                } else {
                    // A result that is not a bitmap is reported through onError, never through
                    // onBitmap.
                    onError.eval(filter, StringDecoder2.decode(""));
                }
            }

            @Override
            public void onEvalError(Filter f, String argName, String message) {
                onError.eval(filter, message);
            }
        });
    }

    public void clearCacheAndRecomputeResult() {
        // The model's cache is emptied before the new computation starts, never during or after
        // it.
        model.getCache().clear();
        // Without a result filter the source filter is computed instead. With neither,
        // computeBitmap returns without doing anything.
        Filter resultFilter = model.resultFilter != null ? model.resultFilter : model.sourceFilter;
        computeBitmap(resultFilter, Filter.PRIORITY_1);
    }

    /**
     * Null and any other type give null; a ScaledBitmap gives its inner bitmap.
     */
    protected static Bitmap toBitmap(Object result) {
        if (result instanceof Bitmap) {
            return (Bitmap) result;
        }
        if (result instanceof ScaledBitmap) {
            return ((ScaledBitmap) result).bitmap;
        }
        return null;
    }

    // ---- output ----

    /** Shows the save dialog. */
    public void saveResult() {
        SaveDialog.show(this);
    }

    /**
     * Writes the bitmap (scaled to pixelCount pixels when pixelCount > 0) into dir/fileName in the given format
     * and quality, counts the save and closes the progress dialog.
     */
    public void saveResult(final ProgressDialog progressDialog, Bitmap bitmap, int pixelCount, File dir,
                           String fileName, Bitmap.CompressFormat compressFormat, int quality) {
        // A file of the same name is overwritten, since FileOutputStream truncates it on opening.
        final File file = new File(dir, fileName);
        String error = null;
        OutputStream out = null;
        try {
            // Scaling happens inside the try, so an OutOfMemoryError from it is caught below like
            // one from compress. A pixelCount of 0 or less keeps the original bitmap.
            Bitmap toSave = pixelCount > 0 ? Bitmaps.scale(bitmap, pixelCount) : bitmap;
            // mkdirs is tried only when the directory is missing. A failed mkdirs and an
            // unwritable directory each set their own message, and no file is opened.
            if (!dir.exists() && !dir.mkdirs()) {
                error = getString(R.string.error_directory_cannot_be_created);
            } else if (!dir.canWrite()) {
                error = getString(R.string.error_directory_is_not_writeable);
            } else {
                out = new FileOutputStream(file);
                // compress reports failure by returning false, which becomes the generic error
                // message.
                if (!toSave.compress(compressFormat, quality, out)) {
                    error = getString(R.string.unexpected_error_text);
                }
            }
        } catch (IOException e) {
            error = getString(R.string.unexpected_error_text) + e.getMessage();
        } catch (OutOfMemoryError e) {
            error = getString(R.string.error_out_of_memory_unrecoverable);
        } finally {
            // The stream is closed whatever happened before. A failed close replaces any earlier
            // error message, because that assignment comes last.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    error = getString(R.string.unexpected_error_text) + e.getMessage();
                }
            }
        }

        final String errorMessage = error;
        if (errorMessage == null) {
            // Only successful saves are given to the media scanner and counted. Failures are sent
            // to analytics with their message instead.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            model.usageStats.imageSave(this);
        } else {
            sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), errorMessage);
        }
        // Everything above runs on the calling thread. The dialog and messages are posted to the
        // UI thread, and the dialog is dismissed only while it is still showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (errorMessage != null) {
                    alert(errorMessage);
                } else {
                    toast(file.getAbsolutePath());
                }
            }
        });
    }

    public void onVideoSaved(final File file) {
        // The video file is only registered with the media scanner and announced; this method does
        // not write it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(file.getAbsolutePath());
            }
        });
    }

    // ---- other screens ----

    public void showPurchase() {
        sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
        // The settings flag chooses between the web purchase screen and the native one.
        Fragment fragment = settings.useWebviewPurchase ? new FragmentPurchaseWeb() : new FragmentPurchase();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.ce, fragment, StringDecoder2.decode(""));
        // Added to the back stack, so Back leaves the purchase screen and shows the one beneath
        // it.
        tx.addToBackStack(StringDecoder2.decode(""));
        tx.commit();
    }

    public void rateApp() {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
        // The package name is appended to the string from StringDecoder2. If the URI cannot be
        // opened, view handles it.
        view(Uri.parse(StringDecoder2.decode("") + getPackageName()));
    }

    public void showApp(String packageName) {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), packageName);
        view(Uri.parse(StringDecoder2.decode("") + packageName));
    }

    public void showYoutube(String video) {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), video);
        view(Uri.parse(StringDecoder2.decode("") + video));
    }

    public void showInstagramUserAccount(String user) {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), user);
        view(Uri.parse(StringDecoder2.decode("") + user));
    }

    public void showPrivacyNotice() {
        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
        view(Uri.parse(StringDecoder2.decode("")));
    }

    protected void view(Uri uri) {
        try {
            // ACTION_VIEW lets the system choose the app for the URI; with none available the user
            // gets a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            toast(getString(R.string.unexpected_error_text));
        }
    }

    // ---- messages ----

    public void proposeAction(String title, String text, String positiveText, String negativeText, Runnable action) {
        // The cancel action is an empty Runnable, so declining does nothing beyond what Promote
        // itself does.
        proposeAction(title, text, positiveText, negativeText, action, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void proposeAction(String title, String text, String positiveText, String negativeText, Runnable action,
                              Runnable cancelAction) {
        Promote.proposeAction(this, title, text, positiveText, negativeText, action, cancelAction);
    }

    public void alert(final String message) {
        // Off the UI thread, the alert is reposted and this call returns at once. postAlert calls
        // back here on the UI thread, which passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postAlert(message);
            return;
        }
        // A finishing activity can no longer host a dialog window, so the alert is dropped.
        if (isFinishing()) {
            return;
        }
        // A null listener on the neutral button means the button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(getString(R.string.general_OK), null)
                .create()
                .show();
    }

    public void postAlert(final String message) {
        // Posts even from the UI thread, so the dialog appears after the current message finishes
        // rather than during it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert(message);
            }
        });
    }

    public void toast(String message) {
        // Same as toastShort; both use LENGTH_SHORT.
        toast(message, Toast.LENGTH_SHORT);
    }

    public void toastShort(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public void toastLong(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    protected void toast(final String message, final int duration) {
        // Always posted, so any thread can ask for a toast; it shows after the current UI work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PapActivity.this, message, duration).show();
            }
        });
    }

    // ---- analytics: handed on to the analytics service ----

    /** Names of the analytics parameters and events that the activity sends. */
    public static final String ANALYTICS_CATEGORY = "category";
    public static final String ANALYTICS_LABEL = "label";
    public static final String ANALYTICS_VALUE = "value";
    public static final String ANALYTICS_SCREEN_NAME = "screen_name";
    public static final String ANALYTICS_FATAL = "fatal";
    public static final String ANALYTICS_SCREEN_VIEW = "screen_view";
    public static final String ANALYTICS_EXCEPTION = "exception";

    /**
     * The action becomes the event name, and category and label become parameters.
     */
    public void sendGoogleAnalyticsEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_CATEGORY, category);
        bundle.putString(ANALYTICS_LABEL, label);
        logAnalytics(action, bundle);
    }

    public void sendGoogleAnalyticsEvent(String category, String action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_CATEGORY, category);
        bundle.putString(ANALYTICS_LABEL, label);
        // As above, with value added as a long parameter.
        bundle.putLong(ANALYTICS_VALUE, value);
        logAnalytics(action, bundle);
    }

    public void sendGoogleAnalyticsScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_SCREEN_NAME, screenName);
        // A screen view is logged as the screen_view event, with the screen name as its only
        // parameter.
        logAnalytics(ANALYTICS_SCREEN_VIEW, bundle);
    }

    public void sendGoogleAnalyticsException(Throwable t, boolean fatal) {
        // Logged locally even when analytics are off. The throwable's toString becomes the label,
        // which is "null" for a null throwable.
        Log.e(TAG, StringDecoder2.decode("") + t);
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_LABEL, String.valueOf(t));
        bundle.putBoolean(ANALYTICS_FATAL, fatal);
        logAnalytics(ANALYTICS_EXCEPTION, bundle);
    }

    protected void logAnalytics(String event, Bundle bundle) {
        // Every send passes through here, so this one check turns off all analytics the activity
        // sends.
        if (app.forceNoAnalytics()) {
            return;
        }
        // FirebaseAnalytics.getInstance is called for each event rather than kept in a field.
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }
}
