package valdavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.billingclient.api.BillingClient;

import cyberen.FluidSelector;
import ema.FragmentMirror;
import valdavia.border.ExternalBorderedColor;
import valdavia.generator.CheckerboardGL;
import valdavia.groups.AlchemyForChromaGroup;
import valdavia.groups.BordersGroup;
import valdavia.style.Triangulation;
import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;
import zpfr.ui.FragmentPurchaseWeb;
import zpfr.ui.Parameters;

/**
 * The effect catalogue on the main screen (issue 7), through MirrorActivity as the launcher builds it.
 * Every filter argument name is hidden (""), so an effect's settings, set after its source under the same name,
 * take the source's place: an effect on a picture ends in the evaluator's own error (ImageTransform's
 * IncorrectArgumentException, alerted by PapActivity), and a GL generator, which needs no source, ends there when its
 * shader is asked for by a hidden raw-resource name. These tests assert what does happen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectCatalogueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MirrorActivity activity;
    private FragmentMirror main;
    private Model model;

    @Before
    public void supply() {
        support.HiddenStrings.supply();
    }

    @After
    public void unpaid() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void javaEffectFromGroupIsAppliedAndEndsInTheEvaluatorsError() throws Exception {
        startWithPicture();
        Filter before = model.resultFilter.getArg("");
        Bitmap shown = model.resultBitmap;

        EffectType triangulation = pick(openGroup(AlchemyForChromaGroup.class), Triangulation.class);
        assertSame(triangulation.getFilter(), model.resultFilter.getArg(""));
        assertNotSame(before, model.resultFilter.getArg(""));
        // the count (200) took the source's place under the hidden name
        assertTrue(waitForAlert().startsWith(activity.getString(R.string.unexpected_error_text) + "200"));
        assertSame(shown, model.resultBitmap);
    }

    @Test
    public void secondFamilyShowsItsParametersAndGesturesAndCancelRestoresTheFilterBefore() throws Exception {
        startWithPicture();
        Filter before = model.resultFilter.getArg("");
        pick(openGroup(AlchemyForChromaGroup.class), Triangulation.class);

        EffectType border = pick(openGroup(BordersGroup.class), ExternalBorderedColor.class);
        assertSame(border.getFilter(), model.resultFilter.getArg(""));
        View thickness = main.functionalViewGroups.get(Parameters.Utils.getTHICKNESS()).getActivationButton();
        assertEquals(View.VISIBLE, thickness.getVisibility());
        assertEquals(FragmentMain.DelegationMode.Window, main.delegationMode);

        ((ViewGroup) main.groupsToolbar.getScrollView().getChildAt(0)).getChildAt(0).performClick(); // cancel
        settle(300);
        assertSame(before, model.resultFilter.getArg(""));
        assertEquals(View.GONE, thickness.getVisibility());
        assertNull(main.delegationMode);
    }

    @Test
    public void glGeneratorEndsInTheEvaluatorsError() throws Exception {
        startGenerators();
        EffectType checkerboard = pick(main.effects.toArray(new EffectType[0]), CheckerboardGL.class);
        assertSame(checkerboard.getFilter(), model.resultFilter.getArg(""));
        assertEquals(activity.getString(R.string.unexpected_error_text) + "zpfr.filter.EvalException", waitForAlert());
    }

    @Test
    public void generatorStartListsGeneratorsAndOneRenders() throws Exception {
        startGenerators();
        assertEquals(22, main.effects.size());
        assertTrue(main.groupButtons.isEmpty());
        tap(main.effects.get(0)); // the model's noise
        Bitmap result = waitForResult();
        assertNotNull(result);
        assertTrue(result.getPixel(0, 0) != result.getPixel(result.getWidth() / 2, result.getHeight() / 2)
                || result.getPixel(1, 0) != result.getPixel(0, 1));
    }

    @Test
    public void proEffectIsRefusedWhileUnpaidAndAppliedOncePaid() throws Exception {
        startWithPicture();
        Filter before = model.resultFilter.getArg("");
        EffectType[] alchemy = openGroup(AlchemyForChromaGroup.class);
        EffectType pro = null;
        for (EffectType e : alchemy) if (e.isPro) pro = e;
        assertNotNull(pro);

        tap(pro);
        assertSame(before, model.resultFilter.getArg(""));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ce) instanceof FragmentPurchaseWeb);

        BillingClient.addTestPurchase(activity.getApp().getSkuPro());
        settle(200);
        tap(pro);
        assertSame(pro.getFilter(), model.resultFilter.getArg(""));
    }

    // ---- the program as the launcher runs it ----

    private void startWithPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++) picture.setPixel(x, y, 0xff000000 | (x * 4 << 16) | (y * 5 << 8) | 0x40);
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        settle(500);
        activity.findViewById(app.R.id.big_load_image_button).performClick();
        settle(500);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(500);
        main = (FragmentMirror) activity.getFragmentManager().findFragmentById(R.id.container);
        model = activity.getModel();
        assertNotNull(waitForResult());
    }

    private void startGenerators() throws Exception {
        activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        settle(500);
        activity.findViewById(app.R.id.big_generator_button).performClick();
        settle(800);
        main = (FragmentMirror) activity.getFragmentManager().findFragmentById(R.id.container);
        model = activity.getModel();
    }

    /** Presses the group's button on the groups toolbar; answers the effects then listed. */
    private EffectType[] openGroup(Class<? extends EffectGroup> type) throws Exception {
        for (int i = 0; i < main.groups.size(); i++) {
            if (type.isInstance(main.groups.get(i))) {
                main.groupButtons.get(i).performClick();
                settle(100);
                EffectType[] listed = main.effects.toArray(new EffectType[0]);
                assertTrue(Arrays.equals(main.groups.get(i).effects, listed));
                return listed;
            }
        }
        throw new AssertionError("no group " + type);
    }

    /** Taps the listed effect of that class on the effects selector. */
    private EffectType pick(EffectType[] listed, Class<?> type) throws Exception {
        for (EffectType e : listed) {
            if (type.isInstance(e)) {
                tap(e);
                return e;
            }
        }
        throw new AssertionError("not listed: " + type);
    }

    private void tap(EffectType effect) throws Exception {
        ShadowAlertDialog.reset();
        FluidSelector selector = main.effectsSelector;
        FluidSelector.ObjectSetModel<?> set = (FluidSelector.ObjectSetModel<?>) selector.getModel();
        int index = Arrays.asList(set.objects).indexOf(effect);
        assertTrue(index >= 0);
        float x = index * set.itemWidth + set.itemWidth / 2 - set.scroll;
        long t = SystemClock.uptimeMillis();
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        settle(300);
    }

    private String waitForAlert() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) settle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private Bitmap waitForResult() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (model.resultBitmap == null && System.currentTimeMillis() < end) settle(50);
        return model.resultBitmap;
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
