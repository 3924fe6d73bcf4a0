/*
 * Waits for the intro's background request to fail and checks that the failure is logged at ERROR
 * level under FragmentIntro's tag.
 */
package ema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.MirrorHost;

/**
 * The intro's background download (FragmentIntro.preloadBackgroundImage): its server is named by a hidden string,
 * so the request has no address, reaches no network and ends in the intro's own error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroBackgroundTest {
    @Rule
    public final MirrorHost host = new MirrorHost();

    @Test
    public void backgroundRequestWithoutServerEndsInTheIntrosErrorListener() throws Exception {
        // An empty server name is the precondition: with it the request has no address to reach.
        assertEquals("", host.activity.getApp().getBackgroundImageServer());
        String tag = FragmentIntro.class.toString();
        // Matches by level and by the VolleyError class name as message prefix; settleUntil
        // returns whether a match appeared within the 5000 limit.
        boolean failed = host.settleUntil(() -> ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(item -> item.type == android.util.Log.ERROR
                        && item.msg.startsWith(VolleyError.class.getName())), 5000);
        assertTrue(failed);
    }
}
