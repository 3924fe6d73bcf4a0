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

import melnora.MirrorModel;

import unnamed.StringDecoder2;

import valdavia.DefaultEffectType;
import valdavia.EffectType;

import zpfr.R;
import zpfr.filter.Filter;
import zpfr.model.Model;
import zpfr.ui.FragmentMain;
import zpfr.ui.util.SelectorBuilder;

/**
 * The app's main screen: the editor of FragmentMain with the list of the app's built-in effects (the mirrors, the
 * concentric transform and the melt), or, when the screen manager hands the generator argument, the generators.
 */
public class FragmentMirror extends FragmentMain {
    public FluidSelector effectsSelector;
    public ArrayList<EffectType> effects = new ArrayList<EffectType>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        boolean generators = args != null && args.getString(StringDecoder2.decode("")) != null;
        initEffects((MirrorModel) model, generators);

        effectsSelector = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public int getValueCount() {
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
                if (kind == 1 && value instanceof EffectType) applyEffect((EffectType) value);
            }

            @Override
            public String getMessageType() {
                return null;
            }

            @Override
            public boolean requiresPro(Object value) {
                return value instanceof EffectType && ((EffectType) value).isPro;
            }

            @Override
            public void draw(Object value, Canvas canvas, float x, float y, float width, float height) {
                int index = effects.indexOf(value);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff303030 + 0x00101010 * (index % 8));
                canvas.drawRect(x, y, x + width, y + height, paint);
            }
        }).setDimensions(90f, 70f).create(activity).build();
        ((LinearLayout) root.findViewById(R.id.main_effects)).addView(effectsSelector,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The built-in effects of the model, or its generators. */
    protected void initEffects(MirrorModel m, boolean generators) {
        effects.clear();
        if (generators) {
            addEffect(R.string.effect_noise, m.noiseFilter);
            addEffect(R.string.effect_random_triangles, m.randomTriangleImage);
            addEffect(R.string.effect_spirograph, m.spirographImage);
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
        if (filter != null) effects.add(new DefaultEffectType(getString(nameRes), filter));
    }

    /** The back button may leave the screen (the activity asks first). */
    public boolean allowBackPressed() {
        return true;
    }
}
