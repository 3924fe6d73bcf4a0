/*
 * Opens effect groups and taps effects on a live main screen, then checks the filter the model
 * holds and the alert that follows. Each test instance builds its own host from field
 * initialisers, and the test starts it either with a loaded picture or through the intro's
 * generator button. openGroup presses a group's button and pick taps an effect by its position on
 * the effects selector. waitForAlert and waitForResult wait up to 10 s. Test purchases are cleared
 * after every test so that a paid state does not carry over.
 */
package valdavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.billingclient.api.BillingClient;

import cyberen.FluidSelector;
import ema.FragmentMirror;
import support.MirrorHost;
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
 * The effect catalogue on the main screen, through MirrorActivity as the launcher builds it.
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

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity. activity must
     * be declared after host, since it is read from it.
     */
    private final MirrorHost host = new MirrorHost();
    private final MirrorActivity activity = host.activity;
    private FragmentMirror main;
    private Model model;

    /**
     * The purchase list is static on BillingClient, so without this the purchase made in the pro
     * test would make later tests paid.
     */
    @After
    public void unpaid() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void javaEffectFromGroupIsAppliedAndEndsInTheEvaluatorsError() throws Exception {
        startWithPicture();
        // The effect slot before any pick, compared by reference below.
        Filter before = model.resultFilter.getArg("");
        Bitmap shown = model.resultBitmap;

        EffectType triangulation = pick(openGroup(AlchemyForChromaGroup.class), Triangulation.class);
        assertSame(triangulation.getFilter(), model.resultFilter.getArg(""));
        assertNotSame(before, model.resultFilter.getArg(""));
        // the count (200) took the source's place under the hidden name
        assertTrue(waitForAlert().startsWith(activity.getString(R.string.unexpected_error_text) + "200"));
        // The failed evaluation produced no new bitmap, so the model still holds the same object.
        assertSame(shown, model.resultBitmap);
    }

    @Test
    public void secondFamilyShowsItsParametersAndGesturesAndCancelRestoresTheFilterBefore() throws Exception {
        startWithPicture();
        // Read before either effect is picked. The cancel below must bring back this filter, not
        // the Triangulation picked in between.
        Filter before = model.resultFilter.getArg("");
        pick(openGroup(AlchemyForChromaGroup.class), Triangulation.class);

        EffectType border = pick(openGroup(BordersGroup.class), ExternalBorderedColor.class);
        assertSame(border.getFilter(), model.resultFilter.getArg(""));
        View thickness = main.functionalViewGroups.get(Parameters.Utils.getTHICKNESS()).getActivationButton();
        assertEquals(View.VISIBLE, thickness.getVisibility());
        // The border effect also turns on the screen's window gesture mode, which the cancel
        // clears.
        assertEquals(FragmentMain.DelegationMode.Window, main.delegationMode);

        ((ViewGroup) main.groupsToolbar.getScrollView().getChildAt(0)).getChildAt(0).performClick(); // cancel
        host.idle(300);
        assertSame(before, model.resultFilter.getArg(""));
        assertEquals(View.GONE, thickness.getVisibility());
        assertNull(main.delegationMode);
    }

    @Test
    public void glGeneratorEndsInTheEvaluatorsError() throws Exception {
        startGenerators();
        // The generator start shows no groups, so generators are picked straight from the listed
        // effects.
        EffectType checkerboard = pick(main.effects.toArray(new EffectType[0]), CheckerboardGL.class);
        assertSame(checkerboard.getFilter(), model.resultFilter.getArg(""));
        // The whole message is compared: the error prefix followed by only the exception's class
        // name.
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
        // The test passes if the corner differs from the centre or two neighbouring pixels differ,
        // so only a flat, single-colour result fails.
        assertTrue(result.getPixel(0, 0) != result.getPixel(result.getWidth() / 2, result.getHeight() / 2)
                || result.getPixel(1, 0) != result.getPixel(0, 1));
    }

    @Test
    public void proEffectIsRefusedWhileUnpaidAndAppliedOncePaid() throws Exception {
        startWithPicture();
        Filter before = model.resultFilter.getArg("");
        EffectType[] alchemy = openGroup(AlchemyForChromaGroup.class);
        EffectType pro = null;
        // If several effects are pro, the last one listed is kept.
        for (EffectType e : alchemy) if (e.isPro) pro = e;
        assertNotNull(pro);

        tap(pro);
        // The refusal leaves the slot at its earlier filter and opens the purchase screen over the
        // main one.
        assertSame(before, model.resultFilter.getArg(""));
        assertTrue(host.overlay() instanceof FragmentPurchaseWeb);

        // The purchase uses the app's own pro SKU. The idle gives the main looper and the workers
        // time before the tap is tried again.
        BillingClient.addTestPurchase(activity.getApp().getSkuPro());
        host.idle(200);
        tap(pro);
        assertSame(pro.getFilter(), model.resultFilter.getArg(""));
    }

    // ---- the program as the launcher runs it ----

    private void startWithPicture() throws Exception {
        host.loadPicture(folder.getRoot());
        main = host.main();
        model = activity.getModel();
        // Waits for the first result, so later comparisons start from a picture that has already
        // been evaluated.
        assertNotNull(waitForResult());
    }

    private void startGenerators() throws Exception {
        // Lets the intro finish before its generator button is pressed.
        host.idle(500);
        activity.findViewById(app.R.id.big_generator_button).performClick();
        host.idle(800);
        main = host.main();
        model = activity.getModel();
    }

    /** Presses the group's button on the groups toolbar; answers the effects then listed. */
    private EffectType[] openGroup(Class<? extends EffectGroup> type) throws Exception {
        // groups and groupButtons run in parallel: the button at index i opens groups.get(i).
        for (int i = 0; i < main.groups.size(); i++) {
            if (type.isInstance(main.groups.get(i))) {
                main.groupButtons.get(i).performClick();
                host.idle(100);
                EffectType[] listed = main.effects.toArray(new EffectType[0]);
                // The selector must now list exactly that group's effects, in the same order.
                assertTrue(Arrays.equals(main.groups.get(i).effects, listed));
                return listed;
            }
        }
        throw new AssertionError("no group " + type);
    }

    /** Taps the listed effect of that class on the effects selector. */
    private EffectType pick(EffectType[] listed, Class<?> type) throws Exception {
        // The first listed effect of the class is tapped and returned.
        for (EffectType e : listed) {
            if (type.isInstance(e)) {
                tap(e);
                return e;
            }
        }
        throw new AssertionError("not listed: " + type);
    }

    private void tap(EffectType effect) throws Exception {
        // Cleared so that waitForAlert sees only an alert raised after this tap.
        ShadowAlertDialog.reset();
        // The index is found by equals among the selector's objects. A value of -1 means the
        // effect is not on the selector and fails the assert that follows.
        int index = Arrays.asList(((FluidSelector.ObjectSetModel<?>) main.effectsSelector.getModel()).objects)
                .indexOf(effect);
        assertTrue(index >= 0);
        MirrorHost.tap(main.effectsSelector, index);
        host.idle(300);
    }

    private String waitForAlert() throws Exception {
        // The result is ignored here; if no alert appears within 10 s, assertNotNull fails
        // instead.
        host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private Bitmap waitForResult() throws Exception {
        // Returns null if no result appears within 10 s; callers assert on it.
        host.settleUntil(() -> model.resultBitmap != null, 10000);
        return model.resultBitmap;
    }
}
