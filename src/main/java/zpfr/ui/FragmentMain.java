/*
 * Builds the editor screen and ties it to the Model. The picture view shows model.resultBitmap and
 * redraws on each RESULT message; its gestures go either to the picture itself or, once a
 * delegation mode is set, to the current EffectType. The main toolbar drives undo, redo,
 * bookmarks, save and video. Parameter groups are only declared at creation and become views when
 * applyEffect first asks for them by name through getFunctionalViewGroup. applyEffect is ended by
 * acceptEffect or cancelEffect, and the state taken before the first effect is what cancelEffect
 * restores. Static helpers bind selectors and colour buttons to filter arguments and draw bookmark
 * vignettes.
 */
package zpfr.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import cyberen.FluidSelector;
import cyberen.ObjectLayerView2;
import cyberen.PictureView;
import cyberen.SelectableColor;
import cyberen.ToggleAction;
import cyberen.Toolbar;
import cyberen.ToolbarButton;
import cyberen.ToolbarToggleButton;
import cyberen.ToolbarToggleColorButton;
import cyberen.ViewManager;

import valdavia.EffectType;

import zenderex.Function1;
import zenderex.Pair;
import zenderex.Triplet;
import zenderex.TypedFunction0;
import zenderex.TypedThunk1;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.filter.Bookmarks;
import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.filter.FilterListener;
import zpfr.filter.FilterRef;
import zpfr.filter.FilterState;
import zpfr.filter.NamedFilter;
import zpfr.model.Message;
import zpfr.model.Model;
import zpfr.ui.util.ColorPickListener;
import zpfr.ui.util.FunctionalViewGroup;
import zpfr.ui.util.SelectorBuilder;

/**
 * The main editor screen: the picture (result of the model), the gestures over it that the current effect takes
 * (delegation modes), the toolbar with undo / redo / bookmarks / save / video, and the parameter buttons and selectors of
 * the current effect. The parameter groups are declared here and built when an effect first shows them.
 */
public class FragmentMain extends Fragment {
    public static final String TAG = FragmentMain.class.toString();

    /** Markers of the changes made through the selectors: while the value changes, and when it is set. */
    public static final HashMap<String, Object> SELECTOR_PRIORITY_0 = Filter.PRIORITY_0;
    public static final HashMap<String, Object> SELECTOR_PRIORITY_1 = Filter.PRIORITY_1;

    /** What the gestures on the picture change. */
    public enum DelegationMode {
        /**
         * The toggle buttons fall back to Window, not null, when turned off, so gestures stay with
         * the effect; only cancelDelegationMode gives them back to the picture.
         */
        Window,
        ScaleAndPanShape,
        ModelRotation,
        Offset,
        ScaleAndPanRed,
        ScaleAndPanGreen,
        ScaleAndPanBlue,
        ColorPick,
        ScaleAndPanLocus1,
        ScaleAndPanLocus2,
        ScaleAndPanLocus3,
        ScaleAndPanLocus4,
        ScaleAndPanLocus5,
        ScaleAndPanLocus6
    }

    public PapActivity activity;
    public Model model;
    public ViewManager viewManager;
    public ObjectLayerView2 objectLayerView2;
    public FlickablePictureView pictureView;
    public OverlayView overlayView;
    /** The main toolbar (undo, redo, bookmarks, save) and the toolbar of the parameters of the current effect. */
    public Toolbar toolbar;
    public Toolbar parametersToolbar;
    /** Where the selectors show. */
    public LinearLayout selectorsContainer;
    public FluidSelector bookmarksSelector;

    /**
     * Names found here are skipped by declareFloat and declareAngle, and getFunctionalViewGroup
     * builds groups from these factories.
     */
    public HashMap<String, TypedFunction0<Pair<View, View>>> declaredViewGroups = new HashMap<String, TypedFunction0<Pair<View, View>>>();
    /**
     * Groups already built, by name; showParameterButtons walks all of them.
     */
    public HashMap<String, FunctionalViewGroup> functionalViewGroups = new HashMap<String, FunctionalViewGroup>();
    /**
     * Replaced in onCreateView by the ViewManager's own map, so the two share one map.
     */
    public HashMap<View, String> viewNames = new HashMap<View, String>();
    public ArrayList<View> filterParameterButtons2 = new ArrayList<View>();

    /**
     * With null, the picture pans and zooms itself. With ColorPick, touches go to the colour
     * listener; any other mode sends translations and pinches to the current effect.
     */
    public DelegationMode delegationMode = null;
    public DelegationMode locusDelegationMode = DelegationMode.ScaleAndPanLocus1;

