/*
 * Implements zal by returning a fixed pool of two threads built with the given factory, whatever
 * the width and queue-size arguments are.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class zao implements zal {
    zao() {
    }

    @Override
    public final ExecutorService zaa(int bitmapWidth, ThreadFactory threadFactory, int queueSize) {
        return Executors.newFixedThreadPool(2, threadFactory);
    }
}
