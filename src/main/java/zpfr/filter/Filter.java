/*
 * Filter is the base node of a tree of filters. Each node keeps named child filters in args, with
 * first-insertion order in argNames, and registers itself as a listener on every child so that
 * change events climb to the root and clear each cached SHA-1 on the way. Subclasses supply
 * preEval, eval, copy and getName. The static getX helpers read typed arguments out of evaluated
 * value maps and turn error values into PropagateException. The tree can be compared, searched,
 * rewritten, hashed from names and child hashes in sorted-key order, and written to and read from
 * a JSON array form in which an integer id lets a shared node be decoded once.
 */
package zpfr.filter;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import zenderex.Equality;
import zenderex.GSON;
import zenderex.TypedPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.type.Type;

/**
 * Implementing FilterListener lets a parent register itself on each child and hear that child's
 * changes through onChange.
 */
public abstract class Filter implements FilterListener {
  /**
   * Argument key names for setArg, getArg and the getX helpers. The string value, not the
   * constant's name, is what is stored in args and written by outJSON, so changing a value makes
   * saved JSON load its child under a different key.
   */
  public static final String
      X = "",
      Y = "",
      MASK_SCALE = "mask_scale",
      MASK_ANGLE = "mask_angle",
      MASK_X = "mask_x",
      MASK_Y = "mask_y",
      VIEW_SCALE = "view_scale",
      VIEW_ANGLE = "view_angle",
      VIEW_X = "view_x",
      VIEW_Y = "view_y",
      TEX_SCALE = "tex_scale",
      TEX_ANGLE = "tex_angle",
      TEX_X = "",
      TEX_Y = "",

      MODEL_SCALE = "model_scale",
      MODEL_ANGLE = "model_angle",
      MODEL_X = "model_x",
      MODEL_Y = "model_y",
      AMPLITUDE = "amplitude",
      ANGLE_IN_DEGREES = "angle_in_degrees",
      ANGLE_IN_RADIANS = "angle_in_radians",
      BALANCE = "balance",
      BLEND = "blend",
      BOTTOM = "bottom",
      BRIGHTNESS = "brightness",
      BRIGHTNESS2 = "brightness2",
      BLUR = "blur",
      BACKGROUND_MODE = "background_mode",
      COLOR = "color",
      COLOR1 = "color1",
      COLOR2 = "color2",
      COLOR3 = "color3",
      COLOR4 = "color4",
      COLOR5 = "color5",
      COLOR_SCHEME = "color_scheme",
      COUNT = "count",
      COUNT1 = "count1",
      COUNT2 = "count2",
      COUNT3 = "count3",
      CONTRAST = "contrast",
      CONTRAST2 = "contrast2",
      HEIGHT = "height",
      HUE = "",
      HUE2 = "",
      DUMMY = "dummy",
      DISTORTION = "distortion",
      EXTRAPOLATION = "extrapolation",
      EXTRAPOLATION2 = "extrapolation2",
      FREQUENCY = "frequency",
      FRAME = "frame",
      FLIPX1 = "flip_x1",
      FLIPX2 = "flip_x2",
      FLIPY1 = "flip_y1",
      FLIPY2 = "flip_y2",
      GAMMA = "gamma",
      BLEND1 = "blend1",
      BLEND2 = "blend2",
      BLEND3 = "blend3",
      GLOW = "glow",
      GRADIENT = "gradient",
      GREEN = "green",
      BLUE = "blue",
      HORIZONTAL = "horizontal",
      HEX = "HEX",
      INTENSITY = "intensity",
      INTENSITY1 = "intensity1",
      INTENSITY2 = "intensity2",
      INTENSITY3 = "intensity3",
      INTENSITY4 = "intensity4",
      INTENSITY5 = "intensity5",
      INLINE = "INLINE",
      LEFT = "left",
      MAX = "min",
      MIN = "max",

      MIDTONES = "midtones",
      MIRROR = "mirror",

      META_SOURCE_PRIORITY = "meta_source_priority",
      MODE = "mode",
      NORMALIZE = "normalize",

      OFFSET = "offset",
      OFFSETX = "offset_x",
      OFFSETY = "offset_y",
      ORIENTATION = "orientation",
      PALETTE = "palette",
      PHASE = "phase",
      POWER = "POWER",
      PRIORITY = "PRIORITY",
      RADIUS = "radius",
      RED = "red",
      RESOLUTION = "resolution",
      RIGHT = "right",
      ROUNDEDNESS = "roundedness",
      ROTATION_X = "rotation_x",
      ROTATION_Y = "rotation_y",
      ROTATION_Z = "rotation_z",
      SATURATION = "saturation",
      SATURATION2 = "saturation2",
      SCALE = "scale",
      SCALEX = "scale_x",
      SCALEY = "scale_y",
      SCATTER = "scatter",
      SEED = "seed",
      SHADOW = "shadow",
      SHADOWS = "shadows",
      SILENT = "SILENT",
      SIZE = "size",
      SIZE1 = "size1",
      SIZE2 = "size2",
      SIZE3 = "size3",
      SIZEX = "size_x",
      SIZEY = "size_y",

