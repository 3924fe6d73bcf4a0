/*
 * Builds and wires a FluidSelector view for one of several kinds of choice: a continuous float
 * scale, or a set of items drawn as vignettes, custom drawings or colour swatches. A static
 * factory picks the kind and stores the matching selector interface, then create makes the view,
 * converts dp sizes to pixels, orders the items and chooses a painter, and build installs a model,
 * a painter and the listeners that push the user's choice into the Model. Items flagged as needing
 * the full version are listed after free ones, can't be applied, and open the purchase screen when
 * tapped. The call order is factory, optional setters, create, then build; updateModel can later
 * re-sort the items.
 */
package zpfr.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import zenderex.Collections;
import zenderex.Log;
import zenderex.TypedThunk1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import cyberen.AndroidUtils;
import cyberen.ColorPainter;
import cyberen.FluidSelector;

import unnamed.StringDecoder2;

import zpfr.model.Model;
import zpfr.model.Parameters;
import zpfr.ui.PapActivity;

public class SelectorBuilder {
    /**
     * Class.toString yields the text "class " followed by the fully qualified name, and that whole
     * string is the log tag.
     */
    public static final String TAG = SelectorBuilder.class.toString();

    /**
     * Set by create or fromXml; needed for dp conversion, the Model and the purchase screen.
     */
    public PapActivity activity;
    /**
     * Item size in pixels, derived from the dp fields by computeDimensions; the object painters
     * are built with these.
     */
    public float itemWidth;
    public float itemHeight;
    public Model model;

    /**
     * The view being configured; every later step, including hide and build, expects it to be
     * non-null.
     */
    public FluidSelector selector;
    /**
     * Set by every factory except newFloatBuilder, so a non-null value means the item-set path and
     * a null value means the float path in addEventHandling.
     */
    public ItemSelector itemSelector;
    public FloatSelector floatSelector;
    public PreviewSelector previewSelector;
    public VignetteSelector vignetteSelector;
    public DynamicVignetteSelector dynacmicVignetteSelector;
    public SimpleColorSelector colorSelector;
    public MultiModeColorSelector multiModeColorSelector;

    /**
     * Item size in dp as given to setDimensions; build passes these, not the pixel sizes, to the
     * object set model.
     */
    public float itemWidthInDp;
    public float itemHeightInDp;
    public FluidSelector.ObjectPainter itemPainter;
    public Object[] objects;
    /**
     * Becomes true once a size is chosen; create applies the 120 by 70 dp default only when it is
     * still false.
     */
    public boolean dimensionsSet = false;
    /**
     * Read each time the empty set is drawn, so a value set after build still takes effect.
     */
    public TypedThunk1<Canvas> emptySetPainter = null;
    /**
     * Read only in create, so setMoveToTap must be called before create to matter.
     */
    public boolean moveToTap = true;
    /**
     * Read only in build, when the object set painter is made.
     */
    public boolean upscaleSelection = true;

    /**
     * Returns factor cubed colours spread evenly over each channel, with red in the outer loop and
     * blue changing fastest. For factor 3 the step is 255 / 2 = 127.5, so the components are 0,
     * 128 and 255, and the list starts with black, then rgb(0, 0, 128), then rgb(0, 0, 255), for
     * 27 colours in all.
     */
    public static ArrayList<Integer> getEvenColors(int factor){
        ArrayList<Integer> ret = new ArrayList<>();
        for(int red = 0; red < factor; ++red){
            float scale = 255f / (factor - 1);
            int redComponent = Math.round(red * scale);
            for(int green = 0; green < factor; ++green) {
                int greenComponent = Math.round(green * scale);
                for(int blue = 0; blue < factor; ++blue) {
                    int blueComponent = Math.round(blue * scale);
                    int c = Color.rgb(redComponent, greenComponent, blueComponent);
                    ret.add(c);
                }
            }
        }

        return ret;
    }

    /**
     * Protected so that instances come from the static factories, each of which records which kind
     * of selector is in use.
     */
    protected SelectorBuilder() {
    }

    /**
     * Each item-set factory stores the selector twice: in its typed field, which create uses to
     * pick a painter, and in itemSelector, which ordering and event handling use.
     */
    public static SelectorBuilder newPreviewBuilder(PreviewSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.previewSelector = selector;
        builder.itemSelector = selector;
        return builder;
    }

    public static SelectorBuilder newVignetteBuilder(VignetteSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.vignetteSelector = selector;
        builder.itemSelector = selector;
        return builder;
    }

