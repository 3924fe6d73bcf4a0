/*
 * Caps how many ads may be shown per day, keeping dates, counts and limits in PrefsStore under
 * keys built from fixed prefixes plus each network's toString. A new day is detected by formatting
 * the current time with a fixed pattern and time zone, then comparing it case-insensitively to the
 * stored last date. Only refreshDaily writes the new date and zeroes every network's shown and
 * click counts; the other getters that notice a new day just return 0 or reset their own value. On
 * a new day, limits are redrawn at random between 0 and the remote value. canShowAd combines these
 * checks.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Daily ad limit
 */
public class DailyLimitTracker {

    private static DailyLimitTracker instance;

    private static final String lastDateKey = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String shownCountPrefix = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String limitPrefix = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String globalLimitKey = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String clickCountPrefix = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String limitKey = StringDecoder.decode(StringDecoder2.decode(""));


    public static DailyLimitTracker getInstance() {
        if (instance == null) {
            synchronized (DailyLimitTracker.class) {
                if (instance == null) {
                    instance = new DailyLimitTracker();
                }
            }
        }
        return instance;
    }

    /**
     * On a new day, returns 0 and stores a fresh random per-network limit in [0, remote duration];
     * for example, a remote value of 5 gives a uniform draw from 0 to 5. The stored date is not
     * updated here, so this repeats on every call until refreshDaily runs.
     */
    public long getShownCount(AdType network) {
        String last = PrefsStore.getInstance().getString(lastDateKey, "");
        SimpleDateFormat todayFormat = new SimpleDateFormat(StringDecoder2.decode(""), Locale.US);
        todayFormat.setTimeZone(TimeZone.getTimeZone(StringDecoder2.decode("")));
        String today = todayFormat.format(new Date(System.currentTimeMillis()));
        if (!today.equalsIgnoreCase(last)) {
            long defaultLimit = RemoteConfig.getInstance().getDurationFor(network);
            // A remote value of 0 gives range 1 and so a limit of 0. If the value cast to int,
            // plus 1, is not positive, nextInt throws IllegalArgumentException.
            int range = (int) defaultLimit + 1;
            int jitterLimit = new Random().nextInt(range);
            PrefsStore.getInstance().putInt(limitPrefix + network.toString(), jitterLimit);
            return 0;
        }
        return PrefsStore.getInstance().getLong(shownCountPrefix + network.toString(), 0L);
    }

    /**
     * Stamps today as the last date and stores count under the bare prefix key, which refreshDaily
     * later reads as the day's total.
     */
    public void resetDate(long count) {
        SimpleDateFormat todayFormat = new SimpleDateFormat(StringDecoder2.decode(""), Locale.US);
        todayFormat.setTimeZone(TimeZone.getTimeZone(StringDecoder2.decode("")));
        String today = todayFormat.format(new Date(System.currentTimeMillis()));
        PrefsStore.getInstance().putString(lastDateKey, today);
        PrefsStore.getInstance().putLong(shownCountPrefix, count);
    }

    public void setShownCount(AdType network, long count) {
        PrefsStore.getInstance().putLong(shownCountPrefix + network.toString(), count);
    }

    /**
     * On the same date, returns the day's total. On a new date, it writes the date, zeroes shown
     * and click counts for every AdType, draws a global limit in [0, short TTL] (0 to 30 with the
     * default 30), and returns 0.
     */
    public long refreshDaily() {
        String last = PrefsStore.getInstance().getString(lastDateKey, "");
        SimpleDateFormat todayFormat = new SimpleDateFormat(StringDecoder2.decode(""), Locale.US);
        todayFormat.setTimeZone(TimeZone.getTimeZone(StringDecoder2.decode("")));
        String today = todayFormat.format(new Date(System.currentTimeMillis()));
        if (today.equalsIgnoreCase(last)) {
            return PrefsStore.getInstance().getLong(shownCountPrefix, 0L);
        } else {
            resetDate(0);
            for (AdType type : AdType.values()) {
                setShownCount(type, 0);
                setClickCount(type, 0);
            }
            long limit = RemoteConfig.getInstance().getShortTtl();
            int range = (int) limit + 1;
            int jitterLimit = new Random().nextInt(range);
            PrefsStore.getInstance().putInt(limitPrefix, jitterLimit);
            return 0;
        }
    }