      SOURCE = "source",
      SOURCE2 = "source2",
      SOURCE3 = "source3",
      SOURCE4 = "source4",
      SOURCE_MASK = "source mask",

      SPIRAL = "SPIRAL",
      STEP = "step",
      SUB_ASPECT_RATIO = "sub_aspect_ratio",
      TEXT = "text",
      THRESHOLD = "threshold",
      TOP = "top",
      TRANSITION = "transition",
      WIDTH = "width",

      THICKNESS = "thickness",

      VERTICAL = "vertical",
      WIDENING = "widening",


      LOWRES_COLOR_BLEED = "lowres_color_bleed",
      DITHERING = "dithering",
      POSTERIZE_COUNT = "posterize_cout",
      PIXELCOUNT = "pixel_count",


      CIRCLE = "CIRCLE",
      CIRCLE2 = "CIRCLE2",
      GRID = "GRID",
      URI = "uri",
      VARIABILITY = "variability",

      COLOR_VARIABILITY = "color_variability",
      RADIUS_VARIABILITY = "radius_variability",
      HUE_OFFSET = "hue_offsets",
      ASPECT_RATIO = "aspect_ratio",

      BLEND_TYPE = "blend_type",

      RED_TO_RED = "red_to_red",
      RED_TO_GREEN = "red_to_green",
      RED_TO_BLUE = "red_to_blue",
      GREEN_TO_RED = "green_to_red",
      GREEN_TO_GREEN = "green_to_green",
      GREEN_TO_BLUE = "green_to_blue",
      BLUE_TO_RED = "blue_to_red",
      BLUE_TO_GREEN = "blue_to_green",
      BLUE_TO_BLUE = "blue_to_blue",

      DISPLACEMENT_MAP = "displacement_map",

      LOCAL_CONTRAST = "local contrast",
      DISPLACEMENT = "displacement",
      MODE2 = "mode2",
      SCANLINES = "scanlines",
      PERSPECTIVE = "perspective",
      THINNESS = "thinness",
      SEPARATION = "separation",
      REGULARITY = "regularity",

      HARDNESS = "hardness",

      LIGHT_SOURCE_DISTANCE = "light_source_distance",
      LIGHT_SOURCE_ANGLE = "light_source_angle",
      LIGHT_SOURCE_ANGLE_X = "light_source_angle_x",
      LIGHT_SOURCE_ANGLE_Y = "light_source_angle_y",


      SIZE_SHAPE = "size_shape"

  ;

  /**
   * More argument key names. The same rule holds: the string value is the stored and serialized
   * key.
   */
  public static final String
      ITERATIONS = "iterations",
      INVERT_AREA = "invert_area",
      NORMAL_SMOOTHING = "normal_smoothing",
      SURFACE_SMOOTHNESS = "surface_smoothness",
      RANDOMSEED = "random_seed",
      TOLERANCE = "tolerance",
      DAMPENING = "dampening",
      PERTURBATION = "perturbation",
      SMOOTHING = "smoothing",
      REFLECTIVITY = "reflectivity",
      SPECULAR = "specular",
      LOCUS_MODE = "locus_mode",
      DISPERSION = "dispersion",
      STROKE_WIDTH = "stroke_width",
      LENGTH = "length",
      STROKES = "strokes",
      SCALE1 = "scale1",
      SCALE2 = "scale2",
      SCALE3 = "scale3",

      RADIUS2 = "radius2",
      PHASE2 = "phase2",
      STYLE = "style",
      TYPE = "type",
      HIGHLIGHTS = "highlights",
      MAX_HEIGHT = "max_height",
      MAX_WIDTH = "max_width",

      MAPPED_WIDTH = "mapped_width",
      MAPPED_HEIGHT = "mapped_height",

      X1 = "",
      Y1 = "",
      X2 = "",
      Y2 = "",
      X3 = "",
      Y3 = "",
      BLUR_VIGNETTING = "blur_vignetting",
      VIGNETTING = "vignetting"
  ;


  /**
   * Single-entry maps, each filled once in the static initializer below with one decoded key
   * mapped to 0 or 1.
   */
  public static final HashMap<String,Object> PRIORITY_0 = new HashMap<>();
  public static final HashMap<String,Object> PRIORITY_1 = new HashMap<>();

  /**
   * Class.toString yields the word "class" followed by the fully qualified name, so the tag is
   * that text.
   */
  public static final String TAG = Filter.class.toString();

  static {
    // The key is decoded once at class load, so both priority maps share the same key object.
    String key = StringDecoder2.decode("");
    PRIORITY_0.put(key,0);
    PRIORITY_1.put(key,1);
  }


  /**
   * Key groups for up to six loci, each with an x, y, scale and angle key.
   */
  public static final String
      LOCUS1_X = "locus1_x",
      LOCUS1_Y = "locus1_y",
      LOCUS1_SCALE = "locus1_scale",
      LOCUS1_ANGLE = "locus1_angle";

  public static final String

      LOCUS2_X = "locus2_x",
      LOCUS2_Y = "locus2_y",
      LOCUS2_SCALE = "locus2_scale",
      LOCUS2_ANGLE = "locus1_angle";

