/*
 * A selector whose entries are the extra filters followed by the bookmarks, each drawn as a live
 * preview of its filter. Drawing resolves the entry to a Filter, asks the activity for a preview
 * bitmap, and blocks on a lock until BookmarkPreviewCallback delivers it. The bitmap is then
 * center-cropped into the cell. Choosing an entry sets the resolved filter itself as the target
 * argument.
 */
package zpfr.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import zenderex.TypedFunction0
import unnamed.StringDecoder2
import zpfr.filter.Bookmarks
import zpfr.filter.Filter
import zpfr.filter.NamedFilter
import zpfr.model.Model
import zpfr.ui.util.SelectorBuilder

class BookmarkSel(
    private val fragment: FragmentMain,
    private val filter: Filter,
    private val argName: String,
    private val extraFilters: TypedFunction0<*>
) : SelectorBuilder.DynamicVignetteSelector {
    internal var paint = Paint()

    override fun getName(what: Any): String {
        return what.toString()
    }

    override fun draw(o: Any, canvas: Canvas, tx: Float, ty: Float, width: Float, height: Float) {
        // A Bookmark contributes its state's result and a NamedFilter contributes its filter;
        // anything else, or a bookmark without state, draws nothing.
        var filter: Filter? = null
        if (o is Bookmarks.Bookmark && o.state != null) {
            filter = o.state.result
        } else if (o is NamedFilter) {
            filter = o.filter
        }
        if (filter == null) return
        val lock = Object()
        val bitmaps = arrayOfNulls<Bitmap>(1)
        fragment.activity.computePreviewBitmap(filter, width.toInt(), height.toInt(), BookmarkPreviewCallback(bitmaps, lock))
        // Block until the preview callback has delivered the bitmap
        synchronized(lock) {
            // The check runs under the lock, so a bitmap delivered earlier skips the wait. The
            // callback cannot notify between this check and wait, because it needs the same lock.
            if (bitmaps[0] == null) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }
        val bitmap = bitmaps[0]
        if (bitmap != null) {
            val w = bitmap.width
            val h = bitmap.height
            // Uses cover scaling: the larger ratio fills the cell and the overflow is clipped. A
            // 100 by 100 bitmap in a 200 by 100 cell gets s = 2, giving a 200 by 200 destination
            // centered on the cell with half its height cropped.
            val s = Math.max(width / w, height / h)
            // W and H are half the scaled width and height, measured out from the cell centre.
            val W = w * s / 2
            val H = h * s / 2
            val cX = tx + width / 2
            val cY = ty + height / 2
            canvas.save()
            canvas.clipRect(tx, ty, tx + width, ty + height)
            canvas.drawBitmap(bitmap, Rect(0, 0, w, h), RectF(cX - W, cY - H, cX + W, cY + H), paint)
            canvas.restore()
        }
    }

    /**
     * Bookmarks never require pro; only NamedFilters carrying the flag do.
     */
    override fun requiresPro(o: Any): Boolean {
        return o is NamedFilter && o.requiresPro
    }

    override fun modifyModel(model: Model, o: Any, priority: Int) {
        var filter: Filter? = null
        if (o is Bookmarks.Bookmark && o.state != null) {
            filter = o.state.result
        } else if (o is NamedFilter) {
            filter = o.filter
        }
        if (filter == null) return
        // The filter is set directly rather than wrapped in a Constant; priority 0 maps to
        // SELECTOR_PRIORITY_0, and others map to SELECTOR_PRIORITY_1.
        this.filter.setArgAsync(argName, filter, if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    /**
     * Evaluates the extra filter list on every call, so the count reflects that list as it is at
     * the moment of the call.
     */
    override fun getValueCount(): Int =
        fragment.model.filterBookmarks.bookmarkCount + (extraFilters.eval() as java.util.ArrayList<*>).size

    override fun get(i: Int): Any {
        val filters = extraFilters.eval() as java.util.ArrayList<*>
        return if (i < filters.size) {
            filters[i]!!
        } else {
            // Indices past the extra filters map to bookmarks in reverse order: with 1 extra
            // filter and 3 bookmarks, index 1 gives order 2 and index 3 gives order 0.
            fragment.model.filterBookmarks.getBookmarkByOrder(fragment.model.filterBookmarks.bookmarkCount - 1 - (i - filters.size))
        }
    }

    override fun getMessageType(): String {
        return StringDecoder2.decode("")
    }

    override fun modifyParameters(parameters: zpfr.model.Parameters, o: Any) {
    }
}
