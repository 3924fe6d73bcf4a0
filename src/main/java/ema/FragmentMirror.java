/*
 * Builds the editor screen on top of FragmentMain: a selector of effects with a toolbar of group
 * buttons under it, both added to the main_effects layout. The effects list is shared state: the
 * selector reads it live, and initEffects or showGroup replace its content before the selector is
 * refreshed. A screen argument switches to generator mode, where the list holds the model's
 * generators and the toolbar has only the cancel button. Picking an effect applies it, and when
 * the effect takes window translation or scaling, picture gestures are handed to it.
 */
package ema;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cyberen.FluidSelector;
import cyberen.Toolbar;
import cyberen.ToolbarButton;

import melnora.MirrorModel;

import unnamed.StringDecoder2;

import valdavia.DefaultEffectType;
import valdavia.EffectGroup;
import valdavia.EffectType;
import valdavia.generator.CheckerboardGL;
import valdavia.generator.CircleStreaksGL;
import valdavia.generator.CitySkyline;
import valdavia.generator.FourCornerGradientGL;
import valdavia.generator.GenHexCube;
import valdavia.generator.GenMetaballs;
import valdavia.generator.GradientFromSourceGL;
import valdavia.generator.GradientsGL;
import valdavia.generator.HorizontalGradientGL;
import valdavia.generator.LinesGL;
import valdavia.generator.MoireGL;
import valdavia.generator.RadialGradientGL;
import valdavia.generator.Rosace;
import valdavia.generator.RoundedRectangleGL;
import valdavia.generator.SineWaves;
import valdavia.generator.TeletextGL;
import valdavia.generator.TruchetGL;
import valdavia.generator.VerticalGradientGL;
import valdavia.generator.VoronoiNoiseGL;
import valdavia.groups.AlchemyForChromaGroup;
import valdavia.groups.BlackAndWhiteGroup;
import valdavia.groups.BlurGroup;
import valdavia.groups.BordersGroup;
import valdavia.groups.ColorGroup;
import valdavia.groups.ColorGroupNonGL;
import valdavia.groups.DistortForChromaGroup;
import valdavia.groups.GlitchGroup;
import valdavia.groups.LightsGroup;
import valdavia.groups.ShapesGroup;
import valdavia.groups.TextureGroup;
import valdavia.groups.VignetteGroup;

import zpfr.R;
import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;
import zpfr.ui.util.SelectorBuilder;

/**
 * The app's main screen: the editor of FragmentMain with the list of the app's built-in effects (the mirrors, the
 * concentric transform and the melt), or, when the screen manager hands the generator argument, the generators.
 * Below it, a toolbar with the effect groups (each button lists its group's effects) and the cancel of the effect.
 */
public class FragmentMirror extends FragmentMain {
    public FluidSelector effectsSelector;
    /**
     * Read live by the selector; after changing it, call effectsBuilder.updateModel so the change
     * shows.
     */
    public ArrayList<EffectType> effects = new ArrayList<EffectType>();
    public SelectorBuilder effectsBuilder;
    public Toolbar groupsToolbar;
    public ArrayList<EffectGroup> groups = new ArrayList<EffectGroup>();
    /**
     * Runs parallel to groups: one button per group, in the same order.
     */
    public ArrayList<ToolbarButton> groupButtons = new ArrayList<ToolbarButton>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the layout; model and activity, which are used below, come from
        // FragmentMain.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // Generator mode only needs the argument to be present; its value is not read.
        boolean generators = args != null && args.getString(StringDecoder2.decode("")) != null;
        // Filled before the selector is built, since the selector takes its count from this list.
        initEffects((MirrorModel) model, generators);

        effectsBuilder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public int getValueCount() {
                // Read on every call, so replacing the list content and then calling updateModel
                // changes what is shown.
                return effects.size();
            }

            @Override
            public Object get(int index) {
                return effects.get(index);
            }

            @Override
            public String getName(Object value) {
                return value.toString();
            }

            @Override
            public void modifyParameters(zpfr.model.Parameters parameters, Object value) {
            }

            @Override
            public void modifyModel(Model m, Object value, int kind) {
                // Only kind 1 applies the effect; other kinds, and values that are not effects,
                // are ignored.
                if (kind == 1 && value instanceof EffectType) applyEffect((EffectType) value);
            }

            @Override
            public String getMessageType() {
                return null;
            }

            @Override
            public boolean requiresPro(Object value) {
                // Marks the effects flagged isPro; the builder decides what that means.
                return value instanceof EffectType && ((EffectType) value).isPro;
            }