    public static SelectorBuilder newColorBuilder(SimpleColorSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.colorSelector = selector;
        builder.itemSelector = selector;
        return builder;
    }

    public static SelectorBuilder newMultiModeColorBuilder(MultiModeColorSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.multiModeColorSelector = selector;
        builder.itemSelector = selector;
        return builder;
    }

    public static SelectorBuilder newVignetteBuilder(DynamicVignetteSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.dynacmicVignetteSelector = selector;
        builder.itemSelector = selector;
        return builder;
    }

    /**
     * Leaves itemSelector null, which sends build and addEventHandling down the scale path instead
     * of the item-set path.
     */
    public static SelectorBuilder newFloatBuilder(FloatSelector selector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.floatSelector = selector;
        return builder;
    }

    public SelectorBuilder setUpscaleSelection(boolean upscaleSelection) {
        this.upscaleSelection = upscaleSelection;
        return this;
    }

    /**
     * Uses a FluidSelector already declared in a layout instead of making one; the parent's
     * context must be a PapActivity or the cast throws. Since activity is set first, setDimensions
     * converts the default size at once.
     */
    public SelectorBuilder fromXml(View parent, int selectorId) {
        activity = (PapActivity) parent.getContext();
        model = activity.getModel();
        selector = (FluidSelector) parent.findViewById(selectorId);
        setDimensions(120, 70);
        return this;
    }

    /**
     * Makes a new FluidSelector and prepares everything build needs: pixel sizes, the ordered
     * objects and the item painter. If setDimensions ran earlier without an activity, only the dp
     * values were stored, so computeDimensions converts them now that the activity is known.
     */
    public SelectorBuilder create(PapActivity activity) {
        this.activity = activity;
        model = activity.getModel();
        selector = new FluidSelector(activity);
        selector.setMoveToTap(moveToTap);
        if (!dimensionsSet) {
            setDimensions(120, 70);
        } else {
            computeDimensions();
        }
        if (itemSelector != null) {
            objects = initObjects(itemSelector, activity.getModel());
        }

        // The branches are checked in a fixed order and only the first non-null selector gets a
        // painter; the float path leaves itemPainter unset because build uses a scale painter for
        // it.
        if (previewSelector != null) {
            itemPainter = new FluidSelector.NamedObjectPainter(itemWidth, itemHeight, selector) {
                @Override
                public String getName(Object o) {
                    return previewSelector.getName(o);
                }

                @Override
                public boolean requiresPro(Object o) {
                    // Marks an item as locked when the user lacks the full version and the item
                    // requires it.
                    return !isAccessible(activity, previewSelector, o);
                }

                @Override
                public void paintRepresentation(Object object, Canvas canvas, float x, float y, float width, float height) {
                    Paint paint = new Paint();
                }
            };
        } else if (vignetteSelector != null) {
            itemPainter = new FluidSelector.NamedObjectPainter(itemWidth, itemHeight, selector) {
                @Override
                public String getName(Object o) {
                    return vignetteSelector.getName(o);
                }

                @Override
                public boolean requiresPro(Object o) {
                    return !isAccessible(activity, vignetteSelector, o);
                }

                @Override
                public void paintRepresentation(Object object, Canvas canvas, float x, float y, float width, float height) {
                    // Scales the bitmap about the cell's centre. With fitting, the smaller ratio
                    // is used so the whole bitmap shows; otherwise the larger ratio fills the cell
                    // and the overflow extends equally past both edges. For a 120 by 70 cell and a
                    // 240 by 70 bitmap, fitting gives scale 0.5 and a 120 by 35 image, while
                    // filling gives scale 1 and a 240 by 70 image that runs 60 pixels past each
                    // side.
                    Paint paint = new Paint();

                    Bitmap vignette = vignetteSelector.getVignette(object);

                    // Without bitmap filtering, scaled pixels keep hard edges instead of being
                    // smoothed.
                    paint.setFilterBitmap(false);
                    float displaceX = x + width / 2;
                    float displaceY = y + height / 2;
                    float scale;
                    if (vignetteSelector.fitVignetteInsideAvailableSpace(object)) {
                        scale = Math.min(width / vignette.getWidth(), height / vignette.getHeight());
                    } else {
                        scale = Math.max(width / vignette.getWidth(), height / vignette.getHeight());
                    }

                    float realRegionWidth = vignette.getWidth() * scale;
                    float realRegionHeight = vignette.getHeight() * scale;

                    canvas.drawBitmap(vignette,
                            new Rect(0, 0, vignette.getWidth(), vignette.getHeight()),
                            new RectF(displaceX - realRegionWidth / 2, displaceY - realRegionHeight / 2,
                                    displaceX + realRegionWidth / 2, displaceY + realRegionHeight / 2),
                            paint);
                }
            };

        } else if (dynacmicVignetteSelector != null) {
            itemPainter = new FluidSelector.NamedObjectPainter(itemWidth, itemHeight, selector) {
                @Override
                public String getName(Object o) {
                    return dynacmicVignetteSelector.getName(o);
                }

                @Override
                public boolean requiresPro(Object o) {
                    return !isAccessible(activity, dynacmicVignetteSelector, o);
                }

                @Override
                public void paintRepresentation(Object object, Canvas canvas, float x, float y, float width, float height) {
                    // Drawing is left entirely to the selector, given the same cell rectangle as
                    // the other painters.
                    dynacmicVignetteSelector.draw(object, canvas, x, y, width, height);
                }
            };

        } else if (colorSelector != null || multiModeColorSelector != null) {
            // Colour swatches use a fixed 70 by 70 dp painter, independent of the item size
            // fields.
            itemPainter = new ColorPainter(selector, AndroidUtils.dpToPixels(activity, 70),
                    AndroidUtils.dpToPixels(activity, 70), false);
        }

        return this;
    }