  public static final String

      LOCUS3_X = "locus3_x",
      LOCUS3_Y = "locus3_y",
      LOCUS3_SCALE = "locus3_scale",
      LOCUS3_ANGLE = "locus1_angle";

  public static final String

      LOCUS4_X = "locus4_x",
      LOCUS4_Y = "locus4_y",
      LOCUS4_SCALE = "locus4_scale",
      LOCUS4_ANGLE = "locus1_angle";

  public static final String
      LOCUS5_X = "locus5_x",
      LOCUS5_Y = "locus5_y",
      LOCUS5_SCALE = "locus5_scale",
      LOCUS5_ANGLE = "locus1_angle",


      LOCUS6_X = "locus6_x",
      LOCUS6_Y = "locus6_y",
      LOCUS6_SCALE = "locus6_scale",
      LOCUS6_ANGLE = "locus6_angle"

  ;


  /**
   * Shared Gson instance that decodeJSONArray uses to read the id and class name from the first
   * two array elements.
   */
  public static Gson gson = new Gson();
  /**
   * Child filters by key. argNames must hold exactly these keys; setArg, setArgs and removeArg
   * keep the two in step.
   */
  protected HashMap<String, Filter> args = new HashMap<String, Filter>();
  /**
   * Insertion order of args keys. It drives iteration in equals, replaceFirst, replaceAll,
   * replace, copyChildren and getArgName. out, outJSON and computeSHA1 sort a copy instead, so
   * their output does not depend on this order.
   */
  protected ArrayList<String> argNames = new ArrayList<>();
  /**
   * A set, so registering the same parent twice keeps a single entry. Every access is wrapped in
   * synchronized(listeners).
   */
  protected HashSet<FilterListener> listeners = new HashSet<FilterListener>();
  /**
   * The base answer is false for any resolution, sub-sampling factor or pre-value map.
   */
  public boolean validateArgs(int resWidth, int resHeight, int sub_sampling_factor, HashMap<String, PreValue> pre_values) {
    return false;
  }
  /**
   * The getPreValue, getFloatPreValue and getType helpers below read entries of the preValues map.
   */
  public abstract PreValue preEval(HashMap<String, PreValue> preValues, EvalContext context);
  /**
   * Implementations read inputs with the static getX helpers, which throw PropagateException when
   * an input value is an error.
   */
  public abstract Value eval(Task owner, HashMap<String, Value> values, String methodPath,
                             EvalContext context)throws EvalException;

  /**
   * copyChildren gives an implementation deep copies of every child through each child's own
   * copy().
   */
  public abstract Filter copy();
  public abstract String getName();

  // lets Kotlin code reach the static helpers as Filter.Companion.getInt(...) and the like
  public static abstract class Companion extends Filter {}

  /**
   * The base answer is false for every argument name.
   */
  protected boolean prioritizeFullsizeForPreviewArg(String argName) {
    return false;
  }
  public boolean isPreviewable() {
    return true;
  }

  public boolean isBlendable() {
    return false;
  }

  public boolean isIntensityBlendable() {
    return false;
  }

