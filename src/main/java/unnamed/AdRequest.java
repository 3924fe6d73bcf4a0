package unnamed;

/**
 * A request of an ad to a network: its callback and listener.
 */
public class AdRequest {

    /** Receives the ad that a network created. */
    public interface Callback {
    }

    /** Receives the loading events of an ad. */
    public interface Listener {
    }
}