    /**
     * Falls back to the remote per-network value when nothing is stored for the network.
     */
    public long getLimit(AdType network) {
        return PrefsStore.getInstance().getLong(limitPrefix + network.toString(), RemoteConfig.getInstance().getDurationFor(network));

    }

    public void setGlobalLimit(long limit) {
        PrefsStore.getInstance().putLong(globalLimitKey, limit);
    }

    public void setClickCount(AdType networkKey, long clickCount) {
        PrefsStore.getInstance().putLong(clickCountPrefix + networkKey.toString(), clickCount);
    }

    public long getGlobalLimit() {
        return PrefsStore.getInstance().getLong(limitPrefix, RemoteConfig.getInstance().getShortTtl());
    }

    public long getClickCount(AdType networkKey) {
        return PrefsStore.getInstance().getLong(clickCountPrefix + networkKey.toString(), 0L);
    }

    /**
     * The daily count is kept under globalLimitKey. On a new date it is zeroed and 0 is returned,
     * without changing the stored date.
     */
    public long getGlobalCount() {
        String last = PrefsStore.getInstance().getString(lastDateKey, "");
        SimpleDateFormat todayFormat = new SimpleDateFormat(StringDecoder2.decode(""), Locale.US);
        todayFormat.setTimeZone(TimeZone.getTimeZone(StringDecoder2.decode("")));
        String today = todayFormat.format(new Date(System.currentTimeMillis()));
        if (today.equalsIgnoreCase(last)) {
            return PrefsStore.getInstance().getLong(globalLimitKey, 0L);
        } else {
            setGlobalLimit(0);
        }
        return 0;
    }

    /**
     * Three checks run in order: the global count against twice the short TTL (60 with the default
     * 30), the daily total against the short TTL, and each network's count against its limit.
     * Exceeding either of the first two returns false. refreshDaily runs only after the first
     * check passes, so the day rollover happens there. The loop calls getShownCount for every
     * AdType, which redraws limits on a new day. The result is true when isLimitReached holds,
     * otherwise whether any network still had room.
     */
    public boolean canShowAd() {
        long currentCount = getGlobalCount();
        long limit = 2*RemoteConfig.getInstance().getShortTtl();
        if (currentCount > limit) return false;
        currentCount = refreshDaily();
        limit = RemoteConfig.getInstance().getShortTtl();
        if (currentCount > limit) return false;
        boolean hasRemaining = false;
        for (AdType key : AdType.values()) {
            currentCount = getShownCount(key);
            limit = getLimit(key);
            boolean isValid = currentCount < limit;
            if (isValid) hasRemaining = true;
        }
        return isLimitReached() ? true : hasRemaining;
    }

    public void setLimitForKey(long limit) {
        PrefsStore.getInstance().putLong(shownCountPrefix + limitKey, limit);
    }

    /**
     * True while the count stored for limitKey is below its stored or remote total.
     */
    public boolean isLimitReached() {
        return getLimitCount() < getLimitTotal();
    }

    /**
     * Same new-day pattern as getShownCount, applied to limitKey: redraws that key's limit in [0,
     * remote value] and returns 0.
     */
    public long getLimitCount() {
        String last = PrefsStore.getInstance().getString(lastDateKey, "");
        SimpleDateFormat todayFormat = new SimpleDateFormat(StringDecoder2.decode(""), Locale.US);
        todayFormat.setTimeZone(TimeZone.getTimeZone(StringDecoder2.decode("")));
        String today = todayFormat.format(new Date(System.currentTimeMillis()));
        if (!today.equalsIgnoreCase(last)) {
            long limit = RemoteConfig.getInstance().getDurationForKey(limitKey);
            int range = (int) limit + 1;
            int jitterLimit = new Random().nextInt(range);
            PrefsStore.getInstance().putInt(limitPrefix + limitKey, jitterLimit);
            return 0;
        }
        return PrefsStore.getInstance().getLong(shownCountPrefix + limitKey, 0L);
    }

    public long getLimitTotal() {
        return PrefsStore.getInstance().getLong(limitPrefix + limitKey, RemoteConfig.getInstance().getDurationForKey(limitKey));
    }
}