    /** The filter of the current effect, as the declared parameter selectors reach it. */
    public FilterRef effectRef = new FilterRef();
    /**
     * Cleared by applyEffect before the effect applies and set by setIntensityRef's action, so an
     * effect that picks its own intensity target keeps it.
     */
    protected boolean intensityRefSet = false;

    protected EffectType currentEffect;
    /**
     * Taken only when no effect was active, so switching effects still leads cancelEffect back to
     * the state before the first one.
     */
    protected FilterState stateBeforeEffect;
    protected ColorPickListener colorPickListener;
    protected Observer modelObserver;
    /**
     * False until the first result is shown and again after each SOURCE message, so a new picture
     * is fitted while recomputes keep the zoom.
     */
    protected boolean pictureFitted = false;

    public PapActivity getPapActivity() {
        return activity;
    }

    public EffectType getCurrentEffect() {
        return currentEffect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be a PapActivity, or this cast throws.
        activity = (PapActivity) getActivity();
        model = activity.getModel();
        View root = inflater.inflate(R.layout.fragment_main, container, false);

        pictureView = (FlickablePictureView) root.findViewById(R.id.main_picture);
        objectLayerView2 = (ObjectLayerView2) root.findViewById(R.id.main_object_layer);
        overlayView = (OverlayView) root.findViewById(R.id.main_overlay);
        selectorsContainer = (LinearLayout) root.findViewById(R.id.main_selectors);
        // a Toolbar gives itself a new id, so it goes into a place of the layout
        parametersToolbar = new Toolbar(activity);
        ((ViewGroup) root.findViewById(R.id.main_parameters_toolbar)).addView(parametersToolbar,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar = new Toolbar(activity);
        ((ViewGroup) root.findViewById(R.id.main_toolbar)).addView(toolbar,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The ViewManager has to exist before initToolbar, which registers the bookmarks selector
        // with it.
        viewManager = new ViewManager(activity);
        viewNames = viewManager.viewNames;
        toolbar.setViewManager(viewManager);
        parametersToolbar.setViewManager(viewManager);

        // Order matters: initToolbar needs viewManager, declareViewGroups needs parametersToolbar
        // and placer, and the observer is added before showCurrentResult so the RESULT message of
        // a computation started there is not missed.
        initPictureGestures();
        initToolbar();
        declareViewGroups();
        initModelObserver();
        showCurrentResult();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The model outlives the view; removing the observer stops updates from reaching a view
        // that is gone.
        if (modelObserver != null) model.deleteObserver(modelObserver);
        modelObserver = null;
        super.onDestroyView();
    }

    // ---- picture and gestures ----

    protected void initPictureGestures() {
        pictureView.addListener(new PictureView.DefaultListener() {
            @Override
            public void onTouchDown(float x, float y, float relX, float relY, float widthRelX, float widthRelY,
                                    int imageWidth, int imageHeight) {
                // A single touch acts only in ColorPick mode; other modes wait for movement.
                if (delegationMode == DelegationMode.ColorPick) pickColor(relX, relY);
            }

            @Override
            public void onTranslation(float x, float y, float relX, float relY, float widthRelX, float widthRelY,
                                      float deltaX, float deltaY, float deltaRelX, float deltaRelY,
                                      float deltaWidthRelX, float deltaWidthRelY, int imageWidth, int imageHeight) {
                // Colour picking follows the finger; other modes pass the absolute position, the
                // pixel deltas and the width-relative deltas to the effect.
                if (delegationMode == DelegationMode.ColorPick) {
                    pickColor(relX, relY);
                } else if (delegationMode != null && currentEffect != null) {
                    currentEffect.applyDelegation(delegationMode, model, x, y, deltaX, deltaY,
                            deltaWidthRelX, deltaWidthRelY);
                }
            }

            @Override
            public void onScale(float x, float y, float scale, float scaleX, float scaleY) {
                // Pinches in ColorPick mode, or with no effect, are ignored.
                if (delegationMode != null && delegationMode != DelegationMode.ColorPick && currentEffect != null) {
                    applyScaling(delegationMode, scale);
                }
            }

            @Override
            public void onMatrixChange(Matrix matrix) {
                // Keeps the object layer aligned with the picture whenever it pans or zooms;
                // nothing is sent before a bitmap is shown.
                Bitmap bitmap = pictureView.getBitmap();
                if (bitmap != null)
                    objectLayerView2.setPictureTransform(matrix, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    /** Scales the fields that the current effect names for the mode by the gesture's scale. */
    protected void applyScaling(DelegationMode mode, float scale) {
        // The effect names the fields for each mode; no fields means the pinch changes nothing.
        String[] fields = currentEffect.getScalingFields(mode);
        if (fields == null) return;
        float factor = currentEffect.getScaling(mode, scale);
        // A factor of 0 would zero every field, so it is skipped. Example: a radius of 0.2 and a
        // factor of 1.1 become 0.22.
        if (factor == 0) return;
        for (Filter filter : currentEffect.getDelegationFilters(mode)) {
            if (filter == null) continue;
            for (String field : fields) {
                Float value = filter.getArgAsFloat(field);
                // Set asynchronously with the step marker, so a change that reaches Model.onChange
                // is shown but not pushed into the history; fields that are not floats are left
                // alone.
                if (value != null) filter.setArgAsync(field, new Constant(value * factor), SELECTOR_PRIORITY_0);
            }
        }
    }

    /** Hands the colour of the shown picture at (relX, relY) to the colour-pick listener. */
    protected void pickColor(float relX, float relY) {
        Bitmap bitmap = pictureView.getBitmap();
        if (bitmap == null || colorPickListener == null) return;
        // relX and relY are used as pixel positions in the shown bitmap and rounded. Example: on a
        // bitmap 100 wide, relX 99.6 rounds to 100 and is dropped as outside.
        int px = Math.round(relX), py = Math.round(relY);
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) return;
        colorPickListener.onColorPick(bitmap.getPixel(px, py));
    }

    public void setColorPickListener(ColorPickListener listener) {
        this.colorPickListener = listener;
    }

    /** The action that makes the gestures on the picture change what the mode names. */
    public Runnable setDelegationMode(final DelegationMode mode) {
        // Nothing changes until the Runnable runs, so it can be handed to a button as its action.
        return new Runnable() {
            @Override
            public void run() {
                delegationMode = mode;
                // Any non-null mode makes the picture pass touch motion on instead of panning and
                // zooming; null gives it back.
                if (pictureView != null) pictureView.setDelegateTouchMotion(mode != null);
            }
        };
    }

    /** The action that gives the gestures back to the picture (move and zoom). */
    public Runnable cancelDelegationMode() {
        return setDelegationMode(null);
    }

    /** The action that makes the intensity selector change the given filter. */
    public Runnable setIntensityRef(final TypedFunction0<Filter> filter) {
        return new Runnable() {
            @Override
            public void run() {
                // The filter is looked up when the action runs, not when it is made; a null answer
                // changes nothing and leaves intensityRefSet as it was.
                Filter f = filter.eval();
                if (f != null) {
                    model.getRef(Filter.INTENSITY).setRef(f);
                    intensityRefSet = true;
                }
            }
        };
    }

    // ---- result ----

    protected void initModelObserver() {
        modelObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Messages of other kinds, and any that arrive after the fragment is detached, are
                // ignored.
                if (!(o instanceof Message) || isDetached()) return;
                Message message = (Message) o;
                if (Message.RESULT.equals(message.type)) {
                    showCurrentResult();
                } else if (Message.SOURCE.equals(message.type)) {
                    // Only the flag changes here; the new picture is fitted when its result
                    // arrives.
                    pictureFitted = false;
                }
            }
        };
        model.addObserver(modelObserver);
    }

    /** Shows the model's result, or computes it when there is none yet. */
    public void showCurrentResult() {
        // Read into a final local, so the posted Runnable shows this bitmap even if the model's
        // field changes before it runs.
        final Bitmap bitmap = model.resultBitmap;
        if (bitmap == null) {
            // With no result yet, a computation is requested at priority 1 and nothing is shown;
            // the observer shows the result when a RESULT message comes.
            if (model.resultFilter != null) activity.computeBitmap(model.resultFilter, Filter.PRIORITY_1);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the Runnable runs.
                if (pictureView == null) return;
                if (!pictureFitted) {
                    // The first bitmap of a picture is fitted to the view; later ones keep the
                    // user's pan and zoom.
                    pictureView.setImageBitmapAndFit(bitmap, 1f, getResources(), true);
                    pictureFitted = true;
                } else {
                    pictureView.setImageBitmapAndPreserveTransform(bitmap, 1f, getResources(), true);
                }
            }
        });
    }

    // ---- toolbar ----

    protected void initToolbar() {
        toolbar.add(toolbar.newButton(R.drawable.ic_undo, new Runnable() {
            @Override
            public void run() {
                undo();
            }
        }));
        toolbar.add(toolbar.newButton(R.drawable.ic_redo, new Runnable() {
            @Override
            public void run() {
                redo();
            }
        }));
        toolbar.add(toolbar.newButton(R.drawable.ic_bookmark_add, new Runnable() {
            @Override
            public void run() {
                model.addBookmark();
            }
        }));

        // Built from BookmarkSel on the result filter with an empty list of extra filters, in 70
        // by 70 vignettes, and drawn by the empty-set painter while there is nothing to show.
        SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new BookmarkSel(this, model.resultFilter,
                StringDecoder2.decode(""), new TypedFunction0<ArrayList<NamedFilter>>() {
                    @Override
                    public ArrayList<NamedFilter> eval() {
                        return new ArrayList<NamedFilter>();
                    }
                })).setDimensions(70f, 70f).setEmptySetPainter(getEmptyBookmarkPainter(activity)).create(activity).hide();
        bookmarksSelector = builder.build();
        bookmarksSelector.addListener(new FluidSelector.Listener() {
            @Override
            public void onValueChanged(Object value) {
            }

            @Override
            public void onValueSet(Object value) {
                // Only a set value applies a bookmark, and values still changing are ignored; the
                // restore goes into the history, so it can be undone.
                if (value instanceof Bookmarks.Bookmark) model.applyBookmark((Bookmarks.Bookmark) value);
            }
        });
        placeSelector(bookmarksSelector);
        ToolbarToggleButton bookmarksButton = toolbar.newToggleSelector(R.drawable.ic_bookmarks, bookmarksSelector);
        // Opening the selector makes the builder refresh it from the model.
        bookmarksButton.setToggleAction(new BookmarkToggleAction(builder));
        toolbar.add(bookmarksButton);
        model.addObserver(new BookmarkObserver(this, builder));
        viewManager.add(bookmarksSelector, ViewManager.FadeInOut.NONE, StringDecoder2.decode(""));
        viewManager.addVisibilityExclusives(StringDecoder2.decode(""), bookmarksSelector);
        viewManager.setButtonOfSelector(bookmarksSelector, bookmarksButton);

        toolbar.add(toolbar.newButton(R.drawable.ic_save, new Runnable() {
            @Override
            public void run() {
                activity.saveResult();
            }
        }));
        toolbar.add(toolbar.newButton(R.drawable.ic_video, new Runnable() {
            @Override
            public void run() {
                new VideoDialog(activity).showPane1();
            }
        }));
    }

    /** Goes back in the history; false (and nothing changes) when there is nothing to undo. */
    public boolean undo() {
        // Checks first; Model.undo would also answer false with nothing to undo.
        if (!model.canUndo()) return false;
        return model.undo();
    }

    public boolean redo() {
        if (!model.canRedo()) return false;
        return model.redo();
    }

    /** Puts a selector into the selector area. */
    public void placeSelector(View selector) {
        // Full width and its own height, so selectors stack in the order they are placed.
        selectorsContainer.addView(selector, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Handed to the selector factories, so selectors built later land in selectorsContainer.
     */
    protected final TypedThunk1<View> placer = new TypedThunk1<View>() {
        @Override
        public void eval(View selector) {
            placeSelector(selector);
        }
    };

    // ---- parameter groups ----

    /** Declares the parameter groups that the effect types name and that stand under their own argument names. */
    protected void declareViewGroups() {
        // Intensities run from 0 to 100 and point at the model's named refs, which applyEffect
        // aims at the effect's filter.
        declareFloat(Parameters.Utils.getINTENSITY(), 0f, 100f);
        declareFloat(Parameters.Utils.getINTENSITY1(), 0f, 100f);
        declareFloat(Parameters.Utils.getINTENSITY2(), 0f, 100f);
        declareFloat(Parameters.Utils.getINTENSITY3(), 0f, 100f);
        declareFloat(Parameters.Utils.getINTENSITY4(), 0f, 100f);
        declareFloat(Parameters.Utils.getINTENSITY5(), 0f, 100f);
        // The model angle goes through model.angleRef and the other angles through effectRef.
        declareAngle(Parameters.Utils.getMODEL_ANGLE(), model.angleRef);
        declareAngle(Parameters.Utils.getVIEW_ANGLE(), effectRef);
        declareAngle(Parameters.Utils.getTEX_ANGLE(), effectRef);
        declareAngle(Parameters.Utils.getLIGHT_SOURCE_ANGLE(), effectRef);
        declareAngle(Parameters.Utils.getLIGHT_SOURCE_ANGLE_X(), effectRef);
        declareAngle(Parameters.Utils.getLIGHT_SOURCE_ANGLE_Y(), effectRef);
        // Perspective spans -1 to 1 on model.perspectiveRef.
        Selectors.Utils.declareFloatSelector(Parameters.Utils.getPERSPECTIVE(), this, parametersToolbar, placer, 1000f, -1f, 1f,
                Parameters.Utils.getPERSPECTIVE(), null, model.perspectiveRef, Filter.PERSPECTIVE, R.drawable.ic_parameter,
                false, 1, false);
        String[] unitNames = {Parameters.Utils.getASPECT_RATIO(), Parameters.Utils.getBALANCE(), Parameters.Utils.getBLEND(), Parameters.Utils.getBLUR(),
                Parameters.Utils.getBLUE(), Parameters.Utils.getGREEN(), Parameters.Utils.getRED(), Parameters.Utils.getCONTRAST(), Parameters.Utils.getDAMPENING(),
                Parameters.Utils.getDISPERSION(), Parameters.Utils.getDISTORTION(), Parameters.Utils.getGAMMA(), Parameters.Utils.getGLOW(), Parameters.Utils.getHARDNESS(),
                Parameters.Utils.getHEIGHT(), Parameters.Utils.getHUE(), Parameters.Utils.getHUE_OFFSET(), Parameters.Utils.getLENGTH(),
                Parameters.Utils.getLIGHT_SOURCE_DISTANCE(), Parameters.Utils.getNORMAL_SMOOTHING(), Parameters.Utils.getPERTURBATION(),
                Parameters.Utils.getPOWER(), Parameters.Utils.getRADIUS(), Parameters.Utils.getRADIUS_VARIABILITY(), Parameters.Utils.getCOLOR_VARIABILITY(),
                Parameters.Utils.getREFLECTIVITY(), Parameters.Utils.getREGULARITY(), Parameters.Utils.getROUNDEDNESS(), Parameters.Utils.getSATURATION(),
                Parameters.Utils.getSCATTER(), Parameters.Utils.getSEPARATION(), Parameters.Utils.getSHADOWS(), Parameters.Utils.getSMOOTHING(),
                Parameters.Utils.getSPECULAR(), Parameters.Utils.getSUB_ASPECT_RATIO(), Parameters.Utils.getSURFACE_SMOOTHNESS(),
                Parameters.Utils.getTHICKNESS(), Parameters.Utils.getTOLERANCE(), Parameters.Utils.getVARIABILITY(), Parameters.Utils.getVIGNETTING(),
                Parameters.Utils.getTOP(), Parameters.Utils.getBOTTOM(), Parameters.Utils.getLEFT(), Parameters.Utils.getRIGHT()};
        // Every other parameter spans 0 to 1 on effectRef; empty names and duplicates are skipped
        // by declareFloat.
        for (String name : unitNames) declareFloat(name, 0f, 1f);
    }

    protected void declareFloat(String name, float min, float max) {
        if (name == null || name.length() == 0 || declaredViewGroups.containsKey(name)) return;
        // Names starting with Filter.INTENSITY target the model's ref of that same name; the rest
        // target the current effect's filter through effectRef.
        Filter target = name.startsWith(Filter.INTENSITY) ? model.getRef(name) : effectRef;
        Selectors.Utils.declareFloatSelector(name, this, parametersToolbar, placer, 1000f, min, max, name, null,
                target, name, R.drawable.ic_parameter, false, 1, false);
    }

    protected void declareAngle(String name, Filter target) {
        if (name == null || name.length() == 0 || declaredViewGroups.containsKey(name)) return;
        // Angles are in radians whatever the name, and the selector spans minus pi to pi.
        Selectors.Utils.declareAngleInRadiansSelector(name, this, parametersToolbar, placer, (float) -Math.PI,
                (float) Math.PI, name, null, target, name, R.drawable.ic_parameter, false);
    }

    public void addFunctionalViewGroup(String name, FunctionalViewGroup group) {
        functionalViewGroups.put(name, group);
        // Button and selector are linked in the ViewManager only when the group has both.
        if (group.getActivationButton() != null && group.getSelector() != null)
            viewManager.setButtonOfSelector(group.getSelector(), group.getActivationButton());
    }

    /** The group of that name, built from its declaration on first use (null if none). */
    public FunctionalViewGroup getFunctionalViewGroup(String name) {
        FunctionalViewGroup group = functionalViewGroups.get(name);
        if (group == null) {
            TypedFunction0<Pair<View, View>> declared = declaredViewGroups.get(name);
            if (declared == null) return null;
            // Built and initialised from its declaration; init may itself register a group under
            // this name, and then that group is kept instead of the one built here.
            FunctionalViewGroup built = new FunctionalViewGroup(declared);
            built.init();
            group = functionalViewGroups.get(name);
            if (group == null) {
                group = built;
                addFunctionalViewGroup(name, group);
            }
        }
        return group;
    }

    // ---- effects ----

    /**
     * Applies the effect to the model, shows its parameter buttons and hands the gestures to it. The state before
     * is kept for cancelEffect().
     */
    public void applyEffect(EffectType effect) {
        // A running effect is cancelled before the next one applies, but the state stored before
        // it is kept.
        if (currentEffect != null) currentEffect.cancel();
        if (currentEffect == null) stateBeforeEffect = model.getFilterState();
        currentEffect = effect;
        intensityRefSet = false;
        // The groups the effect names are built before apply runs.
        for (String group : effect.functionalViewGroups) getFunctionalViewGroup(group);
        effect.apply(model, 1);
        Filter filter = effect.getFilter();
        if (filter != null) {
            effectRef.setRef(filter);
            // Unless setIntensityRef's action has run since the reset above, the six intensity
            // refs, Filter.INTENSITY and that name with the suffixes 1 to 5, all point at the
            // effect's filter.
            if (!intensityRefSet) {
                for (int i = 0; i <= 5; i++)
                    model.getRef(i == 0 ? Filter.INTENSITY : Filter.INTENSITY + i).setRef(filter);
            }
        }
        showParameterButtons(effect);
    }

    /** Takes the effect away: the result before it comes back. */
    public void cancelEffect() {
        if (currentEffect == null) return;
        currentEffect.cancel();
        currentEffect = null;
        // Gestures go back to the picture before the old state returns.
        cancelDelegationMode().run();
        showParameterButtons(null);
        // The earlier state returns as a history step, so the cancel can itself be undone.
        if (stateBeforeEffect != null) model.restoreState(stateBeforeEffect, true);
        stateBeforeEffect = null;
    }

    /** Keeps the current effect's result and ends its editing. */
    public void acceptEffect() {
        if (currentEffect == null) return;
        currentEffect.cancel();
        currentEffect = null;
        cancelDelegationMode().run();
        showParameterButtons(null);
        // Dropping the stored state makes the next applyEffect take a fresh one from the accepted
        // result.
        stateBeforeEffect = null;
    }

    /** Shows the buttons of the groups the effect uses, hides the others and their selectors. */
    protected void showParameterButtons(final EffectType effect) {
        // Posted to the UI thread, where Android requires view changes to happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A copy is walked, so the map can change while this runs.
                for (FunctionalViewGroup group : new ArrayList<FunctionalViewGroup>(functionalViewGroups.values())) {
                    View button = group.getActivationButton();
                    View selector = group.getSelector();
                    // Every selector is hidden and every button unchecked first; only groups the
                    // effect uses come back, and those it marks as checked show their selector
                    // again. With a null effect all buttons hide.
                    if (selector != null) selector.setVisibility(View.GONE);
                    if (button == null) continue;
                    boolean used = effect != null && effect.uses(FragmentMain.this, button);
                    if (button instanceof CompoundButton) ((CompoundButton) button).setChecked(false);
                    button.setVisibility(used ? View.VISIBLE : View.GONE);
                    if (used && effect.hasChecked(FragmentMain.this, button) && button instanceof CompoundButton) {
                        ((CompoundButton) button).setChecked(true);
                        if (selector != null) viewManager.show(selector);
                    }
                }
            }
        });
    }

