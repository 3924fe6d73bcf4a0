/*
 * Keeps the bookmark selector in step with bookmark messages. One decoded message type rebuilds
 * the selector's model, and another evicts a single bookmark's cached vignette so that it is
 * painted again.
 */
package zpfr.ui

import cyberen.FluidSelector
import zpfr.filter.Bookmarks
import zpfr.model.Message
import zpfr.ui.util.SelectorBuilder
import java.util.Observable
import java.util.Observer
import unnamed.StringDecoder2

class BookmarkObserver(private val fragment: FragmentMain,
                               private val bookmarksSelectorBuilder: SelectorBuilder) : Observer {

    override fun update(observable: Observable?, o: Any?) {
        // Drops messages that arrive after the fragment is detached.
        if (fragment.isDetached) return
        // Any notification argument that is not a Message throws ClassCastException here.
        val message = o as Message
        val firstType = StringDecoder2.decode("")
        // A type counts as matched only when match returns the identical decoded instance.
        if (StringDecoder2.match(message.type, firstType) === firstType) {
            bookmarksSelectorBuilder.updateModel()
        } else {
            val secondType = StringDecoder2.decode("")
            // The eviction path needs exactly one argument, the affected Bookmark; any other
            // argument count is ignored.
            if (StringDecoder2.match(message.type, secondType) === secondType && message.args.size == 1) {
                val bookmark = message.args[0] as Bookmarks.Bookmark
                val model = fragment.bookmarksSelector.getModel() as FluidSelector.ObjectSetModel<Bookmarks.Bookmark>
                (model.objectPainter as FluidSelector.NamedObjectPainter<Bookmarks.Bookmark>).clearFromCache(
                    bookmark)
            }
        }
    }

}