    /**
     * GONE removes the view from layout as well as hiding it.
     */
    public SelectorBuilder hide() {
        selector.setVisibility(View.GONE);
        return this;
    }

    /**
     * Always records the dp size; the pixel conversion waits until an activity exists, so it is
     * safe to call before create.
     */
    public SelectorBuilder setDimensions(float width, float height) {
        dimensionsSet = true;
        itemWidthInDp = width;
        itemHeightInDp = height;
        if (activity != null) {
            computeDimensions();
        }
        return this;
    }

    public SelectorBuilder setMoveToTap(boolean moveToTap) {
        this.moveToTap = moveToTap;
        return this;
    }

    public SelectorBuilder setEmptySetPainter(TypedThunk1<Canvas> emptySetPainter) {
        this.emptySetPainter = emptySetPainter;
        return this;
    }

    /**
     * Cached painters are cleared because images cached at the old pixel size would no longer
     * match. In create this runs before the painter exists, so only a later resize hits the clear.
     */
    public void computeDimensions() {
        dimensionsSet = true;
        itemWidth = AndroidUtils.dpToPixels(activity, itemWidthInDp);
        itemHeight = AndroidUtils.dpToPixels(activity, itemHeightInDp);
        if (itemPainter instanceof FluidSelector.CachedObjectPainter) {
            ((FluidSelector.CachedObjectPainter) itemPainter).clearCache();
        }
    }

    /**
     * The kind argument passed to modifyModel is 0 for onValueChanged and 1 for onValueSet, which
     * lets the model tell an intermediate change from a final choice.
     */
    private void addEventHandling() {
        if (floatSelector != null) {
            selector.addListener(new FluidSelector.Listener() {
                @Override
                public void onValueChanged(Object value) {
                    // The scale path ignores values that are not numbers and converts any Number
                    // to a float.
                    if (!(value instanceof Number)) {
                        return;
                    }
                    float floatValue = ((Number) value).floatValue();
                    floatSelector.modifyModel(model, floatValue, 0);
                }

                @Override
                public void onValueSet(Object value) {
                    if (!(value instanceof Number)) {
                        return;
                    }
                    float floatValue = ((Number) value).floatValue();
                    floatSelector.modifyModel(model, floatValue, 1);
                }
            });

        } else {
            selector.addListener(new FluidSelector.Listener() {
                @Override
                public void onValueChanged(Object value) {
                    // Locked items are not forwarded, so scrolling over them leaves the model
                    // unchanged; each accepted value is also logged.
                    if (isAccessible(activity, itemSelector, value)) {
                        Log.d(TAG, StringDecoder2.decode("") + value);
                        itemSelector.modifyModel(model, value, 0);
                    }
                }

                @Override
                public void onValueSet(Object value) {
                    if (isAccessible(activity, itemSelector, value)) {
                        Log.d(TAG, StringDecoder2.decode("") + value);
                        itemSelector.modifyModel(model, value, 1);
                    }
                }

                // A tap only matters for locked items, where it opens the purchase screen instead
                // of changing the model.
                @Override
                public void onTap(Object value) {
                    Log.d(TAG, StringDecoder2.decode("") + value);
                    if (!isAccessible(activity, itemSelector, value)) {
                        activity.showPurchase();
                    }
                }

            });
        }
    }

