/*
 * Contract for dispatch listeners: canHandle decides whether to take a call, handle produces its
 * result, and onDispatch receives a text trace.
 */
package unnamed;

/**
 * A listener of the dispatch points (ExtensionDispatcher): it may take over a call and answer its result.
 */
public interface DispatchListener {

    String getName();

    /** True if this listener takes over the call. */
    boolean canHandle(DispatchEvent event);

    /** Answers the result of a call that this listener took over. */
    Object handle(DispatchEvent event);

    /** Told of each dispatch that a listener or an extension executes. */
    void onDispatch(String trace);
}