            @Override
            public void draw(Object value, Canvas canvas, float x, float y, float width, float height) {
                int index = effects.indexOf(value);
                paint.setStyle(Paint.Style.FILL);
                // A plain grey tile per slot, cycling through eight shades: index 3 gives
                // 0xff606060 and index 7 gives 0xffa0a0a0, with no carry between channels. A value
                // missing from the list (index -1) gives 0xff202020.
                paint.setColor(0xff303030 + 0x00101010 * (index % 8));
                canvas.drawRect(x, y, x + width, y + height, paint);
            }
        }).setDimensions(90f, 70f).create(activity);
        // Placed at the top of main_effects; the toolbar is added under it.
        effectsSelector = effectsBuilder.build();
        ((LinearLayout) root.findViewById(R.id.main_effects)).addView(effectsSelector,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // Must come before the addView below, which adds the toolbar created here.
        initGroups(generators);
        ((LinearLayout) root.findViewById(R.id.main_effects)).addView(groupsToolbar,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.toolbar_size)));
        return root;
    }

    /** The built-in effects of the model, or its generators. */
    protected void initEffects(MirrorModel m, boolean generators) {
        // Cleared first, so a repeated call, such as from showGroup(null), does not duplicate
        // entries.
        effects.clear();
        if (generators) {
            addEffect(R.string.effect_noise, m.noiseFilter);
            addEffect(R.string.effect_random_triangles, m.randomTriangleImage);
            addEffect(R.string.effect_spirograph, m.spirographImage);
            addGenerators(m);
        } else {
            addEffect(R.string.effect_horizontal_mirror, m.horizontalMirrorFilter);
            addEffect(R.string.effect_vertical_mirror, m.verticalMirrorFilter);
            addEffect(R.string.effect_double_mirror, m.doubleMirrorFilter);
            addEffect(R.string.effect_cutout_mirror, m.cutoutMirrorFilter);
            addEffect(R.string.effect_concentric, m.concentricTransformFilter);
            addEffect(R.string.effect_melt, m.meltFilter);
        }
    }

    protected void addEffect(int nameRes, Filter filter) {
        // Null filters are skipped, so an effect the model lacks leaves no empty slot.
        if (filter != null) effects.add(new DefaultEffectType(getString(nameRes), filter));
    }

    /** The generators of valdavia.generator. */
    protected void addGenerators(MirrorModel m) {
        // Each generator is built on the model and added after the three generator filters, in
        // this order.
        java.util.Collections.addAll(effects, new CheckerboardGL(m), new CircleStreaksGL(m), new CitySkyline(m),
                new FourCornerGradientGL(m), new GenHexCube(m), new GenMetaballs(m), new GradientFromSourceGL(m),
                new GradientsGL(m), new HorizontalGradientGL(m), new LinesGL(m), new MoireGL(m), new RadialGradientGL(m),
                new Rosace(m), new RoundedRectangleGL(m), new SineWaves(m), new TeletextGL(m), new TruchetGL(m),
                new VerticalGradientGL(m), new VoronoiNoiseGL(m));
    }

    /**
     * The toolbar under the effects: the cancel of the current effect and, with a picture, the app's own effects
     * and the release groups of valdavia.groups (the *DEV groups are second versions and stay unlisted).
     */
    protected void initGroups(boolean generators) {
        // Rebuilt from scratch; groups and groupButtons are cleared so that a second call keeps no
        // old entries.
        groupsToolbar = new Toolbar(activity);
        groups.clear();
        groupButtons.clear();
        // The cancel button always comes first, in both modes.
        groupsToolbar.add(groupsToolbar.newButton(R.drawable.close, new Runnable() {
            @Override
            public void run() {
                cancelEffect();
            }
        }));
        // Generator mode stops here, with no group buttons.
        if (generators) return;
        groupsToolbar.add(groupsToolbar.newButton(R.drawable.quasihorizontalrects, new Runnable() {
            @Override
            public void run() {
                // null lists the built-in effects again.
                showGroup(null);
            }
        }));
        // The colour group falls back to its non-GL form when settings.noRenderscript() is true.
        java.util.Collections.addAll(groups, new AlchemyForChromaGroup(model, this), new BlackAndWhiteGroup(model, this),
                new BlurGroup(model, this), new BordersGroup(model, this),
                model.getSettings().noRenderscript() ? new ColorGroupNonGL(model, this) : new ColorGroup(model, this),
                new DistortForChromaGroup(model, this), new GlitchGroup(model, this), new LightsGroup(model, this),
                new ShapesGroup(model, this), new TextureGroup(model, this), new VignetteGroup(model, this));
        // Each button captures its own final group, so a click shows that group.
        for (final EffectGroup group : groups) {
            ToolbarButton button = groupsToolbar.newButton(group.resId, new Runnable() {
                @Override
                public void run() {
                    showGroup(group);
                }
            });
            groupButtons.add(button);
            groupsToolbar.add(button);
        }
    }

    /** Lists the group's effects (null: the app's own effects). */
    public void showGroup(EffectGroup group) {
        // Always lists the picture effects, never the generators.
        if (group == null) initEffects((MirrorModel) model, false);
        else {
            effects.clear();
            // The group's array is copied into the shared list; clearing the list later leaves the
            // group's array untouched.
            java.util.Collections.addAll(effects, group.effects);
        }
        // Tells the builder that the list changed, then redraws the selector.
        effectsBuilder.updateModel();
        effectsSelector.invalidate();
    }

    /** Applies the effect; the gestures on the picture go to it when it takes them. */
    @Override
    public void applyEffect(EffectType effect) {
        super.applyEffect(effect);
        // Either kind of window field is enough; setDelegationMode returns a Runnable, which is
        // run here at once.
        if (effect.getTranslationFields(DelegationMode.Window) != null
                || effect.getScalingFields(DelegationMode.Window) != null)
            setDelegationMode(DelegationMode.Window).run();
    }

    /** The back button may leave the screen (the activity asks first). */
    public boolean allowBackPressed() {
        // Always true here.
        return true;
    }
}
