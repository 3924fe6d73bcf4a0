/*
 * Process-wide count of tracked events, plus the time of the last one in epoch milliseconds.
 */
package unnamed;

/**
 * Counts the activity lifecycle events that AdManager reports, and remembers when the last one happened.
 */
public class ActivityTracker {
    private static volatile long eventCount = 0;
    private static volatile long lastEventTime = 0;

    /**
     * The lock keeps concurrent increments from being lost. The getters read without it, so a
     * count and a time may come from different calls.
     */
    public static synchronized void track() {
        eventCount++;
        lastEventTime = System.currentTimeMillis();
    }

    public static long getEventCount() {
        return eventCount;
    }

    public static long getLastEventTime() {
        return lastEventTime;
    }
}
