package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.LruCache;

public final class zak extends LruCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}
