/*
 * Checks that RunOnce.run runs its action only the first time a key is seen, even when a later
 * call comes from another activity, while a new key runs again. Three calls with "tip" leave the
 * count at 1, and then "other" brings it to 2.
 */
package zenderex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunOnceTest {
    @Test
    public void runsEachKeyOnlyTheFirstTimeAcrossActivities() {
        AtomicInteger count = new AtomicInteger();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        RunOnce.run("tip", first, count::incrementAndGet);
        RunOnce.run("tip", first, count::incrementAndGet);
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        RunOnce.run("tip", second, count::incrementAndGet);
        assertEquals(1, count.get());

        RunOnce.run("other", second, count::incrementAndGet);
        assertEquals(2, count.get());
    }
}