    /**
     * Returns an array with one slot per value. With the full version the source order is kept;
     * otherwise two passes put the free items first and the locked ones after, each group in
     * source order. For values A (locked), B, C (locked) and D the result is B, D, A, C. Both
     * passes rely on requiresPro giving the same answer for a value each time, or slots are left
     * null or the index runs past the end.
     */
    private static <T> Object[] initObjects(ItemSelector itemSelector, Model model) {
        int valueCount = itemSelector.getValueCount();
        Object[] objects = new Object[valueCount];

        if(model.settings.hasFull()) {
            for (int i = 0, j = 0; i < valueCount; ++i, ++j) {
                objects[j] = itemSelector.get(i);
            }

        } else {

            // free items first, then the ones that require the full version
            int j = 0;
            for (int i = 0; i < valueCount; ++i) {
                Object value = itemSelector.get(i);
                if (!itemSelector.requiresPro(value)) {
                    objects[j] = value;
                    ++j;
                }
            }

            for (int i = 0; i < valueCount; ++i) {
                Object value = itemSelector.get(i);
                if (itemSelector.requiresPro(value)) {
                    objects[j] = value;
                    ++j;
                }
            }
        }

        return objects;
    }

    /**
     * Installs a model and a painter that match the selector kind, gives the view a fresh id, then
     * attaches listeners. Each call to build adds another listener to the same view.
     */
    public FluidSelector build() {
        if (floatSelector != null) {
            // The scale spans from the minimum to the maximum value over the given dp width; the
            // practical bounds default to the full range when unset.
            FluidSelector.ScaleModel model = new FluidSelector.ScaleModel(activity,
                    floatSelector.getScaleWidthInDp(), floatSelector.getMinValue(), floatSelector.getMaxValue(),
                    floatSelector.getMinPracticalValue(), floatSelector.getMaxPracticalValue());
            selector.setModel(model);
            // The left text is the title and the right text is the current value formatted by
            // getValueText.
            selector.setPainter(Objects.requireNonNull(selector).new ScalePainter(activity) {
                @Override
                public String getLeftText(float value) {
                    return floatSelector.getTitle();
                }

                @Override
                public String getRightText(float value) {
                    return floatSelector.getValueText(value);
                }
            });

        } else if (colorSelector != null) {
            // For the single-mode colour selector both cell sides come from itemHeightInDp, so the
            // cells are square; the multi-mode colour selector takes the general branch below.
            selector.setModel(new FluidSelector.ObjectSetModel(activity, itemPainter,
                    itemHeightInDp, itemHeightInDp, objects));
            selector.setPainter(new FluidSelector.ObjectSetPainter(activity, upscaleSelection) {
                @Override
                public void drawEmptySet(Canvas canvas) {
                    if (emptySetPainter != null) {
                        emptySetPainter.eval(canvas);
                    }
                }
            });

        } else {

            selector.setModel(new FluidSelector.ObjectSetModel(activity, itemPainter, itemWidthInDp,
                    itemHeightInDp, objects));
            selector.setPainter(new FluidSelector.ObjectSetPainter(activity, upscaleSelection) {
                @Override
                public void drawEmptySet(Canvas canvas) {
                    if (emptySetPainter != null) {
                        emptySetPainter.eval(canvas);
                    }
                }
            });
        }

        selector.setId(AndroidUtils.getUniqueId());
        addEventHandling();
        return selector;
    }

    /**
     * Re-sorts the items against the current settings, for instance after the full version is
     * bought, and installs a new model reusing the existing painter. It always builds an object
     * set model from itemSelector.
     */
    public void updateModel() {
        objects = initObjects(itemSelector, activity.getModel());
        selector.setModel(new FluidSelector.ObjectSetModel(activity, itemPainter, itemWidthInDp, itemHeightInDp, objects));
    }

    /**
     * True when the item is free or the user owns the full version; the activity argument, not the
     * field, supplies the settings.
     */
    protected <T> boolean isAccessible(PapActivity activity, ItemSelector selector, Object value) {
        return !selector.requiresPro(value) || activity.getModel().getSettings().hasFull();
    }

