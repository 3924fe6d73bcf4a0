/*
 * Photo-editing activity built on PapActivity with its own MirrorApp and MirrorScreenManager, both
 * of which receive a reference back to it. Lifecycle callbacks wire a heart button to a promo
 * launcher, tint the status bar and progress view, and show promotions to non-premium users. Menu
 * handlers swap settings, curve-test and OpenGL-test fragments into container R.id.ce on the back
 * stack. onBackPressed acts according to which tagged fragment is visible. Both saveResult
 * overrides run the superclass save and then offer Instagram-follow and rating prompts, each gated
 * on usage statistics.
 */
package com.mg.photo.creator.pro2020;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ema.FragmentMirror;
import ema.FragmentSettings;
import ema.FragmentTestCurves;
import ema.FragmentTestOpenGL;

import zenderex.AndroidUtils;
import zenderex.Log;
import zenderex.RunOnce;

import java.io.File;

import cyberen.PictureView;
import cyberen.Progress;

import view.snow.SnowfallView;

import app.MirrorApp;
import app.MirrorScreenManager;

import unnamed.AppIds;
import unnamed.AppInfo;
import unnamed.PromotionHelper;
import unnamed.StringDecoder2;

import promo.PromoLauncher;
import promo.PromotionActivity;

import zpfr.filter.History;
import zpfr.ui.FragmentPurchase;
import zpfr.ui.FragmentPurchaseWeb;
import zpfr.ui.PapActivity;

public class MirrorActivity extends PapActivity {
    /**
     * Class.toString gives "class " plus the fully qualified name, so every log tag here carries
     * that prefix.
     */
    private static final String TAG = MirrorActivity.class.toString();
    /**
     * Last bitmap decoded by openRecentPicture; it becomes null when decoding fails.
     */
    private Bitmap recentPic;
    private PictureView pictureView;

    public Object backgroundImageMutex = new Object();

