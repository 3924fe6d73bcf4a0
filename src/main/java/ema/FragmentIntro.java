/*
 * Runs the app's intro screen, a Fragment with four large buttons that call the gallery, camera,
 * recent-picture and generator actions, each 300 ms after the tap. Two background threads fill the
 * screen. One draws the most recent picture into a circular icon. The other picks a random bundled
 * asset as the full-screen background and animates it. Separately, a Volley request fetches a JSON
 * description of a background image from a server. If its url differs from the stored one, the
 * image is loaded through ImageLoader, saved as a PNG on external storage, and its url and label
 * are recorded in the default shared preferences. The paused and backgroundEmpty flags are shared
 * between the lifecycle callbacks and the UI-thread background setter, and are read and written
 * while holding the fragment's own monitor.
 */
package ema;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.mg.photo.creator.pro2020.MirrorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zenderex.Bitmaps;
import zenderex.Crash;
import zenderex.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import cyberen.ImageViewAnimation;

import app.R;

import unnamed.StringDecoder2;

import zpfr.App;
import pap.server.BackgroundResponse;
import zpfr.ui.PapActivity;

/**
 * Most protected helpers simply forward to the App taken from the host activity in onCreateView,
 * so they must not run before a view has been created. Subclasses can override them, and
 * isBackgroundAnimated, to change sources and behaviour.
 */
public class FragmentIntro extends Fragment {
    /**
     * Class.toString() prefixes the name, so the tag reads "class ema.FragmentIntro".
     */
    private static final String TAG = FragmentIntro.class.toString();

    protected View rootView;
    protected ImageView titleImage;
    protected TextView labelView;
    protected ImageView recentImage;
    protected ImageView backgroundImage;
    /**
     * Holds the animation currently driving backgroundImage, or null. It is stopped on pause and
     * before a new one replaces it, so that two animations never drive the same view.
     */
    protected ImageViewAnimation imageViewAnimation;
    /**
     * Stays null until onCreateView runs, and also when view creation fails before the cast.
     */
    protected App app;

    /**
     * Both flags are read and written only inside synchronized blocks on this fragment.
     * backgroundEmpty set to true means the next onResume will choose and set a new background.
     */
    protected boolean paused = false;
    protected boolean backgroundEmpty = true;

    /**
     * Picks which bundled background asset to show; nextInt(n) returns 0 to n-1.
     */
    protected Random rnd = new Random();

    public FragmentIntro() {
    }