  /**
   * The base answer is false for every pair of argument names.
   */
  public boolean isGeometricallyLinked(String arg1, String arg2) {
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    // The classes must match exactly, so an instance of a subclass never equals an instance of its
    // parent class.
    if (!obj.getClass().equals(getClass())) {
      return false;
    }
    Filter filter = (Filter)obj;
    // With equal counts, comparing each of this filter's keys against the same key on the other
    // side covers both maps.
    if (argNames.size() != filter.argNames.size()) {
      return false;
    }
    for (String argName : argNames) {
      if (!Equality.equal(args.get(argName),filter.args.get(argName))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Follows Identity wrappers down through one fixed decoded key until it reaches a node that is
   * not an Identity. If an Identity lacks that arg, getArg returns null, null is not an instanceof
   * Identity, and the method returns null.
   */
  public Filter fastForward() {
    Filter arg = this;
    while (arg instanceof Identity) {
      arg = arg.getArg(StringDecoder2.decode(""));
    }
    return arg;
  }

  /**
   * Works like equals, but both sides are first unwrapped by fastForward. An Identity wrapping X
   * therefore compares as X itself.
   */
  public boolean equalsIgnoringId(Object obj) {
    Filter arg1 = fastForward();
    Filter arg2 = ((Filter)obj).fastForward();
    if (!arg2.getClass().equals(arg1.getClass())) {
      return false;
    }
    if (arg1.argNames.size() != arg2.argNames.size()) {
      return false;
    }
    for (String argName : arg1.argNames) {
      if (!Equality.equal(arg1.args.get(argName),arg2.args.get(argName))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the lazily computed SHA-1 strings after an exact class check. Each call may trigger
   * computeSHA1 on either tree.
   */
  public boolean equalsBySHA(Object obj) {
    if (!obj.getClass().equals(getClass())) {
      return false;
    }
    Filter filter = (Filter)obj;
    return getSHA1().equals(filter.getSHA1());
  }

  /**
   * Depth-first pre-order search. This node is tested before its children, and children are
   * visited in args.values() order, which is HashMap order rather than argNames order. Returns the
   * first node equal to filter, or null if there is none.
   */
  public Filter find(Filter filter) {
    if (equals(filter)) {
      return this;
    }
    for (Filter arg : args.values()) {
      Filter result = arg.find(filter);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * The predicate is never applied to this node, only to its descendants. A matching child is
   * replaced without searching inside it, and the walk stops at the first replacement in argNames
   * order.
   */
  public boolean replaceFirst(TypedPredicate<Filter> predicate, Filter newFilter) {
    for (String argName : argNames) {
      Filter oldFilter = args.get(argName);
      if (predicate.eval(oldFilter)) {
        setArg(argName,newFilter);
        return true;
      } else if (oldFilter.replaceFirst(predicate,newFilter)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces every matching child and recurses only into children that did not match, so
   * newFilter's own subtree is never searched. The same newFilter instance is placed at every
   * match, and each parent registers on it as a listener.
   */
  public boolean replaceAll(TypedPredicate<Filter> predicate, Filter newFilter) {
    boolean matched = false;
    for (String argName : argNames) {
      Filter oldFilter = args.get(argName);
      if (predicate.eval(oldFilter)) {
        setArg(argName, newFilter);
        matched = true;
      } else {
        // The |= keeps matched true once any branch has replaced something.
        matched |= oldFilter.replaceAll(predicate, newFilter);
      }
    }
    return matched;
  }

  /**
   * Only direct children are checked, using equals. The first match in argNames order is swapped,
   * with no recursion.
   */
  public boolean replace(Filter oldFilter, Filter newFilter) {
    for (String argName : argNames) {
      Filter filter = args.get(argName);
      if (filter.equals(oldFilter)) {
        setArg(argName, newFilter);
        return true;
      }
    }
    return false;
  }



  /**
   * Each child is deep-copied and set on copy through setArg. copy therefore listens to its new
   * children and fires one change event per child.
   */
  public void copyChildren(Filter copy) {
    for (String argName : argNames) {
      Filter arg = args.get(argName);
      copy.setArg(argName,arg.copy());
    }
  }

  /**
   * Matches argNames.size() because setArg adds a name only for a new key and removeArg removes
   * both entries.
   */
  public int getArgCount() {
    return args.size();
  }

  public String getArgName(int argNum) {
    return argNames.get(argNum);
  }

  public Filter getArg(String key) {
    return args.get(key);
  }

  /**
   * Returns null unless the arg is a Constant holding a Number. For example, Constant(3) with an
   * Integer value gives 3.0f.
   */
  public Float getArgAsFloat(String key) {
    Filter arg = getArg(key);
    if (!(arg instanceof Constant)) {
      return null;
    }
    Value value = ((Constant)arg).getValue();
    if (value.getValue() instanceof Number) {
      return ((Number)value.getValue()).floatValue();
    }
    return null;
  }


  /**
   * Same test as the nullable form, but any miss returns def. For example, a missing key with def
   * 1.5f gives 1.5f.
   */
  public float getArgAsFloat(String key, float def) {
    Filter arg = getArg(key);
    if (!(arg instanceof Constant)) {
      return def;
    }
    Value value = ((Constant)arg).getValue();
    if (value.getValue() instanceof Number) {
      return ((Number)value.getValue()).floatValue();
    }
    return def;
  }

  /**
   * Wraps a plain value in a Constant. setArg(RADIUS, 2.5f) therefore stores a Constant child
   * under "radius".
   */
  public synchronized void setArg(String key, Object value) {
    setArg(key,new Constant(value));
  }

  // setArg propagates change events to the listeners.
  public synchronized void setArg(String key, Filter filter) {
    // Detaching from the old child first stops its later changes from reaching this node. A new
    // key is appended to argNames, and a replaced key keeps its original position.
    if (args.containsKey(key)) {
      args.get(key).removeListener(this);
    } else {
      argNames.add(key);
    }
    args.put(key, filter);
    filter.addListener(this);
    // fireChange clears this node's SHA-1 and notifies parents, which clear theirs in turn through
    // onChange.
    fireChange(null);
  }
  // The marker selects between a normal and a silent change event.
  public synchronized void setArg(String key, Filter filter, Object marker) {
    if (args.containsKey(key)) {
      args.get(key).removeListener(this);
    } else {
      argNames.add(key);
    }
    args.put(key, filter);
    filter.addListener(this);
    // The comparison uses !=, so object identity with the decoded value, not string content, picks
    // the branch. The silent branch only clears SHA-1 caches up the chain of parent filters.
    if (marker != StringDecoder2.decode("")) {
      fireChange(marker);
    } else {
      fireSilentChange();
    }
  }

  /**
   * keys and filters are parallel arrays read up to keys.length. All entries are stored before a
   * single event is fired for the whole batch.
   */
  public synchronized void setArgs(String[] keys, Filter[] filters, Object marker) {
    int argCount = keys.length;
    for (int i = 0; i < argCount; i++) {
      String key = keys[i];
      Filter filter = filters[i];
      if (args.containsKey(key)) {
        args.get(key).removeListener(this);
      } else {
        argNames.add(key);
      }
      args.put(key, filter);
      filter.addListener(this);
    }
    if (marker != StringDecoder2.decode("")) {
      fireChange(marker);
    } else {
      fireSilentChange();
    }
  }

  /**
   * Runs setArg on the calling thread. The call returns only after all listeners have been
   * notified.
   */
  public synchronized void setArgAsync(String key, Filter filter) {
    setArg(key, filter);
  }

  public void setArgAsync(String key, Filter filter, Object marker) {
    setArg(key, filter, marker);
  }

  public void setArgAsync(String[] keys, Filter[] filters, Object marker) {
    setArgs(keys, filters, marker);
  }



  /**
   * The change event fires even when the key was absent. argNames.remove(key) takes a String, so
   * it removes by value rather than by index.
   */
  public void removeArg(String key) {
    if (args.containsKey(key)) {
      args.get(key).removeListener(this);
      args.remove(key);
      argNames.remove(key);
    }
    fireChange(null);
  }

  /**
   * True if any descendant reports true. Without an override, a node with no args returns false.
   */
  public boolean isVariable() {
    for (Filter arg : args.values()) {
      if (arg.isVariable()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the name followed by the root SHA of each map value, in key-sorted order and separated
   * by spaces. The keys themselves are not written. For example, name "mix" with {b:"x<1>", a:"y"}
   * gives "mix y x".
   */
  public String getSignature(HashMap<String, String> argRootSHAKeys) {
    String name = getName();
    StringBuffer signatureBuffer = new StringBuffer(name);
    ArrayList<String> keys = new ArrayList<>(argRootSHAKeys.keySet());
    Collections.sort(keys);
    for (String key : keys) {
      signatureBuffer.append(" ");
      signatureBuffer.append(getRootSHA(argRootSHAKeys.get(key)));
    }
    return signatureBuffer.toString();
  }

  /**
   * Same layout as getSignature, with each root SHA taken from the Value's own getSHA1.
   */
  public String getSignatureFromValues(HashMap<String, Value> argValues) {
    String name = getName();
    StringBuffer signatureBuffer = new StringBuffer(name);
    ArrayList<String> keys = new ArrayList<>(argValues.keySet());
    Collections.sort(keys);
    for (String key : keys) {
      signatureBuffer.append(" ");
      signatureBuffer.append(getRootSHA(argValues.get(key).getSHA1()));
    }
    return signatureBuffer.toString();
  }

  /**
   * Same layout again, with each root SHA taken from the PreValue's getSHA1.
   */
  public String getSignatureFromPreValues(HashMap<String, PreValue> preValues) {
    String name = getName();
    StringBuffer signatureBuffer = new StringBuffer(name);
    ArrayList<String> keys = new ArrayList<>(preValues.keySet());
    Collections.sort(keys);
    for (String key : keys) {
      signatureBuffer.append(" ");
      signatureBuffer.append(getRootSHA(preValues.get(key).getSHA1()));
    }
    return signatureBuffer.toString();
  }

  /**
   * Cuts at the first '<'. "abc<def>" gives "abc", "<x" gives an empty string, and text without
   * '<' is returned unchanged.
   */
  public static String getRootSHA(String SHA) {
    int index = SHA.indexOf('<');
    if (index >= 0) {
      return SHA.substring(0,index);
    }
    return SHA;
  }


  /**
   * The error check comes first, so an error value raises PropagateException even when its type
   * would not match. A missing key or wrong type raises IncorrectArgumentException.
   */
  public static String getString(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value == null || !(value.getValue() instanceof String)) {
      throw new IncorrectArgumentException(key,values.get(key));
    }
    return (String)value.getValue();
  }

  /**
   * A missing or non-String value yields def, but an error value still throws.
   */
  public static String getString(String key, HashMap<String, Value> values, String def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof String) {
      return (String)value.getValue();
    }
    return def;
  }



  /**
   * Same order of checks as getString, for Uri values.
   */
  public static Uri getUri(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value == null || !(value.getValue() instanceof Uri)) {
      throw new IncorrectArgumentException(key,values.get(key));
    }
    return (Uri)value.getValue();
  }

  public static Uri getUri(String key, HashMap<String, Value> values, Uri def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Uri) {
      return (Uri)value.getValue();
    }
    return def;
  }

  /**
   * Accepts the stored object when its class is type or a subtype. Primitive classes such as
   * int.class never pass isAssignableFrom for boxed values, so def is returned.
   */
  public static <T> T get(Class<T> type, String key, HashMap<String, Value> values, T def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && type.isAssignableFrom(value.getValue().getClass())) {
      return (T)value.getValue();
    }
    return def;
  }

  /**
   * intValue truncates toward zero: 2.9f becomes 2 and -2.9f becomes -2.
   */
  public static int getInt(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value == null || !(value.getValue() instanceof Number)) {
      throw new IncorrectArgumentException(key,values.get(key));
    }
    return ((Number)value.getValue()).intValue();
  }

  public static int getInt(String key, HashMap<String, Value> values, int def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Number) {
      return ((Number)value.getValue()).intValue();
    }
    return def;
  }

  /**
   * Like getInt with a default, but def is an Integer, so a caller can pass null to detect a
   * missing or non-numeric value.
   */
  public static Integer getInteger(String key, HashMap<String, Value> values, Integer def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Number) {
      return ((Number) value.getValue()).intValue();
    }
    return def;
  }

  /**
   * Only a Boolean value passes. The strings "true" or "false" raise IncorrectArgumentException.
   */
  public static boolean getBoolean(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value == null || !(value.getValue() instanceof Boolean)) {
      throw new IncorrectArgumentException(key,values.get(key));
    }
    return ((Boolean)value.getValue()).booleanValue();
  }

  public static boolean getBoolean(String key, HashMap<String, Value> values, boolean def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Boolean) {
      return ((Boolean)value.getValue()).booleanValue();
    }
    return def;
  }

  /**
   * Any Number is accepted and widened or narrowed with floatValue, so an Integer 3 gives 3.0f.
   */
  public static float getFloat(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value == null || !(value.getValue() instanceof Number)) {
      throw new IncorrectArgumentException(key,values.get(key));
    }
    return ((Number)value.getValue()).floatValue();
  }

  public static float getFloat(String key, HashMap<String, Value> values, float def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Number) {
      return ((Number)value.getValue()).floatValue();
    }
    return def;
  }

  /**
   * Accepts either a Bitmap or a ScaledBitmap, whose bitmap field is returned unwrapped. Anything
   * else throws.
   */
  public static Bitmap getBitmap(String key, HashMap<String, Value> values) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Bitmap) {
      return (Bitmap)value.getValue();
    } else if (value != null && value.getValue() instanceof ScaledBitmap) {
      return ((ScaledBitmap)value.getValue()).bitmap;
    }
    throw new IncorrectArgumentException(key,values.get(key));
  }

