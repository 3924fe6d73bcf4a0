/*
 * A callback that stores a delivered preview bitmap in slot 0 and then wakes every thread waiting
 * on the lock, which is how BookmarkSel.draw is released.
 */
package zpfr.ui

import android.graphics.Bitmap
import zenderex.Function1
import kotlin.Unit

internal fun BookmarkPreviewCallback(bitmaps: Array<Bitmap?>, lock: Object): Function1 =
    Function1 { bitmap ->
        bitmaps[0] = bitmap as Bitmap?
        synchronized(lock) { (lock as java.lang.Object).notifyAll() }
    }
