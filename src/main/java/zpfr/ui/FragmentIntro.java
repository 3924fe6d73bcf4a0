/*
 * Builds the intro screen. It inflates a layout with gallery, camera and recent-picture buttons
 * that hand their clicks to App, sets an optional title image, and fills the background with an
 * asset image picked at random. Bitmap decoding and asset reads run on new threads, and results
 * reach the views through runOnUiThread after an isAdded check. The paused and backgroundEmpty
 * flags are guarded by the fragment's own monitor and link onResume, onPause and
 * setDrawableAsBackground: the background is reloaded after every pause, and an animation starts
 * only while the fragment is resumed. preloadBackgroundImage fetches a JSON description of a
 * remote background with Volley, downloads the image, and stores it as a PNG file plus two
 * preference strings while holding App's background mutex.
 */
package zpfr.ui;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zenderex.Bitmaps;
import zenderex.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import cyberen.ImageViewAnimation;

import unnamed.StringDecoder2;

import zpfr.App;
import zpfr.R;
import pap.server.BackgroundResponse;

/**
 * onCreateView casts the host to PapActivity, so this fragment must be attached to one; the
 * protected hooks further down let a subclass change the intro's behaviour without touching the
 * lifecycle code.
 */
public class FragmentIntro extends Fragment {
    /**
     * Class.toString gives the class name prefixed with "class ", and that whole string is used as
     * the log tag.
     */
    private static final String TAG = FragmentIntro.class.toString();

    protected TextView labelView;
    protected ImageView titleImage;
    protected View rootView;

    protected App app;
    protected ImageView backgroundImage;
    protected ImageViewAnimation imageViewAnimation;
    /**
     * Set by onPause and cleared by onResume. setDrawableAsBackground reads it under the same
     * monitor, so an image delivered after a pause is still shown but no animation is started for
     * it.
     */
    protected boolean paused = false;
    /**
     * True until onResume schedules a background load. onPause sets it back to true, so each
     * resume loads a fresh random background.
     */
    protected boolean backgroundEmpty = true;
    /**
     * Chooses which asset file becomes the background.
     */
    protected Random rnd = new Random();