  public static Bitmap getBitmap(String key, HashMap<String, Value> values, Bitmap def) throws EvalException {
    Value value = values.get(key);
    if (value != null && value.isError()) {
      throw new PropagateException(value);
    }
    if (value != null && value.getValue() instanceof Bitmap) {
      return (Bitmap)value.getValue();
    } else if (value != null && value.getValue() instanceof ScaledBitmap) {
      return ((ScaledBitmap)value.getValue()).bitmap;
    }
    return def;
  }

  /**
   * Unlike the Value helpers, there is no error check here. A missing entry, a null inner value or
   * a type mismatch all yield def.
   */
  public static <T> T getPreValue(Class<T> type, String key, HashMap<String, PreValue> values, T def) {
    PreValue value = values.get(key);
    if (value != null && value.getValue() != null && type.isAssignableFrom(value.getValue().getClass())) {
      return (T)value.getValue();
    }
    return def;
  }

  /**
   * Any Number is converted with floatValue. Everything else, including null, yields def.
   */
  public static float getFloatPreValue(String key, HashMap<String, PreValue> values, float def) {
    PreValue value = values.get(key);
    if (value != null && value.getValue() != null && value.getValue() instanceof Number) {
      return ((Number)value.getValue()).floatValue();
    }
    return def;
  }

