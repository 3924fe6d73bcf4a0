package zpfr.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import unnamed.StringDecoder2;

import zpfr.R;

public abstract class ScreenManager {
    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_TAG";
    public static final String PALETTE_FRAGMENT_TAG = "PALETTE_FRAGMENT_TAG";
    public static final String RESULTS_FRAGMENT_TAG = "RESULTS_FRAGMENT_TAG";
    public static final String TIPS_FRAGMENT_TAG = "TIPS_FRAGMENT_TAG";
    public static final String PURCHASE_FRAGMENT_TAG = "PURCHASE_FRAGMENT_TAG";
    public static final String SANDTOY_FRAGMENT_TAG = "SANDTOY_FRAGMENT_TAG";
    public static final String SETTINGS_FRAGMENT_TAG = "SETTINGS_FRAGMENT_TAG";

    protected boolean inIntro = true;

    protected PapActivity activity;

    public void setActivity(PapActivity papActivity) {
        this.activity = papActivity;
    }

    public abstract Fragment getIntro(); // Override this to return the fragment to be used when the intro is being shown

    public abstract Fragment getMain(); // Override this to return the fragment to be used when the main content is being shown

    public boolean isInIntro() { // Is the main content or the intro being shown
        return inIntro;
    }

    public void showMain() {
        activity.sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
        FragmentTransaction tx = activity.getFragmentManager().beginTransaction();
        tx.replace(R.id.container, getMain(), StringDecoder2.decode(""));
        tx.commit();
        inIntro = false;
    }

    public void showMain(String param) {
        activity.sendGoogleAnalyticsScreenView(StringDecoder2.decode(""));
        FragmentTransaction tx = activity.getFragmentManager().beginTransaction();
        Fragment main = getMain();
        Bundle args = new Bundle();
        args.putString(StringDecoder2.decode(""), param);
        main.setArguments(args);
        tx.replace(R.id.container, main, StringDecoder2.decode(""));
        tx.commit();
        inIntro = false;
    }
}
