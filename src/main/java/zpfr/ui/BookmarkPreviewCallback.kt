package zpfr.ui

import android.graphics.Bitmap
import zenderex.Function1
import kotlin.Unit

internal fun BookmarkPreviewCallback(bitmaps: Array<Bitmap?>, lock: Object): Function1<Unit, Unit, Bitmap?> =
    Function1<Unit, Unit, Bitmap?> { bitmap ->
        bitmaps[0] = bitmap
        synchronized(lock) { (lock as java.lang.Object).notifyAll() }
    }
