/*
 * Mutable state of one falling flake, built through Builder and then changed by its owner frame by
 * frame. The constructor copies the builder's values and calls reset, which places the first drift
 * start relative to the starting y. Drift is a flag plus a factor: updateDrift raises the factor
 * on each call, and reset clears both and picks a new start. Angle and bitmap are not set by the
 * builder, so they begin as 0 and null.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One flake of the SnowfallView: its place, speed, look, and the sideways drift that starts past a height.
 */
public class Snowflake {
    /**
     * Cap and per-call growth of driftFactor. Starting from 1, the factor passes 2 after 70
     * updates (1.01^70 ≈ 2.007) and then stays at 2.
     */
    private static final float MAX_DRIFT_FACTOR = 2f;
    private static final float DRIFT_GROWTH = 1.01f;

    private float x;
    private float y;
    private float speed;
    private int alpha;
    private float scale;
    private float size;
    private boolean flipped;
    private int angle;
    private Bitmap bitmap;
    private boolean drifting = false;
    private float driftFactor = 1f;
    /**
     * The y at which drift is meant to begin; every reset computes it again.
     */
    private float driftStartY;

    private Snowflake(Builder builder) {
        x = builder.x;
        y = builder.y;
        speed = builder.speed;
        alpha = builder.alpha;
        scale = builder.scale;
        size = builder.size;
        flipped = builder.flipped;
        // Called last, so driftStartY is measured from the y just copied from the builder.
        reset();
    }

    /** Stops the drift; the drift starts again a random distance above the current height. */
    public void reset() {
        drifting = false;
        driftFactor = 1f;
        // The start lies 2 to 10 flake sizes further along y. For y = 100 and size 8 it falls
        // between 116 and 180; with size 0 it equals y.
        driftStartY = y + size * RandomUtils.randomFloat(2f, 10f);
    }

    /** Past the drift start, the flake drifts more and more, up to a limit. */
    public void updateDrift() {
        // Every call sets drifting, so the first call starts the drift; the factor then grows by
        // 1% per call.
        drifting = true;
        driftFactor = Math.min(driftFactor * DRIFT_GROWTH, MAX_DRIFT_FACTOR);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getSize() {
        return size;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isDrifting() {
        return drifting;
    }

    public void setDrifting(boolean drifting) {
        this.drifting = drifting;
    }

    public float getDriftFactor() {
        return driftFactor;
    }

    public float getDriftStartY() {
        return driftStartY;
    }

    public static class Builder {
        private float x;
        private float y;
        private float speed;
        private int alpha;
        /**
         * Scale defaults to 1. Every other builder field defaults to 0 or false, so a flake built
         * without alpha or speed is invisible and does not move.
         */
        private float scale = 1f;
        private float size;
        private boolean flipped;

        public Builder x(float x) {
            this.x = x;
            return this;
        }

        public Builder y(float y) {
            this.y = y;
            return this;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder alpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder size(float size) {
            this.size = size;
            return this;
        }

        public Builder flipped(boolean flipped) {
            this.flipped = flipped;
            return this;
        }

        /**
         * Each build makes a new flake from the builder's current values, so one builder can
         * produce several flakes.
         */
        public Snowflake build() {
            return new Snowflake(this);
        }
    }
}
