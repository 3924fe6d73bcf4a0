/*
 * Base for interactive edits driven by touch and gesture events; every method has an empty body,
 * so a subclass overrides only the events it handles and the others are ignored.
 */
package zpfr.ui.util;

import zpfr.ui.PapActivity;

public abstract class ProgressiveInteraction {
    public void start(PapActivity activity){}
    public void stop(boolean shouldFinishRemaining){}
    public void onTranslation(float x, float y, float panX, float panY, float screenX, float screenY, float screenW, float screenH, float dScale, float dTheta, float oldPanX, float oldPanY, int oldPanW, int oldPanH) {}
    public void onScale(float panX, float panY, float screenX, float screenY, float scaleFactor) {}
    public void onClick() {}
    public void onTouchDown(float x, float y, float panX, float panY, float screenX, float screenY, int screenW, int screenH) {}
    public void onTouchUp(float x, float y, float panX, float panY, float screenX, float screenY, int screenW, int screenH) {}
}