  /**
   * Separates a missing key, which yields def, from a key that is present but null or of another
   * type, which yields nullValue.
   */
  public static <T> T getPreValue(Class<T> type, String key, HashMap<String, PreValue> values, T def, T nullValue) {
    PreValue value = values.get(key);
    if (value != null) {
      if (value.getValue() != null && type.isAssignableFrom(value.getValue().getClass())) {
        return (T)value.getValue();
      }
      return nullValue;
    }
    return def;
  }


  /**
   * Reads straight from the filter tree without evaluation. Only a Constant arg whose value has a
   * matching type returns that value; otherwise def is returned.
   */
  public static <T> T getConstantValue(Class<T> type, Filter filter, String key, T def) {
    Filter argument = filter.getArg(key);
    if (argument != null && argument instanceof Constant) {
      Value value = ((Constant)argument).getValue();
      if (value != null && value.getValue() != null && type.isAssignableFrom(value.getValue().getClass())) {
        return (T)value.getValue();
      }
    }
    return def;
  }

  /**
   * Falls back to def when the key is missing or its PreValue reports a null type.
   */
  public static Type getType(String key, HashMap<String, PreValue> values, Type def) {
    PreValue value = values.get(key);
    if (value != null) {
      Type type = value.getType();
      if (type != null) {
        return type;
      }
    }
    return def;
  }

  /**
   * A HashSet collapses duplicate keys found in different branches.
   */
  public Collection<String> getDataKeys() {
    HashSet<String> results = new HashSet<>();
    getDataKeys(results);
    return results;
  }

  public void getDataKeys(HashSet<String> results) {
    for (String argName : argNames) {
      Filter arg = getArg(argName);
      // Under one decoded arg name, a String held by a Constant is collected and that arg is not
      // searched further. Every other arg is searched recursively.
      if (StringDecoder2.decode("").equals(argName)) {
        if (arg instanceof Constant) {
          Object value = ((Constant)arg).getValue().getValue();
          if (value instanceof String) {
            results.add(value.toString());
          }
        }
      } else {
        arg.getDataKeys(results);
      }
    }
  }



