/*
 * Sends log messages and exceptions to Crashlytics only while a shared static flag is set. The
 * flag starts false, so nothing is sent until enable is called.
 */
package zenderex

import com.crashlytics.android.Crashlytics

class Crash {
    companion object {
        var enabled = false
        @JvmStatic fun disable() { enabled = false }
        @JvmStatic fun enable() { enabled = true }
        @JvmStatic fun log(msg: String) { if (enabled) Crashlytics.log(msg) }
        @JvmStatic fun logException(t: Throwable) { if (enabled) Crashlytics.logException(t) }
    }
}
