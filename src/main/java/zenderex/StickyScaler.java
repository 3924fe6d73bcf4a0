package zenderex;

import java.util.ArrayList;

import unnamed.StringDecoder2;

// Represents a zoom in/out mechanism with special 'step' scales
// When crossing a step, there's more resistance to continuing to scale shown
// Both zooming in and out have steps, but they are independent
// Zooming in dragging by factor x and out by factor 1/x will NOT neutralise each other

// If 'stickiness' is below 1, there's no special steps

public class StickyScaler {
    public static final String TAG = StickyScaler.class.toString();

    protected float currentScale     = 1;
    protected float minScale         = 1;
    protected float maxScale         = 100;
    protected float stepScale        = 0;
    protected float stickiness       = 1.5f;

    protected ArrayList<Float> scaleSteps = new ArrayList<Float>();

    public StickyScaler() {
    }

    public StickyScaler(float min, float max) {
        this.minScale = min;
        this.maxScale = max;
    }

    public void setScale(float newScale) {
        currentScale = newScale;
    }

    public float getScale() {
        return currentScale;
    }

    public void setMinScale(float ms) {
        minScale = ms;
        if(currentScale < minScale) currentScale = minScale;
    }

    public void setMaxScale(float ms) {
        maxScale = ms;
        if(currentScale > maxScale) currentScale = maxScale;
    }

    public void clearScaleSteps() {
        scaleSteps.clear();
    }

    public void addScaleStep(float ss) {
        scaleSteps.add(ss);
    }

    public void addIntegerScaleSteps() {
        for(float ss = (float)(int) Math.ceil(minScale); ss <= (float)(int) Math.floor(maxScale); ss++)
            if(ss != minScale && ss != maxScale)
                addScaleStep(ss);
    }

    public void setStickiness(float stickyless) {
        stickiness = stickyless;
    }
    
    public void updateCurrentScale(float factor) {
        boolean steppingAny = false;
        float rawCurrentScale = currentScale * factor;

        if(Float.isNaN(stepScale)) stepScale = 0;

        else for(float ss : scaleSteps) {

            // Overriding scale to step if crossing it
            if(rawCurrentScale < ss && currentScale >= ss) {
                if(stepScale==0) stepScale = 1;
                stepScale *= factor; // accumulates the drag while held at the step
                if(stepScale < 1/stickiness) {
                    currentScale = rawCurrentScale;
                    stepScale = 0;
                }
                else {
                    currentScale = ss;
                }
                Log.d(TAG, StringDecoder2.decode("")+ss+StringDecoder2.decode("")+currentScale+StringDecoder2.decode("")+stepScale+StringDecoder2.decode("")+factor);
                steppingAny = true;
            }

            else if(rawCurrentScale > ss && currentScale <= ss) {
                if(stepScale==0) stepScale = 1;
                stepScale *= factor;
                if(stepScale > stickiness) {
                    currentScale = rawCurrentScale;
                    stepScale = 0;
                }
                else {
                    currentScale = ss;
                }
                Log.d(TAG, StringDecoder2.decode("")+ss+StringDecoder2.decode("")+currentScale+StringDecoder2.decode("")+stepScale+StringDecoder2.decode("")+factor);
                steppingAny = true;
            }
        }

        if(!steppingAny) {
            currentScale = rawCurrentScale;
        }

        currentScale = Math.max(minScale, Math.min(maxScale, currentScale));
    }
}
