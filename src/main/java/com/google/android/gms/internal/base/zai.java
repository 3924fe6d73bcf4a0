/*
 * Constant state with a copy constructor that takes zanw and mChangingConfigurations from origin
 * when it is non-null and otherwise leaves both zero; newDrawable builds a new zae from this
 * state.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

public final class zai extends Drawable.ConstantState {
    int zanw;
    int mChangingConfigurations;

    zai(zai origin) {
        if(origin != null) {
            mChangingConfigurations = origin.mChangingConfigurations;
            zanw = origin.zanw;
        }
    }

    @Override
    public final Drawable newDrawable() {
        return new zae(this);
    }

    @Override
    public final int getChangingConfigurations() {
        return mChangingConfigurations;
    }
}
