/*
 * Reads figures from the platform on every call and formats them as strings, returning an empty
 * string where a figure cannot be read.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory, storage and processor figures of the device, for the device events of AnalyticsLogger.
 */
public class DeviceInfo {
    protected final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** Available and total memory, in megabytes. */
    public String getMemoryInfo() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity service, an empty string is returned instead of failing.
        if (manager == null) return "";
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Shifting by 20 divides bytes by 1,048,576. For example, 3,221,225,472 available bytes
        // give 3072, so a result looks like 3072/7680.
        return (info.availMem >> 20) + "/" + (info.totalMem >> 20);
    }

    /** Available and total storage of the data partition, in megabytes. */
    public String getStorageInfo() {
        try {
            // Any failure of StatFs gives an empty string.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return (stat.getAvailableBytes() >> 20) + "/" + (stat.getTotalBytes() >> 20);
        } catch (Throwable t) {
            return "";
        }
    }

    /** Number of processors. */
    public String getCpuInfo() {
        // The number of processors available to the runtime, which can change while the app runs.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }
}