    public FluidSelector.ObjectPainter getItemPainter() {
        return itemPainter;
    }

    /**
     * An indexed set of choices: the builder walks indices from 0 up to getValueCount minus 1
     * through get, then works with the returned values.
     */
    public interface ItemSelector {
        int getValueCount();

        Object get(int index);

        String getName(Object value);

        void modifyParameters(Parameters parameters, Object value);

        /**
         * The kind is 0 for a change in progress and 1 for a final choice, as passed by the
         * listeners.
         */
        void modifyModel(Model model, Object value, int kind);

        String getMessageType();

        boolean requiresPro(Object value);
    }

    public interface PreviewSelector extends ItemSelector {
        int getPreviewResolution();
    }

    public interface VignetteSelector extends ItemSelector {
        Bitmap getVignette(Object value);

        boolean fitVignetteInsideAvailableSpace(Object value);
    }

    public interface DynamicVignetteSelector extends ItemSelector {
        void draw(Object value, Canvas canvas, float x, float y, float width, float height);
    }

    /**
     * Each colour value is one item, with an empty name and never locked. The list constructor
     * copies its argument, so later changes to the caller's list don't show here.
     */
    public abstract static class SimpleColorSelector implements ItemSelector {
        public ArrayList<?> colors;

        public SimpleColorSelector(int[] colors) {
            this.colors = Collections.arrayList(colors);
        }

        public SimpleColorSelector(ArrayList<?> colors) {
            this.colors = new ArrayList<>(colors);
        }

        @Override
        public int getValueCount() {
            return colors.size();
        }

        @Override
        public Object get(int index) {
            return colors.get(index);
        }

        @Override
        public String getName(Object value) {
            return "";
        }

        @Override
        public boolean requiresPro(Object value) {
            return false;
        }

        @Override
        public String getMessageType() {
            return null;
        }
    }

    /**
     * Generates a colour grid instead of storing one, with redCount times greenCount times
     * blueCount values, 64 by default; no item is locked.
     */
    public abstract static class MultiModeColorSelector implements ItemSelector {
        public int redCount;
        public int greenCount;
        public int blueCount;

        public MultiModeColorSelector() {
            this(4, 4, 4);
        }

        public MultiModeColorSelector(int redCount, int greenCount, int blueCount) {
            this.redCount = redCount;
            this.greenCount = greenCount;
            this.blueCount = blueCount;
        }

        @Override
        public int getValueCount() {
            return redCount * greenCount * blueCount;
        }

        @Override
        public Object get(int index) {
            // Reads the index as a mixed-radix number with blue as the lowest digit and red as the
            // highest, giving the same order as getEvenColors when all counts are equal. With
            // counts of 4 and index 27, blue is 3, the remaining 6 gives green 2 and red 1, so the
            // colour is rgb(85, 170, 255).
            int b = index % blueCount;
            int gb = index / blueCount;
            int g = gb % greenCount;
            int rgb = gb / greenCount;
            int r = rgb;
            int red = Math.round(r * 255f / (redCount - 1));
            int green = Math.round(g * 255f / (greenCount - 1));
            int blue = Math.round(b * 255f / (blueCount - 1));
            int c = Color.rgb(red, green, blue);
            return c;
        }

        @Override
        public String getName(Object value) {
            return "";
        }

        @Override
        public boolean requiresPro(Object value) {
            return false;
        }

        @Override
        public String getMessageType() {
            return null;
        }
    }

    /**
     * Looks items up by value through a hash map built once in the constructor. If two items share
     * a value, the later one wins in the map while both stay in the list.
     */
    public abstract static class SimpleVignetteSelector implements VignetteSelector {
        public ArrayList<Item> items;
        public HashMap<Object, Item> itemsByValue = new HashMap<>();

        public SimpleVignetteSelector(Item[] items) {
            this.items = Collections.makeArrayList(items);
            initHashMap();
        }

        public SimpleVignetteSelector(ArrayList<Item> items) {
            // The list is kept as given, not copied, and the map is not rebuilt, so items added to
            // the list later are not found by value.
            this.items = items;
            initHashMap();
        }

        public void initHashMap() {
            for (Item item : items) {
                itemsByValue.put(item.value, item);
            }
        }


        @Override
        public Bitmap getVignette(Object value) {
            // This lookup, like getName and fitVignetteInsideAvailableSpace, assumes the value
            // belongs to an item; an unknown value yields a null entry and a NullPointerException.
            return itemsByValue.get(value).vignette;
        }