  /**
   * Writes the quoted name and then each child's out() in sorted-key order, all inside brackets.
   * Keys are not written, and a null child prints as null.
   */
  public String out() {
    StringBuffer sb = new StringBuffer("[\"" + getName() + "\"");
    ArrayList<String> keys = new ArrayList<>(argNames);
    Collections.sort(keys);
    for (String key : keys) {
      Filter filter = args.get(key);
      sb.append(" ");
      sb.append(filter == null ? null : filter.out());
    }

    sb.append("]");
    return sb.toString();
  }

  /**
   * Writes an array holding hashCode() as the id, the canonical class name and an object mapping
   * each sorted key to that child's outJSON. A node reached twice writes the same id, which
   * decodeJSONArray uses to rebuild one shared instance.
   */
  public String outJSON() {
    StringBuffer sb = new StringBuffer(
        "[" + hashCode() + StringDecoder2.decode("") + getClass().getCanonicalName() + StringDecoder2.decode(""));
    ArrayList<String> keys = new ArrayList<>(argNames);
    Collections.sort(keys);
    boolean useComma = false;
    for (String key : keys) {
      sb.append((useComma ? "," : "") + "\"" + key + "\":");
      Filter filter = args.get(key);
      sb.append(filter.outJSON());
      useComma = true;
    }

    sb.append("}]");
    return sb.toString();
  }

  /**
   * Each top-level decode starts with an empty id map.
   */
  public static Filter inJSON(String jsonString) {
    return inJSON(jsonString, new HashMap<Integer, Filter>());
  }

  public static Filter inJSON(String jsonString, HashMap<Integer, Filter> filters) {
    // Parsing happens outside the try, so malformed JSON throws to the caller. Decode failures are
    // printed to stderr and yield null.
    JsonArray jsonStructure = new JsonParser().parse(jsonString).getAsJsonArray();
    try {
      return decodeJSONArray(jsonStructure, filters);
    } catch (Exception e) {
      System.err.println(e);
    }
    return null;
  }


  public static Filter decodeJSONArray(JsonArray array, HashMap<Integer, Filter> filters) throws Exception {
    // Element 0 is the id and element 1 is the class name.
    int id = gson.fromJson(array.get(0), int.class);
    String className = gson.fromJson(array.get(1), String.class);
    Filter filter = null;
    try {
      // An id already seen returns the same instance, so a node shared in the output stays shared
      // after decoding.
      if (filters.containsKey(id)) {
        return filters.get(id);
      }
      // One decoded class name marks a constant. Element 2 holds its Type and element 3 its value,
      // converted according to that Type.
      if (StringDecoder2.decode("").equals(className)) {
        Type type = Type.inJSON(array.get(2));
        JsonElement value = array.get(3);
        if (type instanceof zpfr.filter.type.Boolean) {
          filter = new Constant(value.getAsBoolean());
        } else if (type instanceof zpfr.filter.type.Float) {
            filter = new Constant(value.getAsFloat());
        } else if (type instanceof zpfr.filter.type.Integer) {
            filter = new Constant(value.getAsInt());
        } else if (type instanceof zpfr.filter.type.String) {
          filter = new Constant(value.getAsString());
        } else if (type instanceof zpfr.filter.type.Array) {
          zpfr.filter.type.Array typeArray = (zpfr.filter.type.Array) type;
          Object jsonObject = GSON.toJavaObjects(value);
          filter = new Constant(jsonObject);
        } else {
          filter = null;
        }
        if (filter == null) {
          throw new IllegalArgumentException();
        }
        filters.put(id,filter);
      } else {
        // The class is loaded without running its static initializers. It must be a Filter
        // subclass and must have a no-argument constructor for newInstance.
        Class<?> filterClass = Class.forName(className, false, Filter.class.getClassLoader());
        if (!Filter.class.isAssignableFrom(filterClass)) {
          throw new IllegalArgumentException();
        }
        filter = ((Filter)filterClass.newInstance());
        // The filter is registered before its children are decoded, so a child that refers back to
        // this id gets this instance instead of recursing again.
        filters.put(id,filter);
        JsonElement jsonElement = array.get(2);
        if (jsonElement instanceof JsonObject) {
          for (Map.Entry<String, JsonElement> entry : ((JsonObject) jsonElement).entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Only entries whose value is a JSON array become args. Other entries are skipped.
            if (value instanceof JsonArray) {
              filter.setArg(key, decodeJSONArray((JsonArray) value, filters));
            }
          }
        }
      }
    } catch (Exception e) {
      // a decoding error yields whatever filter was built so far, or null
    }
    // The returned filter may be only partly built.
    return filter;
  }


  /**
   * Follows the chain through one decoded arg. A node named "blur" wrapping a leaf "load" gives
   * "blur(load)".
   */
  public String outShort() {
    Filter arg = getArg(StringDecoder2.decode(""));
    if (arg == null) {
      return getName();
    }
    return getName() + "(" + arg.outShort() + ")";
  }