    public static FragmentIntro newInstance() {
        return new FragmentIntro();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a parent container the fragment shows no UI, and none of the views or the app
        // reference are set up.
        if(container == null) {
            return null;
        }

        try {
            rootView = inflater.inflate(R.layout.fragment_intro, container, false);

            // The host must be a PapActivity; any other host throws, and the catch below turns
            // that into an empty layout.
            app = ((PapActivity) getActivity()).getApp();

            View.OnClickListener loadImageOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler is created inside onClick on the main thread, so the action runs
                    // there 300 ms later. By then the fragment may be detached, which is why the
                    // recent and generator actions check for a null activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onGallery();
                        }
                    }, 300);
                }
            };
            View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCamera();
                        }
                    }, 300);
                }
            };
            View.OnClickListener recentOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRecentPicture();
                        }
                    }, 300);
                }
            };
            View.OnClickListener generatorOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onGenerator();
                        }
                    }, 300);
                }
            };

            rootView.findViewById(R.id.big_load_image_button).setOnClickListener(loadImageOnClickListener);
            rootView.findViewById(R.id.big_camera_button).setOnClickListener(cameraOnClickListener);
            rootView.findViewById(R.id.big_recent_button).setOnClickListener(recentOnClickListener);
            rootView.findViewById(R.id.big_generator_button).setOnClickListener(generatorOnClickListener);

            titleImage = (ImageView) rootView.findViewById(R.id.app_title);

            backgroundImage = (ImageView) rootView.findViewById(R.id.background);

            // The icon is rebuilt here and again in every onResume, so a picture taken elsewhere
            // shows up on return. The server prefetch, by contrast, starts only once per created
            // view.
            prepareRecentIcon();
            preloadBackgroundImage();

            return rootView;
        }
        catch (Throwable e) {
            // Any failure while building the view is reported, and an empty LinearLayout is
            // returned instead of crashing the host activity.
            Crash.logException(e);
            return new LinearLayout(getContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, StringDecoder2.fm(""));
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareRecentIcon();
        Log.d(TAG, StringDecoder2.fm(""));
        // backgroundEmpty is cleared before prepareBackground starts its thread, so later resumes
        // without a pause in between do not start another thread. onPause sets the flag again, so
        // each pause and resume cycle picks a new random background.
        synchronized (this) {
            Log.d(TAG, StringDecoder2.fm(""));
            paused = false;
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
        Log.d(TAG, StringDecoder2.fm(""));
        synchronized (this) {
            Log.d(TAG, StringDecoder2.fm(""));
            // With paused set, a background that arrives later is still assigned, but
            // setDrawableAsBackground then neither changes its scale type nor starts an animation.
            paused = true;
            backgroundEmpty = true;
            if (imageViewAnimation != null) {
                Log.d(TAG, StringDecoder2.fm(""));
                imageViewAnimation.stop();
            }
        }
    }

    protected String getRecentPicturePath() {
        return app.getRecentPicturePath();
    }

    protected String getBackgroundLabelString(String url) {
        return app.getBackgroundLabelString(url);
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
        // The activity is null once the fragment is detached, which can happen during the 300 ms
        // click delay.
        MirrorActivity activity = (MirrorActivity) getActivity();
        if (activity == null) {
            return;
        }
        // app.onRecentPicture runs only through the activity's permission handler, which is given
        // the permission string produced by StringDecoder2.
        activity.getPermissionHandler().checkAndRun(new Runnable() {
            @Override
            public void run() {
                app.onRecentPicture();
            }
        }, StringDecoder2.fm(""));
    }

    protected void onGenerator() {
        MirrorActivity activity = (MirrorActivity) getActivity();
        if (activity != null) {
            activity.showGenerators();
        }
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

    protected int getTitleRedId() {
        return app.getIntroTitleResId();
    }

    protected void prepareRecentIcon() {
        new Thread() {
            @Override
            public void run() {
                // The thread may start after the fragment has left its activity, or before a view
                // exists. In either case nothing is done.
                if (!isAdded() || rootView == null) {
                    return;
                }
                View recentButtonView = rootView.findViewById(R.id.big_recent_button);
                recentImage = (ImageView) rootView.findViewById(R.id.recent_image);
                try {
                    String path = getRecentPicturePath();
                    // No recent picture means the whole recent button is hidden; the visibility
                    // change is posted to the UI thread.
                    if (path == null) {
                        // hiding panel
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recentButtonView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // An unreadable or missing file leaves the icon as defined in the layout.
                    if (bitmap == null) {
                        return;
                    }
                    Bitmap recentBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recent_white);

                    // mutable copy of the icon, the recent picture is drawn into its circle
                    recentBmp = recentBmp.copy(recentBmp.getConfig(), true);
                    // The picture is drawn centred in the icon, in a circle whose diameter is
                    // 116/168 of the icon width. For a 168 px wide icon that gives a centre of
                    // (84, 84) and a radius of 58.
                    Bitmaps.drawBitmapInCircle(bitmap, recentBmp, recentBmp.getWidth() / 2f, recentBmp.getHeight() / 2f, recentBmp.getWidth() * 116f / 168f / 2f);

                    final Bitmap recentBmpToUse = recentBmp;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recentImage.setImageBitmap(recentBmpToUse);
                        }
                    });
                } catch (Throwable e) {
                    // After a failure, nothing further happens if the fragment has already gone.
                    if (!isAdded() || rootView == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }.start();
    }

    protected void prepareBackground() {
        new Thread() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                try {
                    AssetManager assets = getActivity().getAssets();
                    // The listed asset folder and the path prefix used below both come from
                    // StringDecoder2; an empty listing leaves the background unchanged.
                    String[] names = assets.list(StringDecoder2.fm(""));

                    if (names.length > 0) {
                        // For example, with 5 assets nextInt(5) returns an index from 0 to 4, so
                        // each call may show a different image.
                        String name = names[rnd.nextInt(names.length)];

                        InputStream ims = getActivity().getAssets().open(StringDecoder2.fm("") + name);
                        Drawable d = Drawable.createFromStream(ims, null);
                        // Turns off bitmap filtering, so the image is not smoothed when the view
                        // scales it.
                        d.setFilterBitmap(false);
                        setDrawableAsBackground(d);
                    }
                } catch (Throwable e) {
                    // A failure to read or decode an asset is only reported to analytics; the
                    // report itself is allowed to fail silently.
                    try {
                        ((PapActivity) getActivity()).sendGoogleAnalyticsException(e, false);
                    }
                    catch (Throwable ignore) {
                    }
                    return;
                }
            }
        }.start();
    }

    /**
     * Called from the worker thread in prepareBackground. isAdded is checked before posting and
     * again on the UI thread, because the fragment can be detached between the two.
     */
    private void setDrawableAsBackground(final Drawable drawable) {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                backgroundImage.setImageDrawable(drawable);
                Log.d(TAG, StringDecoder2.fm(""));
                // Locks the same monitor as onResume and onPause, so paused cannot change while
                // the animation is being replaced.
                synchronized (FragmentIntro.this) {
                    Log.d(TAG, StringDecoder2.fm(""));
                    if (!paused) {
                        Log.d(TAG, StringDecoder2.fm(""));
                        backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
                        if (imageViewAnimation != null) {
                            imageViewAnimation.stop();
                        }
                        // Animation runs with a MATRIX scale type. When isBackgroundAnimated
                        // returns false, CENTER_CROP is used instead.
                        if (isBackgroundAnimated()) {
                            imageViewAnimation = new ImageViewAnimation(
                                    backgroundImage,
                                    new ImageViewAnimation.Parameters(
                                            StringDecoder2.fm(""),
                                            0.1f,
                                            (float) Math.PI * 0.75f
                                    )
                            );
                        }
                        else {
                            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the stored background label from the default preferences and shows it after passing it
     * through the app's label formatter. A null or empty value leaves the text unchanged.
     */
    private void setBackgroundLabel() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String label = sp.getString(StringDecoder2.fm(""), null);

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

    protected void preloadBackgroundImage() {
        // A null server means no background prefetch is made.
        String server = getBackgroundImageServer();
        if (server == null) {
            return;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The url saved by the last successful download is read once, before the request is sent,
        // and is compared with the server's answer.
        final String currentUrl = sp.getString(StringDecoder2.fm(""), null);

        StringRequest sr = new StringRequest(
                Request.Method.GET,
                server,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, StringDecoder2.fm("") + response);
                            Gson gson = new Gson();
                            final BackgroundResponse photo = gson.fromJson(response, BackgroundResponse.class);
                            Log.d(TAG, StringDecoder2.fm("") + photo);

                            // TextUtils.equals treats two nulls as equal, so a response without a
                            // url is also skipped when nothing has been stored yet. Any parse
                            // failure or null result ends handling silently in the catch below.
                            if (TextUtils.equals(currentUrl, photo.url)) {
                                Log.d(TAG, StringDecoder2.fm(""));
                                return;
                            }
                            ImageLoader.getInstance().loadImage(
                                    photo.url,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                            Log.d(TAG, StringDecoder2.fm("") + loadedImage);

                                            // Compression and the file write run on their own
                                            // thread rather than inside the loader callback.
                                            new Thread() {
                                                public void run() {
                                                    // The lock comes from the app, so this write is
                                                    // serialised with any other code that takes the same
                                                    // lock.
                                                    synchronized(getBackgroundMutex()) {
                                                        try {
                                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                            // The quality argument of 95 is ignored for PNG,
                                                            // which is lossless.
                                                            loadedImage.compress(Bitmap.CompressFormat.PNG, 95, stream);

                                                            File f = new File(Environment.getExternalStorageDirectory() + File.separator + StringDecoder2.fm(""));
                                                            FileOutputStream fos = null;
                                                            try {
                                                                // createNewFile just returns false when the file
                                                                // already exists, and the FileOutputStream then
                                                                // overwrites its contents.
                                                                f.createNewFile();
                                                                fos = new FileOutputStream(f);
                                                                fos.write(stream.toByteArray());
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            } finally {
                                                                try {
                                                                    if (fos != null) {
                                                                        fos.close();
                                                                    }
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            Log.d(TAG, StringDecoder2.fm("") + f.getAbsolutePath());
                                                            // The url and label are written in one edit, and
                                                            // commit is synchronous, so both values change
                                                            // together before the thread ends.
                                                            sp.edit()
                                                                    .putString(StringDecoder2.fm(""), photo.url)
                                                                    .putString(StringDecoder2.fm(""), photo.label)
                                                                    .commit();
                                                        } catch (Throwable ignore) {
                                                        }
                                                    }
                                                }
                                            }.start();
                                        }
                                    }
                            );
                        }
                        catch (Throwable ignore) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, StringDecoder2.fm("") + error);
                    }
                }
        );

        // The request runs on the app's shared Volley queue, and its listeners are called when the
        // response or error arrives.
        getRequestQueue().add(sr);
    }

    /**
     * Subclasses can return false to show a static, centre-cropped background.
     */
    protected boolean isBackgroundAnimated() {
        return true;
    }
}