        @Override
        public boolean fitVignetteInsideAvailableSpace(Object value) {
            return itemsByValue.get(value).fitInsideAvailableSpace;
        }

        @Override
        public int getValueCount() {
            return items.size();
        }

        @Override
        public Object get(int index) {
            return items.get(index).value;
        }

        @Override
        public String getName(Object value) {
            return itemsByValue.get(value).name;
        }

        @Override
        public boolean requiresPro(Object value) {
            // Unlike the other lookups, an unknown value is treated as free instead of failing.
            Item item = itemsByValue.get(value);
            return item != null && item.requiresPro;
        }

        @Override
        public String getMessageType() {
            return null;
        }
    }

    /**
     * One vignette choice; by default it is scaled to fit inside its cell and is free.
     */
    public static class Item {
        public Object value;
        public Bitmap vignette;
        public boolean fitInsideAvailableSpace = true;
        public boolean requiresPro = false;
        public String name;

        public Item(Object value, Bitmap vignette) {
            this.value = value;
            // The name defaults to the value's text, so value must be non-null in these
            // constructors.
            this.name = value.toString();
            this.vignette = vignette;
        }

        public Item(Object value, Bitmap vignette, boolean requiresPro) {
            this.requiresPro = requiresPro;
            this.name = value.toString();
            this.value = value;
            this.vignette = vignette;
        }

        public Item(Object value, String name, Bitmap vignette) {
            this.value = value;
            this.name = name;
            this.vignette = vignette;
        }

        public Item(Object value, String name, Bitmap vignette, boolean requiresPro) {
            this.requiresPro = requiresPro;
            this.name = name;
            this.value = value;
            this.vignette = vignette;
        }

        public Item(Object value, String name, Bitmap vignette, boolean requiresPro, boolean fitInsideAvailableSpace) {
            this.requiresPro = requiresPro;
            this.name = name;
            this.value = value;
            this.vignette = vignette;
            this.fitInsideAvailableSpace = fitInsideAvailableSpace;
        }


    }

    /**
     * Describes a continuous value for the scale path. Constructors without a width get the
     * default of 1000 dp, and the practical bounds stay NaN unless given.
     */
    public abstract static class FloatSelector {
        public float scaleInDp = 1000;
        public float minValue = 0;
        public float maxValue = 1000f;
        public String messageType;
        public float practicalMinValue = Float.NaN;
        public float practicalMaxValue = Float.NaN;

        public String title;

        public FloatSelector(float scaleWidthInDp, float minValue, float maxValue, String messageType, String title) {
            this.scaleInDp = scaleWidthInDp;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.messageType = messageType;
            this.title = title;
        }

        public FloatSelector(float minValue, float maxValue, String messageType, String title) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.messageType = messageType;
            this.title = title;
        }

        public FloatSelector(float scaleWidthInDp, float minValue, float maxValue, float minPracticalValue, float maxPracticalValue, String messageType, String title) {
            this.scaleInDp = scaleWidthInDp;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.messageType = messageType;
            this.practicalMinValue = minPracticalValue;
            this.practicalMaxValue = maxPracticalValue;
            this.title = title;
        }

        public FloatSelector(float minValue, float maxValue, float minPracticalValue, float maxPracticalValue, String messageType, String title) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.messageType = messageType;
            this.practicalMinValue = minPracticalValue;
            this.practicalMaxValue = maxPracticalValue;
            this.title = title;
        }

        public float getScaleWidthInDp() {
            return scaleInDp;
        }

        public float getMinValue() {
            return minValue;
        }

        public float getMaxValue() {
            return maxValue;
        }

        public float getMinPracticalValue() {
            // NaN marks an unset practical bound, which then falls back to the full minimum, or to
            // the full maximum in getMaxPracticalValue.
            return Float.isNaN(practicalMinValue) ? getMinValue() : practicalMinValue;
        }

        public float getMaxPracticalValue() {
            return Float.isNaN(practicalMaxValue) ? getMaxValue() : practicalMaxValue;
        }

        public abstract void modifyParameters(Parameters parameters, float value);

        public abstract void modifyModel(Model model, float value, int modificationKind);

        public String getMessageType() {
            return messageType;
        }

        public String getTitle() {
            return title;
        }

        public String getValueText(float value) {
            // Formats with the shared formatter from FluidSelector, so every scale shows values
            // the same way.
            return FluidSelector.format.format(value);
        }

    }
}