    /**
     * Takes no arguments; all view state is built in onCreateView.
     */
    public static FragmentIntro newInstance() {
        FragmentIntro fragment = new FragmentIntro();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PapActivity activity;
        // With no parent to attach to, no view is built, and rootView and the other view fields
        // stay null.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_pap_intro, container, false);
        activity = (PapActivity) getActivity();

        // App provides every text, resource id and action that the hooks below forward to.
        app = activity.getApp();

        // Each listener only calls an overridable method, and by default that method calls the App
        // method of the same name.
        final View.OnClickListener onGalleryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGallery();
            }
        };
        final View.OnClickListener onCameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCamera();
            }
        };

        final View.OnClickListener onRecentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecentPicture();
            }
        };

        rootView.findViewById(R.id.big_load_image_button).setOnClickListener(onGalleryListener);
        rootView.findViewById(R.id.big_camera_button).setOnClickListener(onCameraListener);
        rootView.findViewById(R.id.big_recent_button).setOnClickListener(onRecentListener);
        titleImage = (ImageView) rootView.findViewById(R.id.app_title);

        // Zero means App has no title resource, so the layout's own image stays in place.
        final int titleResId = app.getIntroTitleResId();
        if (titleResId != 0) {
            titleImage.setImageResource(titleResId);
        }

        labelView = (TextView) rootView.findViewById(R.id.intro_feature_text);
        backgroundImage = (ImageView) rootView.findViewById(R.id.background);

        // Starts a worker thread; the recent button gets its image later, on the UI thread.
        prepareRecentIcon();

        if (hideLabel()) {
            labelView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, StringDecoder2.decode(""));
        final ViewGroup actionsContainer = (ViewGroup) rootView.findViewById(R.id.new_actions_container);
        ((LinearLayout) actionsContainer).setOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a picture taken since the last visit shows up on the recent
        // button.
        prepareRecentIcon();

        Log.d(TAG, StringDecoder2.decode(""));
        // Shares the fragment's monitor with onPause and with the UI-side block of
        // setDrawableAsBackground, so both flags change together.
        synchronized (this) {
            Log.d(TAG, StringDecoder2.decode(""));
            paused = false;
            // The flag flips before the loader thread starts, so a second resume with no pause in
            // between does not load again.
            if (backgroundEmpty) {
                backgroundEmpty = false;
                prepareBackground();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity();


        Log.d(TAG, StringDecoder2.decode(""));
        // Marks the background for reload on the next resume and stops any running animation. The
        // field keeps its reference, and setDrawableAsBackground stops it again before it creates
        // a new one.
        synchronized (this) {
            Log.d(TAG, StringDecoder2.decode(""));
            paused = true;
            backgroundEmpty = true;
            if (imageViewAnimation != null) {
                Log.d(TAG, StringDecoder2.decode(""));
                imageViewAnimation.stop();
            }
        }
    }

    /**
     * All of these hooks delegate straight to App; a subclass can override any one of them.
     */
    protected String getRecentPicturePath() {
        return app.getRecentPicturePath();
    }

    protected String getBackgroundLabelString(String label) {
        return app.getBackgroundLabelString(label);
    }

    protected Object getBackgroundMutex() {
        return app.getBackgroundMutex();
    }

    protected void onGallery() {
        app.onGallery();
    }

    protected void onCamera() {
        app.onCamera();
    }

    protected void onRecentPicture() {
        app.onRecentPicture();
    }

    protected RequestQueue getRequestQueue() {
        return app.getRequestQueue();
    }

    protected String getBackgroundImageServer() {
        return app.getBackgroundImageServer();
    }

    protected boolean hideLabel() {
        return app.hideIntroLabel();
    }

    protected boolean isBackgroundAnimated() {
        return app.isIntroBackgroundAnimated();
    }

    protected int getTitleRedId() {
        return app.getIntroTitleResId();
    }

    /**
     * Gives the recent button a two-state icon showing the latest picture. The picture is drawn
     * into a circle centred on copies of the pressed and normal button artwork, with a radius of
     * 30% of the artwork's width, e.g. 60px for a 200px-wide icon. A null path hides the button. A
     * file that fails to decode leaves the button unchanged. Any throwable also hides the button.
     */
    protected void prepareRecentIcon() {
        new Thread() {
            @Override
            public void run() {
                // Checked on the worker thread because the fragment may have been detached between
                // start() and run().
                if (!isAdded() || rootView == null) {
                    return;
                }

                final ImageButton ib = (ImageButton) rootView.findViewById(R.id.big_recent_button);

                try {
                    final String path = getRecentPicturePath();
                    if (path == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ib.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    final Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
                    if (sourceBitmap == null) {
                        return;
                    }

                    // Bitmaps decoded from resources are immutable, so mutable copies are made
                    // before anything is drawn onto them.
                    final Bitmap pressedBitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recent_large_pressed);
                    final Bitmap pressedBitmapCanvas = pressedBitmapSource.copy(pressedBitmapSource.getConfig(), true);

                    Bitmaps.drawBitmapInCircle(sourceBitmap, pressedBitmapCanvas, pressedBitmapCanvas.getWidth() / 2.0f, pressedBitmapCanvas.getHeight() / 2.0f, pressedBitmapCanvas.getWidth() * 0.3f);
                    final Drawable pressedDrawable = new BitmapDrawable(getResources(), pressedBitmapCanvas);

                    final Bitmap normalBitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recent_large);
                    final Bitmap normalBitmapCanvas = normalBitmapSource.copy(normalBitmapSource.getConfig(), true);

                    Bitmaps.drawBitmapInCircle(sourceBitmap, normalBitmapCanvas, normalBitmapCanvas.getWidth() / 2.0f, normalBitmapCanvas.getHeight() / 2.0f, normalBitmapCanvas.getWidth() * 0.3f);
                    final Drawable normalDrawable = new BitmapDrawable(getResources(), normalBitmapCanvas);

                    // The pressed entry is added first because StateListDrawable uses the first
                    // entry that matches, and the empty state set matches every state.
                    final StateListDrawable sl = new StateListDrawable();
                    sl.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                    sl.addState(new int[]{}, normalDrawable);

                    // Views may only be changed on the UI thread, so the finished drawable is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ib.setImageDrawable(sl);
                        }
                    });
                } catch (Throwable t) {
                    // getActivity can be null once the fragment is detached, so this check comes
                    // before the hide is posted.
                    if (!isAdded() || rootView == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ib.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Lists an asset folder, opens one of its files at random, and passes the resulting drawable
     * to setDrawableAsBackground; an empty folder leaves the background as it is. A failure is
     * reported through the activity, and an error raised while reporting is swallowed.
     */
    protected void prepareBackground() {
        new Thread() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                try {
                    final String[] assets = getActivity().getAssets().list(StringDecoder2.decode(""));
                    if (assets.length > 0) {
                        // nextInt(assets.length) returns an index from 0 to length-1, e.g. 0 to 4
                        // for five files.
                        final Drawable d = Drawable.createFromStream(getActivity().getAssets().open(StringDecoder2.decode("") + assets[rnd.nextInt(assets.length)]), null);
                        // With filtering off, the bitmap is drawn without smoothing when it is
                        // scaled.
                        d.setFilterBitmap(false);
                        setDrawableAsBackground(d);
                    }
                } catch (Throwable t) {
                    try {
                        ((PapActivity) getActivity()).sendGoogleAnalyticsException(t, false);
                    } catch (Throwable t2) {
                    }
                }
            }
        }.start();
    }

    /**
     * Checks isAdded twice: once before posting, because getActivity may be null, and again on the
     * UI thread, because the fragment can detach before the runnable runs. The image is set even
     * while paused; only the scale type and the animation depend on paused.
     */
    private void setDrawableAsBackground(final Drawable d) {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                backgroundImage.setImageDrawable(d);
                Log.d(TAG, StringDecoder2.decode(""));
                synchronized (FragmentIntro.this) {
                    Log.d(TAG, StringDecoder2.decode(""));
                    if (paused) {
                        return;
                    }
                    Log.d(TAG, StringDecoder2.decode(""));
                    // MATRIX is set first and is kept only in the animated branch; otherwise
                    // CENTER_CROP replaces it.
                    backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);

                    // The earlier animation is stopped before the field is overwritten, so it is
                    // not left running without a reference.
                    if (imageViewAnimation != null) {
                        imageViewAnimation.stop();
                    }

                    if (isBackgroundAnimated()) {
                        imageViewAnimation = new ImageViewAnimation(backgroundImage);
                    } else {
                        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        });
    }

    /**
     * Reads the stored label on the calling thread and sets the text on the UI thread; a missing
     * or empty label leaves the text unchanged.
     */
    private void setBackgroundLabel() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String label = prefs.getString(StringDecoder2.decode(""), null);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (label == null || label.isEmpty()) {
                    return;
                }
                labelView.setText(getBackgroundLabelString(label));
            }
        });
    }

    /**
     * Does nothing if there is no server address. Otherwise a GET to that address must return JSON
     * that Gson maps to BackgroundResponse. If its url equals the url already stored in
     * preferences, nothing is downloaded. Any throwable in the response handler is swallowed.
     */
    protected void preloadBackgroundImage() {
        final String bkServer = getBackgroundImageServer();
        if (bkServer == null) {
            return;
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once before the request is sent, so the comparison uses the value stored at that
        // moment.
        final String currentBackgroundImage = sharedPreferences.getString(StringDecoder2.decode(""), null);

        final StringRequest strReq = new StringRequest(Request.Method.GET, bkServer,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.d(TAG, StringDecoder2.decode("") + response);
                            final BackgroundResponse br = new Gson().fromJson(response, BackgroundResponse.class);
                            Log.d(TAG, StringDecoder2.decode("") + br);
                            if (TextUtils.equals(currentBackgroundImage, br.url)) {
                                Log.d(TAG, StringDecoder2.decode(""));
                                return;
                            }

                            // ImageLoader delivers the decoded bitmap in a callback, and the
                            // compressing and writing then run on a separate thread.
                            ImageLoader.getInstance().loadImage(br.url, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                    Log.d(TAG, StringDecoder2.decode("") + loadedImage);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Holds App's background mutex while both the file and
                                            // the preferences are written, so code that locks the
                                            // same object sees them change together.
                                            synchronized (getBackgroundMutex()) {
                                                try {
                                                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                    // PNG is lossless, so the quality value 95 has no
                                                    // effect on the output.
                                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 95, bos);

                                                    final File dst = new File(Environment.getExternalStorageDirectory() + File.separator + StringDecoder2.decode(""));

                                                    FileOutputStream fos = null;
                                                    try {
                                                        // createNewFile does nothing if the file already
                                                        // exists, and FileOutputStream then truncates it, so
                                                        // an older image is overwritten.
                                                        dst.createNewFile();
                                                        fos = new FileOutputStream(dst);
                                                        fos.write(bos.toByteArray());
                                                    } catch (IOException ioe) {
                                                        ioe.printStackTrace();
                                                    } finally {
                                                        // The stream is closed even after a failed write. IO
                                                        // errors are only printed, and the preferences are
                                                        // saved anyway.
                                                        if (fos != null) {
                                                            try {
                                                                fos.close();
                                                            } catch (IOException ioe2) {
                                                                ioe2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    Log.d(TAG, StringDecoder2.decode("") + dst.getAbsolutePath());

                                                    // commit writes both strings synchronously, which
                                                    // blocks only this worker thread.
                                                    sharedPreferences.edit().putString(StringDecoder2.decode(""), br.url).putString(StringDecoder2.decode(""), br.label).commit();
                                                } catch (Throwable t) {
                                                }
                                            }
                                        }
                                    }.start();
                                }
                            });
                        } catch (Throwable t) {

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, StringDecoder2.decode("") + error);
                    }
                }
        );
        // The request goes onto App's shared Volley queue; a network error is only logged.
        getRequestQueue().add(strReq);
    }
}
