/*
 * Fills in what a test needs before it builds the activity or evaluates filters: the two digests
 * on Value and a system service that the sensor lookup asks for by name. supply must run before
 * anything reads Value's digests or looks up that service. It can run again in a later test, and
 * each call replaces the digests.
 */
package support;

import android.app.Application;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import zpfr.filter.Value;

/**
 * The code asks for its message digests and for the accelerometer's service under hidden names, which the string
 * helper hands back as "": no digest and no service answer to that name, and the program stops there (README,
 * "Where hidden strings stop the program"). Tests supply both in their own set-up to reach the code behind them:
 * any digest serves, since the code only uses it to key values; the service is the platform's own sensor manager.
 */
public final class HiddenStrings {
    private HiddenStrings() {
    }

    public static void supply() {
        try {
            Value.mdSHA1 = MessageDigest.getInstance("SHA-256");
            Value.mdMD5 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a digest that every Java platform must provide, so this error is not
            // reached in practice.
            throw new AssertionError(e);
        }
        // The sensor manager comes from the application itself. It is registered on the shadow of
        // the base context, so the activity's own lookup through that context finds it.
        Application application = RuntimeEnvironment.getApplication();
        Object sensors = application.getSystemService(Context.SENSOR_SERVICE);
        ((ShadowContextImpl) Shadow.extract(application.getBaseContext())).setSystemService("", sensors);
    }
}
