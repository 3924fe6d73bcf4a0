/*
 * Supplies the two fragments a ScreenManager asks for: getIntro delegates to
 * FragmentIntro.newInstance, and getMain builds a new FragmentMirror on every call.
 */
package app;

import android.app.Fragment;

import ema.FragmentIntro;
import ema.FragmentMirror;

import zpfr.ui.ScreenManager;

/**
 * The screens of the app: its own intro (with the generator start) and its main editor screen.
 */
public class MirrorScreenManager extends ScreenManager {

    @Override
    public Fragment getIntro() {
        return FragmentIntro.newInstance();
    }

    @Override
    public Fragment getMain() {
        return new FragmentMirror();
    }
}
