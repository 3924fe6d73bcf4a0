/*
 * The six ad networks, together with the event key under which a network is reported.
 */
package unnamed;

/**
 * The ad networks.
 */
public enum AdType {
    FACEBOOK,
    ADMOB,
    ADCOLONY,
    VUNGLE,
    UNITY,
    MOPUB;

    /** Name of the event parameter that holds the network. */
    public static final String PARAM_NAME = StringDecoder.decode(StringDecoder2.decode(""));
}