    // ---- buttons that the effects' parameter groups make ----

    /** A button that, while checked, makes the move / scale gestures on the picture change what the mode names. */
    public ToolbarToggleButton makeMoveAndScaleButton(int resId, final DelegationMode mode) {
        ToolbarToggleButton button = parametersToolbar.newToggleButton(resId, new ToggleAction() {
            @Override
            public void run(View button, boolean turningOn) {
                // Turning off falls back to Window only if this mode is still current, so a mode
                // that another button took meanwhile is kept.
                if (turningOn) setDelegationMode(mode).run();
                else if (delegationMode == mode) setDelegationMode(DelegationMode.Window).run();
            }
        });
        parametersToolbar.add(button);
        // Hidden until showParameterButtons finds an effect that uses it.
        button.setVisibility(View.GONE);
        return button;
    }

    /** A button that, while checked, makes a stroke on the picture trace what the mode names. */
    public ToolbarToggleButton makeTraceButton(int resId, final DelegationMode mode) {
        ToolbarToggleButton button = parametersToolbar.newToggleButton(resId, new ToggleAction() {
            @Override
            public void run(View button, boolean turningOn) {
                if (turningOn) {
                    setDelegationMode(mode).run();
                    pictureView.setDelegateTouchMotion(true);
                } else if (delegationMode == mode) {
                    setDelegationMode(DelegationMode.Window).run();
                }
            }
        });
        parametersToolbar.add(button);
        button.setVisibility(View.GONE);
        return button;
    }

