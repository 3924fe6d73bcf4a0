/*
 * Groups the four ad formats, the event key that carries a format, and a listener interface that
 * declares no methods.
 */
package unnamed;

/**
 * The configuration of an ad: its format, and the listener of its events.
 */
public class AdConfig {

    public enum Format {
        INTERSTITIAL,
        BANNER,
        NATIVE,
        REWARDED;

        /** Name of the event parameter that holds the format. */
        public static final String PARAM_NAME = StringDecoder.decode(StringDecoder2.decode(""));
    }

    /** Receives the events of an ad. */
    public interface Listener {
    }
}
