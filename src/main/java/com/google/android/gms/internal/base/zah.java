/*
 * Constant state whose newDrawable hands back the same static zag.zanu instance each time and
 * reports no changing configurations.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

public final class zah extends Drawable.ConstantState {
    zah() {
    }

    @Override
    public final Drawable newDrawable() {
        return zag.zanu;
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }
}