    // ---- selectors bound to filters ----

    /** Keeps the selector showing the filter's argument. */
    public static void subscribeSelectorToFilter(final Filter filter, final String argName, final FluidSelector selector) {
        // Synced once now and then on every change of the filter; only a Constant argument updates
        // the selector, and any other argument leaves it as it is.
        syncSelectorToFilter(filter, argName, selector);
        filter.addListener(new FilterListener() {
            @Override
            public void onChange(Filter f, Object marker) {
                syncSelectorToFilter(filter, argName, selector);
            }
        });
    }

    protected static void syncSelectorToFilter(Filter filter, String argName, FluidSelector selector) {
        Filter arg = filter.getArg(argName);
        if (arg instanceof Constant) selector.setValue(((Constant) arg).getValue().getValue());
    }

    /** Keeps the colour button showing the filter's colour argument. */
    public static void subscribeColorButtonToFilter(final Filter filter, final String argName,
                                                    final ToolbarToggleColorButton button) {
        syncColorButtonToFilter(filter, argName, button);
        filter.addListener(new FilterListener() {
            @Override
            public void onChange(Filter f, Object marker) {
                syncColorButtonToFilter(filter, argName, button);
            }
        });
    }

    protected static void syncColorButtonToFilter(Filter filter, String argName, ToolbarToggleColorButton button) {
        Filter arg = filter.getArg(argName);
        if (!(arg instanceof Constant)) return;
        Object value = ((Constant) arg).getValue().getValue();
        // Colours may be stored as a plain int or as a SelectableColor; any other value leaves the
        // button unchanged.
        if (value instanceof Integer) button.setColor((Integer) value);
        else if (value instanceof SelectableColor) button.setColor(((SelectableColor) value).color);
    }