  @Override
  public void onChange(Filter filter, Object marker) {
    // This node's hash depends on its children's hashes, so a child change must clear it before
    // the event is passed upward with the same marker.
    SHA1 = null;
    fireChange(marker);
  }

  /**
   * The listener set is copied under its lock and called outside it. A listener may therefore add
   * or remove listeners during the callback without a ConcurrentModificationException. Callbacks
   * run on the calling thread.
   */
  public void fireChange(Object marker) {
    SHA1 = null;
    ArrayList<FilterListener> copy;
    synchronized (listeners) {
      copy = new ArrayList<FilterListener>(listeners);
    }
    for (FilterListener listener : copy) {
      listener.onChange(this, marker);
    }
  }

  public void fireChangeAsync(Object marker) {
    fireChange(marker);
  }

  /**
   * Only listeners that are Filters are reached, and each of them clears its cache and recurses
   * upward. No onChange is called.
   */
  public void fireSilentChange() {
    SHA1 = null;
    ArrayList<FilterListener> copy;
    synchronized (listeners) {
      copy = new ArrayList<FilterListener>(listeners);
    }
    for (FilterListener listener : copy) {
      if (listener instanceof Filter) {
        ((Filter)listener).fireSilentChange();
      }
    }
  }

  public void addListener(FilterListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeListener(FilterListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  public void clearListeners() {
    synchronized (listeners) {
      listeners.clear();
    }
  }

  /**
   * Cached hash of this subtree. null means stale, and getSHA1 recomputes it on demand.
   */
  protected String SHA1 = null;

  public String getSHA1() {
    if (SHA1 == null) {
      computeSHA1();
    }
    return SHA1;
  }

  /**
   * Counts cache misses and hits on the context while returning the same value as getSHA1().
   */
  public String getSHA1(EvalContext context) {
    if (SHA1 == null) {
      computeSHA1();
      context.SHA1computed++;
    } else {
      context.SHA1notComputed++;
    }
    return SHA1;
  }

  /**
   * Hashes the name followed by each child's SHA-1 in sorted-key order. Keys set only the order,
   * not the content. For example, "mix" with children hashing to "aa" (key a) and "bb" (key b)
   * hashes "mix aa bb". Child caches are reused.
   */
  protected void computeSHA1() {
    StringBuffer uriBuffer = new StringBuffer(getName());
    ArrayList<String> keys = new ArrayList<>(argNames);
    Collections.sort(keys);
    for (String key : keys) {
      Filter arg = args.get(key);
      uriBuffer.append(" ");
      uriBuffer.append(arg.getSHA1());
    }
    SHA1 = Value.getSHA1(uriBuffer.toString());
  }

  /**
   * True if any key anywhere in the tree maps to null.
   */
  public boolean hasNullArg() {
    for (String argName: args.keySet()) {
      Filter arg = args.get(argName);
      if (arg == null || arg.hasNullArg()) {
        return true;
      }
    }
    return false;
  }

  public HashSet<String> getNullArgs() {
    return getNullArgs(new HashSet<String>());
  }

  /**
   * Only key names are collected, not paths, so the same key being null in two subtrees gives one
   * entry.
   */
  public HashSet<String> getNullArgs(HashSet<String> result) {
    for (String argName: args.keySet()) {
      Filter arg = args.get(argName);
      if (arg == null) {
        result.add(argName);
      } else {
        arg.getNullArgs(result);
      }
    }
    return result;
  }


  /**
   * Named references to other filters. The map is created on the first addRef.
   */
  protected HashMap<String, Filter> refs = null;

  /**
   * Returns this so that calls can be chained.
   */
  public Filter addRef(String path, Filter filter) {
    if (refs == null) {
      refs = new HashMap<String, Filter>();
    }
    refs.put(path, filter);
    return this;
  }

  public Filter getRef(String path) {
    // the decoded key refers to this filter itself
    if (StringDecoder2.decode("").equals(path)) {
      return this;
    }
    return refs.get(path);
  }

  /**
   * Uses locus mode 0.
   */
  public void initLocusFields() {
    initLocusFields(0);
  }

  public void initLocusFields(int locusMode) {
    // setArg(String, Object) wraps the int mode and each float below in a Constant, and each call
    // fires its own change event.
    setArg(StringDecoder2.decode(""),locusMode);



    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.75f);
    // one key shared by the first five loci
    String sharedKey = StringDecoder2.decode("");
    setArg(sharedKey,0.0f);

    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),1.0f);
    setArg(sharedKey,0.0f);

    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),1.0f);
    setArg(sharedKey,0.0f);

    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),4.0f);
    setArg(sharedKey,0.0f);

    setArg(StringDecoder2.decode(""),-3.5f);
    setArg(StringDecoder2.decode(""),-12.0f);
    setArg(StringDecoder2.decode(""),3.0f);
    setArg(sharedKey,0.0f);

    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),0.0f);
    setArg(StringDecoder2.decode(""),3.0f);
    setArg(StringDecoder2.decode(""),0.0f);

  }
}