    /**
     * The superclass gets fresh app and screen-manager objects, and both are handed this activity
     * in the constructor, before onCreate runs, so they hold the reference from the start.
     */
    public MirrorActivity() {
        super(new MirrorApp(), new MirrorScreenManager());

        screenManager.setActivity(this);
        app.setActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The heart opens the promo with request code 111, and onActivityResult uses that same
        // code to stop the snowfall view, so the two numbers must stay equal.
        ImageView heart = (ImageView)findViewById(AppIds.id.kc);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoLauncher.open((SnowfallView)findViewById(AppIds.id.xd), MirrorActivity.this, 111);
            }
        });

        // savedInstanceState is null on a first start and non-null when the activity is recreated.
        Log.d(TAG, StringDecoder2.decode("") + savedInstanceState);

        // the result is compared by reference with the same decoded string
        String mode = StringDecoder2.decode("");
        // Portrait is forced only when pick returns something other than that exact instance;
        // otherwise the orientation is left as it is.
        if (StringDecoder2.pick(model.settings.appMode, mode) != mode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // setStatusBarColor exists only from API 21, so older devices skip the status-bar tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.as));
        }

        // This relies on super.onCreate having set the layout; without it findViewById returns
        // null and the next line throws.
        Progress p = (Progress)findViewById(R.id.g0);
        p.setBackgroundColor(getResources().getColor(R.color.ap));
        p.setForegroundColor(getResources().getColor(R.color.aq));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Item R.id.z is consumed with no action; every other item falls through to the
        // superclass.
        if (id == R.id.z) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, StringDecoder2.decode(""));

        // onResume also follows onCreate, so non-premium users see the promotion on the first
        // start and on every return to the activity.
        if (!AppInfo.isPremium()) {
            PromotionHelper.show(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, StringDecoder2.decode(""));
    }

    /**
     * Shows the popup menu anchored to the given view, hiding entries whose apps are not installed.
     *
     * @param view anchor of the popup menu
     */
    @Override
    public void showMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);// this is the Activity instance

        MenuInflater inflater = popup.getMenuInflater();
        // Full-version users get menu d; everyone else gets menu c, the same one the options menu
        // inflates.
        if (model.settings.hasFull()) {
            inflater.inflate(R.menu.d, popup.getMenu());
        } else {
            inflater.inflate(R.menu.c, popup.getMenu());
        }

        // Items are hidden after show(); each of the four checks below hides one entry when its
        // package is not installed.
        popup.show();

        if (!AndroidUtils.isPackageInstalled(this, StringDecoder2.decode(""))) {
            popup.getMenu().findItem(R.id.a0).setVisible(false);
        }

        if (!AndroidUtils.isPackageInstalled(this, StringDecoder2.decode(""))) {
            popup.getMenu().findItem(R.id.a1).setVisible(false);
        }

        if(!AndroidUtils.isPackageInstalled(this, StringDecoder2.decode(""))) {
            popup.getMenu().findItem(R.id.a3).setVisible(false);
        }

        if(!AndroidUtils.isPackageInstalled(this, StringDecoder2.decode(""))) {
            popup.getMenu().findItem(R.id.a2).setVisible(false);
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed, so no screen change is made on a dead
     * activity.
     */
    public void showGenerators() {
        if (!isFinishing() && !isDestroyed()) {
            screenManager.showMain(StringDecoder2.decode(""));
        }
    }

    /**
     * Takes a MenuItem to match the signature Android menu onClick handlers need; the item itself
     * is ignored.
     */
    public void showSettings(MenuItem item) {
        showSettings();
    }

    @Override
    public void showSettings() {
        sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));

        // onBackPressed finds fragments by tag, so the tag given here must match the one it looks
        // up there; addToBackStack is what lets super.onBackPressed return to the previous screen.
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.replace(R.id.ce, new FragmentSettings(), StringDecoder2.decode(""));

        fm.addToBackStack(StringDecoder2.decode(""));
        fm.commit();

        sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), "");
    }

    /**
     * Same replace-and-back-stack steps as showSettings, but with the curves test fragment and no
     * analytics event.
     */
    public void showFlow() {
        sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.replace(R.id.ce, new FragmentTestCurves(), StringDecoder2.decode(""));

        fm.addToBackStack(StringDecoder2.decode(""));
        fm.commit();
    }

    public void showOpenGLTest() {
        sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.replace(R.id.ce, new FragmentTestOpenGL(), StringDecoder2.decode(""));

        fm.addToBackStack(StringDecoder2.decode(""));
        fm.commit();
    }

    public void showInstagramMirrorLabUserAccount() {
        showInstagramUserAccount(StringDecoder2.decode(""));
    }

    public void showInstagram(MenuItem item) {
        showInstagramMirrorLabUserAccount();
    }

    public void showTutorials(MenuItem item) {
        showYoutube(StringDecoder2.decode(""));
    }

    @Override
    protected void initModel() {
        super.initModel();

        // The new history, built with argument 100, replaces anything super.initModel() set and is
        // wired to the model before initResultFilterHandling runs.
        model.filterHistory = new History(100);
        model.filterHistory.addListener(model);

        initResultFilterHandling();
    }

    /**
     * Loads the most recently modified picture and shows it in the picture view.
     */
    public void openRecentPicture() {

        Log.d(TAG, StringDecoder2.decode(""));
        // A null result means no picture was found, and the method then does nothing.
        String file = AndroidUtils.getLastModifiedPicture(this, null);
        if (file != null) {
            recentPic = BitmapFactory.decodeFile(file);

            // decodeFile returns null for an unreadable file; the method then returns with the
            // picture view unchanged and recentPic null.
            if (recentPic == null) {
                return;
            }

            pictureView = (PictureView)findViewById(R.id.fu);

            pictureView.setImageBitmapAndFit(recentPic, 1F, getResources(), true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open tip absorbs the back press: it is closed and nothing else happens.
        if (tipDisplay.isTipShown()) {
            tipDisplay.closeTip();
            return;
        }

        Log.d(TAG, StringDecoder2.decode(""));

        // The checks below are separate ifs, not else-ifs, and when none of the listed fragments
        // is visible the press does nothing.
        FragmentMirror f = (FragmentMirror)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (f != null && f.isVisible() && f.allowBackPressed()) {
            // Rather than leaving at once, the mirror screen asks first. The runnable opens
            // PromotionActivity for non-premium users and then calls
            // MirrorActivity.super.onBackPressed, which bypasses this override so the prompt does
            // not appear again.
            proposeAction(getString(R.string.dj),
                    getString(R.string.di),

                    getString(R.string.dh),
                    getString(R.string.dg),

                    new Runnable() {
                        @Override
                        public void run() {

                            if (!AppInfo.isPremium()) {
                                startActivity(new Intent(MirrorActivity.this, PromotionActivity.class));
                            }

                            MirrorActivity.super.onBackPressed();
                        }
                    });

            Log.d(TAG, StringDecoder2.decode(""));
        }

        // The settings, purchase, web-purchase and test fragments each log a screen view and then
        // pop back through the default handler.
        FragmentSettings fs = (FragmentSettings)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (fs != null && fs.isVisible()) {
            sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
            super.onBackPressed();
        }

        FragmentPurchase fp = (FragmentPurchase)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (fp != null && fp.isVisible()) {
            sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
            super.onBackPressed();
        }

        FragmentPurchaseWeb fpw = (FragmentPurchaseWeb)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (fpw != null && fpw.isVisible()) {
            sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
            super.onBackPressed();
        }

        FragmentTestCurves fc = (FragmentTestCurves)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (fc != null && fc.isVisible()) {
            sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
            super.onBackPressed();
        }

        FragmentTestOpenGL fo = (FragmentTestOpenGL)getFragmentManager().findFragmentByTag(StringDecoder2.decode(""));
        if (fo != null && fo.isVisible()) {
            sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
            super.onBackPressed();
        }
    }

    /**
     * The empty body replaces the superclass behaviour, so a call here shows nothing.
     */
    @Override
    public void showChangeLog() {
    }

    /**
     * Both save paths call the superclass first and then the two prompts, each of which applies
     * its own thresholds.
     */
    @Override
    public void saveResult(ProgressDialog progressDialog, Bitmap originalBitmap, int quality, File targetFile,
                              String targetFileName, Bitmap.CompressFormat compressFormat, int saveImage) {
        super.saveResult(progressDialog, originalBitmap, quality, targetFile, targetFileName, compressFormat, saveImage);
        suggestInstagramFollow();
        suggestRatingApp();
    }

    @Override
    public void saveResult() {
        super.saveResult();
        suggestInstagramFollow();
        suggestRatingApp();
    }

    public void suggestInstagramFollow() {
        // Needs at least 10 saved images and at least 3 sessions: 12 saves in session 3 qualifies,
        // while 9 saves does not. The proposal is then wrapped in RunOnce under a decoded key.
        if (model.usageStats.imagesSaved >= 10 && model.usageStats.sessionCount >= 3) {
            RunOnce.run(StringDecoder2.decode(""), this, new Runnable() {
                @Override
                public void run() {
                    // The first runnable opens the Instagram account and logs an event; the second
                    // only logs a different event.
                    proposeAction(getString(R.string.dx), getString(R.string.dw), getString(R.string.eb),
                            getString(R.string.e8), new Runnable() {
                                @Override
                                public void run() {
                                    showInstagramMirrorLabUserAccount();
                                    sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""),
                                            StringDecoder2.decode(""));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    sendGoogleAnalyticsEvent(StringDecoder2.decode(""),
                                            StringDecoder2.decode(""),
                                            "");
                                }
                            });
                }
            });
        }
    }

    public void suggestRatingApp() {
        Log.d(TAG, StringDecoder2.decode("") +
                model.usageStats.filtersRunCount);

        // All three conditions must hold: at least 3 sessions, at least 30000 more filter runs
        // than at the last proposal, and saves plus shares of at least 25. If the last proposal
        // came at 5000 runs, 35000 are needed now; 20 saves plus 5 shares equals 25 and passes.
        if (model.usageStats.sessionCount >= 3 &&
                model.usageStats.filtersRunCount >=
                        model.usageStats.filterRunCountForLastRatingProposal + 30000 &&
                model.usageStats.imagesSaved + model.usageStats.imagesShared >= 25) {
            model.usageStats.proposeRating(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 111 matches the one given to PromoLauncher.open in onCreate; the snowfall view is
        // stopped before normal result handling continues.
        if (requestCode == 111) {
            SnowfallView sv = (SnowfallView)findViewById(AppIds.id.xd);
            sv.stop();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