    // ---- bookmarks ----

    /** Paints the bookmark selector while there is no bookmark: a dashed frame with a plus. */
    public static TypedThunk1<Canvas> getEmptyBookmarkPainter(final PapActivity activity) {
        return new TypedThunk1<Canvas>() {
            @Override
            public void eval(Canvas canvas) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Sizes derive from a unit of 4 dp: the stroke is half a unit, and dashes and gaps
                // are one unit each. Example: at 8 px per unit on a 70 px high canvas, the square
                // runs from 16 to 54 and the plus, centred at 35, has arms of 9.5 px.
                float unit = cyberen.AndroidUtils.dpToPixels(activity, 4);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(unit / 2);
                paint.setColor(0xffffffff);
                paint.setPathEffect(new DashPathEffect(new float[]{unit, unit}, 0));
                // Only the height is used, so the frame is a square placed at the left.
                float h = canvas.getHeight(), size = h - 4 * unit;
                canvas.drawRect(2 * unit, 2 * unit, 2 * unit + size, 2 * unit + size, paint);
                paint.setPathEffect(null);
                float c = 2 * unit + size / 2;
                canvas.drawLine(c - size / 4, c, c + size / 4, c, paint);
                canvas.drawLine(c, c - size / 4, c, c + size / 4, paint);
            }
        };
    }

    /**
     * A selector of the model's bookmarks (and of the extra filters) that reports each tap: with a toolbar, its
     * button too. Answers (button or null, selector, builder).
     */
    public static Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder> makeBookmarkTapSelector(
            final PapActivity activity, Toolbar toolbar, int resId, TypedThunk1<View> placer, int labelRes,
            final TypedThunk1<Object> onTap, final TypedFunction0<ArrayList<NamedFilter>> extraFilters) {
        final Model model = activity.getModel();
        SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            final Paint paint = new Paint();

            ArrayList<NamedFilter> extras() {
                // The extra list is asked for again on every call, so it may change between calls.
                return extraFilters == null ? new ArrayList<NamedFilter>() : extraFilters.eval();
            }

            @Override
            public int getValueCount() {
                return model.filterBookmarks.getBookmarkCount() + extras().size();
            }

            @Override
            public Object get(int i) {
                ArrayList<NamedFilter> extras = extras();
                // Extras come first, then the bookmarks newest first. Example: with 2 extras and 3
                // bookmarks, index 2 gives bookmark order 2, the last added, and index 4 gives
                // order 0.
                if (i < extras.size()) return extras.get(i);
                int count = model.filterBookmarks.getBookmarkCount();
                return model.filterBookmarks.getBookmarkByOrder(count - 1 - (i - extras.size()));
            }

            @Override
            public String getName(Object value) {
                return value == null ? "" : value.toString();
            }

            // Choosing a vignette changes neither the parameters nor the model; the caller learns
            // of it only through onTap.
            @Override
            public void modifyParameters(zpfr.model.Parameters parameters, Object value) {
            }

            @Override
            public void modifyModel(Model m, Object value, int kind) {
            }

            @Override
            public String getMessageType() {
                return Message.BOOKMARKS;
            }

            @Override
            public boolean requiresPro(Object value) {
                // Only extra filters can require PRO; bookmarks never do.
                return value instanceof NamedFilter && ((NamedFilter) value).requiresPro;
            }

            @Override
            public void draw(Object value, Canvas canvas, float x, float y, float width, float height) {
                Filter filter = null;
                // A bookmark is drawn from its stored result graph and an extra from its filter;
                // any other value draws nothing.
                if (value instanceof Bookmarks.Bookmark && ((Bookmarks.Bookmark) value).state != null)
                    filter = ((Bookmarks.Bookmark) value).state.result;
                else if (value instanceof NamedFilter) filter = ((NamedFilter) value).getFilter();
                if (filter != null) drawPreview(activity, filter, canvas, x, y, width, height, paint);
            }
        });
        // Same 70 by 70 vignettes and empty-set painter as the main bookmarks selector.
        builder.setMoveToTap(false).setDimensions(70f, 70f).setEmptySetPainter(getEmptyBookmarkPainter(activity))
                .create(activity).hide();
        FluidSelector selector = builder.build();
        selector.addListener(new FluidSelector.Listener() {
            @Override
            public void onValueChanged(Object value) {
            }

            @Override
            public void onValueSet(Object value) {
            }

            @Override
            public void onTap(Object value) {
                // Set and changed values are ignored; each tap goes to onTap when one was given.
                if (onTap != null) onTap.eval(value);
            }
        });
        if (placer != null) placer.eval(selector);
        ToolbarToggleButton button = null;
        // Without a toolbar no button is made and the triple's first element is null; the label is
        // set only for a non-zero resource.
        if (toolbar != null) {
            button = toolbar.newToggleSelector(resId, selector);
            if (labelRes != 0) button.setUppercaseLabel(labelRes);
            toolbar.add(button);
        }
        return new Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder>(button, selector, builder);
    }

    /** Draws a small evaluation of the filter, filling the box (waits for the evaluation). */
    protected static void drawPreview(PapActivity activity, Filter filter, Canvas canvas, float x, float y,
                                      float width, float height, Paint paint) {
        // The one-element arrays let the callback hand its result back, and lock guards both.
        final Bitmap[] bitmaps = new Bitmap[1];
        final boolean[] done = new boolean[1];
        final Object lock = new Object();
        activity.computePreviewBitmap(filter, Math.round(width), Math.round(height), new Function1() {
            @Override
            public Object eval(Object bitmap) {
                synchronized (lock) {
                    bitmaps[0] = (Bitmap) bitmap;
                    done[0] = true;
                    lock.notifyAll();
                }
                return null;
            }
        });
        synchronized (lock) {
            // Waits in 100 ms slices for up to 10 seconds; on timeout or interruption nothing is
            // drawn.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        Bitmap bitmap = bitmaps[0];
        if (bitmap == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The larger of the two ratios makes the bitmap fill the box, and the overflow is clipped.
        // Example: a 140 by 70 bitmap in a 70 by 70 box gets scale 1 and loses 35 px on each side.
        float s = Math.max(width / w, height / h);
        float cx = x + width / 2, cy = y + height / 2;
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new RectF(cx - w * s / 2, cy - h * s / 2, cx + w * s / 2,
                cy + h * s / 2), paint);
        canvas.restore();
    }
}
