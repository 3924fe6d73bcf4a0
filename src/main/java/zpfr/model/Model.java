/*
 * Holds the editing state behind the screens and tells observers of each change through Message
 * objects. The filter chain runs from sourceFilter, which setSource points at a DataProvider key,
 * through preFilter to resultFilter, whose argument is the current top filter. Model listens to
 * resultFilter and pushes a copy of that graph into the history whenever a change arrives marked
 * PRIORITY_1. Undo, redo, bookmarks and effect cancelling all go through restoreState, which
 * copies a stored graph back and links it to the live preFilter and sourceFilter. Export planning
 * and file naming are separate helpers that read the current result and the settings.
 */
package zpfr.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import zenderex.Bitmaps;
import zenderex.Dimensions;
import zenderex.Function1;
import zenderex.Log;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Observable;

import sbzr.DataProvider;

import unnamed.StringDecoder2;

import zpfr.Constants;
import zpfr.filter.Bookmarks;
import zpfr.filter.Cache;
import zpfr.filter.Constant;
import zpfr.filter.EvalContext;
import zpfr.filter.Filter;
import zpfr.filter.FilterListener;
import zpfr.filter.FilterRef;
import zpfr.filter.FilterState;
import zpfr.filter.History;
import zpfr.filter.Identity;
import zpfr.filter.LoadImage;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.PreValue;
import zpfr.filter.color.ColorAdjustGL;
import zpfr.ui.PapActivity;

/**
 * The document of the program: the source picture and the filter graph computed from it
 * (sourceFilter -> preFilter -> effect -> resultFilter), the evaluator and the computed result,
 * the history of the result filter (undo / redo) and the bookmarks.
 * Observers get a {@link Message} for each change.
 */
public class Model extends Observable implements History.Listener, FilterListener {

	public static final String TAG = Model.class.toString();

	/**
	 * Shared preferences file that getVideoDir and setVideoDir read and write.
	 */
	protected static final String PREFERENCES_NAME = Model.class.getName();
	protected static final String PREFERENCE_VIDEO_DIR = "video_dir";
	protected static final String VIDEO_FILE_EXTENSION = ".mp4";

	public enum LoadMode {
		Replace
	}

	/** The source picture (LoadImage) */
	public Filter sourceFilter = new LoadImage();
	/** What the effects work on: the source */
	public Filter preFilter = new Identity();
	/** The result: the effect applied on preFilter, or preFilter itself */
	public Filter resultFilter = new Identity();
	/** Color adjustments on preFilter */
	public Filter adjustmentsFilter;
	/** Mask of the area the effects apply to; null for the whole picture */
	public Filter areaOfEffect = null;
	/**
	 * Given to the effect as a Constant INVERT_AREA argument by getFilterWithAreaOfEffect;
	 * resetEffectFilters sets it back to false together with the mask.
	 */
	public boolean areaOfEffectInverted = false;

	/**
	 * Besides evaluating, it holds the cache that getCache answers and the pre-evaluation that
	 * getExportConfigurations uses to plan exports.
	 */
	public MultithreadedEvaluator mEvaluator = MultithreadedEvaluator.createDefault();
	/**
	 * Last bitmap given to setResult; while it is null, FragmentMain.showCurrentResult asks for a
	 * computation instead of showing anything.
	 */
	public Bitmap resultBitmap = null;

	/**
	 * pushState feeds it one state per final change; undo and redo read from it.
	 */
	public History filterHistory = new History(100);
	public Bookmarks filterBookmarks = new Bookmarks();
	public UsageStats usageStats = new UsageStats();
	public Settings settings;
	public DataProvider dataProvider;

	/** References that the effect types set to the filters their selectors work on */
	public FilterRef angleRef = new FilterRef();
	public FilterRef perspectiveRef = new FilterRef();
	/**
	 * Named refs made on demand by getRef and guarded by getRef's lock.
	 */
	protected HashMap<String, FilterRef> refs = new HashMap<String, FilterRef>();

	public PictureReferential pictureReferential = PictureReferential.MAX_WIDTH_HEIGHT;

	public boolean cropped = false;
	/** Bookmarks added since the last video */
	public int inFilterAddedBookmarksCount = 0;

	protected Context context;
	/**
	 * sourceBitmap and sourceProperties form a cache for the current source that setSource clears;
	 * propertyComputers stays the same across sources.
	 */
	protected Uri sourcePath = null;
	protected Bitmap sourceBitmap = null;
	protected HashMap<String, Function1> propertyComputers = new HashMap<String, Function1>();
	protected HashMap<String, Object> sourceProperties = new HashMap<String, Object>();

	/** True while a state of the history is being restored: that change is not pushed again */
	protected boolean restoringState = false;

	/**
	 * Every change of the result graph that reaches this resultFilter instance, and every history
	 * change, is passed on to observers as a Message.
	 */
	public Model() {
		resultFilter.addListener(this);
		filterHistory.addListener(this);
	}

	/** Gives the model its context and settings; called by the activity once it has created both */
	public void init(Context context, Settings settings) {
		this.context = context;
		this.settings = settings;
		if (dataProvider == null) dataProvider = new DataProvider(context);
	}

	public Settings getSettings() {
		return settings;
	}

	public Cache getCache() {
		return mEvaluator.getCache();
	}

	// --- the built-in effects (the apps add theirs) ---

	public void initPreFilter() {
		// Links preFilter to sourceFilter, so every effect built on preFilter sees the loaded
		// picture.
		preFilter.setArg(StringDecoder2.decode(""), sourceFilter);
	}

	public void initEffectFilters() {
		initAdjustmentsFilter();
	}

	public void resetEffectFilters() {
		// Clears the mask and its inversion; filters that already received them through
		// getFilterWithAreaOfEffect keep those arguments.
		areaOfEffect = null;
		areaOfEffectInverted = false;
	}

	public void initAdjustmentsFilter() {
		// All nine adjustments start at zero; each call builds a new filter on preFilter and
		// replaces the previous adjustmentsFilter.
		adjustmentsFilter = ColorAdjustGL.create(preFilter, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public void resetAdjustmentsFilter() {
		// The replacement is announced as a FILTER_CHANGE message that carries the new instance.
		initAdjustmentsFilter();
		fireFilterChanged(adjustmentsFilter);
	}

	public Filter getDefaultNoiseFilter() {
		return null;
	}

	/** The filter with the area of effect as its mask */
	public Filter getFilterWithAreaOfEffect(Filter filter) {
		// The given filter itself is changed and returned, not a copy; with no mask its arguments
		// stay as they were.
		if (filter == null) return null;
		if (areaOfEffect != null) {
			filter.setArg(Filter.SOURCE_MASK, areaOfEffect);
			filter.setArg(Filter.INVERT_AREA, new Constant(Boolean.valueOf(areaOfEffectInverted)));
		}
		return filter;
	}

	/** The named reference, made on first use */
	public synchronized FilterRef getRef(String name) {
		FilterRef ref = refs.get(name);
		if (ref == null) {
			ref = new FilterRef();
			refs.put(name, ref);
		}
		return ref;
	}

	public void setPictureReferential(PictureReferential pictureReferential) {
		this.pictureReferential = pictureReferential;
	}

	/** Moves the position (xField, yField) of the filter by (-dx, -dy) */
	public void applyTranslation(Filter filter, float dx, float dy, String xField, String yField) {
		applyScalingTranslation(filter, dx, dy, xField, yField, null);
	}

	/** Moves the position (xField, yField) of the filter by (-dx, -dy) times its scale (scalingField) */
	public void applyScalingTranslation(Filter filter, float dx, float dy, String xField, String yField, String scalingField) {
		if (filter == null) return;
		Float x = filter.getArgAsFloat(xField);
		Float y = filter.getArgAsFloat(yField);
		// Nothing moves unless both coordinates are present as floats.
		if (x == null || y == null) return;
		// A missing scale argument counts as 1. Example: x 0.5, dx 0.1 and scale 2 give a new x of
		// 0.5 - 0.1 * 2 = 0.3.
		float scale = scalingField == null ? 1f : filter.getArgAsFloat(scalingField, 1f);
		filter.setArgs(new String[]{xField, yField},
				new Filter[]{new Constant(Float.valueOf(x - dx * scale)), new Constant(Float.valueOf(y - dy * scale))},
				StringDecoder2.decode(""));
		// With settings present, the evaluator checks the new arguments against
		// maxOutputPixelCount; without settings, no check runs.
		if (settings != null) mEvaluator.validateArgs(this, filter, settings.maxOutputPixelCount);
		// Priority 0 marks a step of a gesture, so onChange does not push it into the history.
		filter.fireChange(Filter.PRIORITY_0);
	}

	// --- observers ---

	public void fireFilterChanged(Filter filter) {
		// Observable's notifyObservers sends nothing unless setChanged has been called first,
		// which is why the two calls go together here and in fire.
		setChanged();
		notifyObservers(new Message(Message.FILTER_CHANGE, filter));
	}

	protected void fire(Message message) {
		setChanged();
		notifyObservers(message);
	}

	/** History.Listener */
	@Override
	public void historyChanged() {
		fire(new Message(Message.FILTER_HISTORY));
	}

	/**
	 * FilterListener of the result filter: the observers learn of each change, and a final
	 * change (priority 1: a value set, not the steps of a drag or gesture) goes into the history.
	 */
	@Override
	public void onChange(Filter filter, Object marker) {
		// During undo or redo restoringState is true and nothing is pushed; a priority-0 step is
		// never pushed, only the final set value.
		if (!restoringState && Filter.PRIORITY_1.equals(marker)) {
			pushState();
		}
		// Observers hear every change, steps included, and get the marker so they can tell the two
		// kinds apart.
		fire(new Message(Message.FILTER_CHANGE, filter, marker));
	}

	// --- source ---

	/** Takes the picture of the uri as the source */
	public void setSource(Context context, LoadMode mode, Uri uri) {
		// The context is kept only when init has not given one yet.
		if (this.context == null) this.context = context;
		if (dataProvider == null) dataProvider = new DataProvider(context);
		// Cleared under the model's lock, so getSourceProperty, which holds the same lock, never
		// pairs the old picture's bitmap with the new path.
		synchronized (this) {
			sourcePath = uri;
			sourceBitmap = null;
			sourceProperties.clear();
		}
		// The uri is stored in the DataProvider, and the source filter gets the key that comes
		// back, not the uri.
		String key = dataProvider.putData(uri);
		sourceFilter.setArg(StringDecoder2.decode(""), new Constant(key));
		Log.d(TAG, StringDecoder2.decode("") + mode + StringDecoder2.decode("") + key);
		// The new source becomes a history state before observers hear of it.
		pushState();
		fire(new Message(Message.SOURCE, uri));
	}

	public Uri getSourcePath() {
		return sourcePath;
	}

	/** File name of the source picture */
	public String getSourceFileName() {
		if (sourcePath == null) return null;
		// With a DataProvider, the original path stored for the uri's key is preferred; when that
		// is null, the uri's last path segment is used.
		String path = dataProvider != null ? dataProvider.getOriginalPath(DataProvider.getKey(sourcePath)) : sourcePath.getPath();
		return path == null ? sourcePath.getLastPathSegment() : new File(path).getName();
	}

	public void addPropertyComputer(String name, Function1 computer) {
		// A later computer under the same name replaces the earlier one; values already cached
		// stay until setSource clears them.
		propertyComputers.put(name, computer);
	}

	/** A property of the source picture, computed by the computer added under that name (null if none) */
	public synchronized Object getSourceProperty(String name) {
		// containsKey rather than a null check, so a computer that answered null is not run again
		// for the same source.
		if (sourceProperties.containsKey(name)) return sourceProperties.get(name);
		Function1 computer = propertyComputers.get(name);
		if (computer == null || sourcePath == null || context == null) return null;
		// The bitmap is loaded once per source, with both bounds at sourceViewResolution (1024
		// without settings), and is shared by all computers.
		if (sourceBitmap == null) {
			int resolution = settings != null ? settings.sourceViewResolution : 1024;
			sourceBitmap = Bitmaps.loadBitmap(context, sourcePath, resolution, resolution, null);
		}
		// A failed load caches nothing, so the next call tries again.
		if (sourceBitmap == null) return null;
		Object property = computer.eval(sourceBitmap);
		sourceProperties.put(name, property);
		return property;
	}

	// --- result ---

	public void setResult(Bitmap bitmap) {
		// Observers get the bitmap in a RESULT message, which is what makes FragmentMain show it.
		resultBitmap = bitmap;
		fire(new Message(Message.RESULT, bitmap));
	}

	/** The filter shown as result: what the result filter forwards to */
	public Filter getTopFilter() {
		return resultFilter.fastForward();
	}

	public String getTopFilterName() {
		Filter top = getTopFilter();
		return top == null ? null : top.getName();
	}

	// --- history and bookmarks ---

	/** A copy of the current result, with the copies of preFilter and sourceFilter that it holds */
	public synchronized FilterState getFilterState() {
		// Only resultFilter's argument is copied, not resultFilter itself, so restoreState can
		// later set the copy back as that argument.
		Filter top = resultFilter.getArg(StringDecoder2.decode(""));
		if (top == null) return null;
		IdentityHashMap<Filter, Filter> copies = new IdentityHashMap<Filter, Filter>();
		Filter result = copyTree(top, copies);
		// When the graph reaches preFilter or sourceFilter, their copies come from the map and the
		// state's links stay intact; otherwise standalone copies are made.
		Filter pre = copies.get(preFilter);
		Filter source = copies.get(sourceFilter);
		return new FilterState(result,
				pre != null ? pre : preFilter.copy(),
				source != null ? source : sourceFilter.copy());
	}

	/** Puts the current result into the history */
	public void pushState() {
		FilterState state = getFilterState();
		// Nothing is pushed while resultFilter has no argument yet.
		if (state != null && filterHistory != null) filterHistory.push(state);
	}

	/** Makes the state's result the current result, working on the current preFilter */
	public synchronized void restoreState(FilterState state, boolean toHistory) {
		// A missing state or result does nothing; undo and redo rely on this when the history has
		// run out.
		if (state == null || state.result == null) return;
		IdentityHashMap<Filter, Filter> copies = new IdentityHashMap<Filter, Filter>();
		// Mapping the stored pre and source to the live filters makes copyTree link the restored
		// graph to them instead of copying them, so the current picture stays in use.
		if (state.pre != null) copies.put(state.pre, preFilter);
		if (state.source != null) copies.put(state.source, sourceFilter);
		// The stored graph is copied again, so the state itself stays untouched and can be
		// restored any number of times.
		Filter result = copyTree(state.result, copies);
		boolean restoring = restoringState;
		// Undo and redo pass false, so the change they cause is not pushed back and redo stays
		// possible; bookmarks and cancelled effects pass true and become a new history step.
		restoringState = !toHistory;
		try {
			resultFilter.setArg(StringDecoder2.decode(""), result, Filter.PRIORITY_1);
		} finally {
			// The earlier flag value comes back even if setArg throws.
			restoringState = restoring;
		}
	}

	public boolean canUndo() {
		return filterHistory != null && filterHistory.canUndo();
	}

	public boolean canRedo() {
		return filterHistory != null && filterHistory.canRedo();
	}

	/** Goes back to the previous state of the history; false if there is none */
	public boolean undo() {
		// A null answer from the history makes restoreState do nothing and undo answer false.
		FilterState state = filterHistory == null ? null : filterHistory.undo();
		restoreState(state, false);
		return state != null;
	}

	/** Goes forward to the next state of the history; false if there is none */
	public boolean redo() {
		FilterState state = filterHistory == null ? null : filterHistory.redo();
		restoreState(state, false);
		return state != null;
	}

	/** Bookmarks the current result */
	public Bookmarks.Bookmark addBookmark() {
		FilterState state = getFilterState();
		if (state == null) return null;
		Bookmarks.Bookmark bookmark = new Bookmarks.Bookmark(state, filterBookmarks.generateName());
		filterBookmarks.addBookmark(bookmark);
		// Counts bookmarks for the video; nothing in Model resets it.
		inFilterAddedBookmarksCount++;
		fire(new Message(Message.BOOKMARKS));
		return bookmark;
	}

	/** Makes the bookmark's result the current result */
	public void applyBookmark(Bookmarks.Bookmark bookmark) {
		if (bookmark == null || bookmark.state == null) return;
		// The access count rises before the state is restored.
		bookmark.accessCount++;
		restoreState(bookmark.state, true);
		fire(new Message(Message.BOOKMARK, bookmark));
	}

	/**
	 * Copies the filter graph; the filters in copies are not copied but replaced by their
	 * mapping, and a filter used twice is copied once.
	 */
	protected static Filter copyTree(Filter filter, IdentityHashMap<Filter, Filter> copies) {
		// Checking the map first makes shared sub-graphs and preset mappings come out as a single
		// instance. The copy is mapped before its arguments are walked, so a graph that leads back
		// to this filter gets the copy instead of recursing again.
		if (filter == null) return null;
		Filter copy = copies.get(filter);
		if (copy != null) return copy;
		copy = filter.copy();
		copies.put(filter, copy);
		int argCount = filter.getArgCount();
		for (int i = 0; i < argCount; i++) {
			String argName = filter.getArgName(i);
			Filter arg = filter.getArg(argName);
			// Null arguments are skipped and keep whatever the copy received from Filter.copy.
			if (arg != null) copy.setArg(argName, copyTree(arg, copies));
		}
		return copy;
	}

	// --- export ---

	public static class ExportConfiguration {
		public int expectedPixelCount = 0;
		public Dimensions exportDimensions = new Dimensions();
		/** The result must be computed again at the expected pixel count */
		public boolean recompute = false;
		/** The bitmap is scaled to the expected pixel count when saved */
		public boolean scale = false;
		public Bitmap bitmap = null;
		/** Estimated computation time, in seconds */
		public float computeTime = 0;

		/**
		 * The bitmap's own pixel count is compared; equal counts need neither down- nor upscaling.
		 */
		public boolean requiresDownscaling() {
			return bitmap != null && bitmap.getWidth() * bitmap.getHeight() > expectedPixelCount;
		}

		public boolean requiresUpscaling() {
			return bitmap != null && bitmap.getWidth() * bitmap.getHeight() < expectedPixelCount;
		}
	}

	public static class ExportConfigurations {
		public ExportConfiguration[] exportConfigurations;
		/** The configuration that gives the largest picture without computing again (-1: none) */
		public int bestResultForLeastComputeIndex = -1;

		/**
		 * Distances are computed in long, so the subtraction cannot overflow. Ties keep the
		 * earlier index, and an empty array answers -1. Example: with counts 1,000,000 and
		 * 4,000,000 and 2,000,000 asked, index 0 wins at distance 1,000,000.
		 */
		public int getConfigurationIndexClosestToPixelCount(int pixelCount) {
			int best = -1;
			long bestDistance = Long.MAX_VALUE;
			for (int i = 0; i < exportConfigurations.length; i++) {
				long distance = Math.abs((long) exportConfigurations[i].expectedPixelCount - pixelCount);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = i;
				}
			}
			return best;
		}
	}

	/** The ways the result can be saved, one per output resolution that the settings offer (null: no choice) */
	public ExportConfigurations getExportConfigurations(PapActivity activity) {
		// The base Settings answers null here, so plans come only from settings that override it.
		int[] resolutions = settings == null ? null : settings.getAvailableOutputResolutions(activity);
		if (resolutions == null || resolutions.length == 0 || resultFilter == null) return null;

		EvalContext evalContext = new EvalContext(activity, null);
		evalContext.dataProvider = dataProvider;
		// A pre-evaluation with no size limit gives the type of the full-size result; only a
		// bitmap type with both dimensions known is planned.
		PreValue full = mEvaluator.preEval(resultFilter, null, null, evalContext);
		if (!(full.getType() instanceof zpfr.filter.type.Bitmap)) return null;
		zpfr.filter.type.Bitmap fullType = (zpfr.filter.type.Bitmap) full.getType();
		if (fullType.getWidth() == null || fullType.getHeight() == null) return null;
		int fullPixelCount = fullType.getWidth() * fullType.getHeight();
		float aspectRatio = (float) fullType.getWidth() / fullType.getHeight();

		// Read once, so the whole plan uses one result bitmap even if setResult runs meanwhile.
		Bitmap bitmap = resultBitmap;
		int resultPixelCount = bitmap == null ? 0 : bitmap.getWidth() * bitmap.getHeight();

		ExportConfigurations result = new ExportConfigurations();
		result.exportConfigurations = new ExportConfiguration[resolutions.length];
		for (int i = 0; i < resolutions.length; i++) {
			ExportConfiguration config = new ExportConfiguration();
			config.expectedPixelCount = resolutions[i];
			config.exportDimensions = Bitmaps.getDimensions(aspectRatio, resolutions[i]);
			config.bitmap = bitmap;
			// A resolution that the present bitmap already covers needs no computation, only
			// scaling when it is strictly smaller. The largest such resolution becomes
			// bestResultForLeastComputeIndex, whatever the array order. Example: a 1,000,000-pixel
			// result with choices 500,000, 1,000,000 and 4,000,000 makes entries 0 and 1 free and
			// gives best index 1.
			if (bitmap != null && resolutions[i] <= resultPixelCount) {
				config.recompute = false;
				config.scale = resolutions[i] < resultPixelCount;
				if (result.bestResultForLeastComputeIndex < 0
						|| resolutions[i] > resolutions[result.bestResultForLeastComputeIndex])
					result.bestResultForLeastComputeIndex = i;
			} else {
				// Recomputing helps only when the full result has more pixels than the present
				// one; its time is estimated by a second pre-evaluation capped at this resolution.
				config.recompute = resultPixelCount < fullPixelCount;
				config.scale = true;
				if (config.recompute) {
					EvalContext sizedContext = new EvalContext(activity, null);
					sizedContext.dataProvider = dataProvider;
					sizedContext.maxBitmapSize = resolutions[i];
					HashMap<Filter, PreValue> preValues = new HashMap<Filter, PreValue>();
					mEvaluator.preEval(resultFilter, preValues, null, sizedContext);
					config.computeTime = mEvaluator.getTotalComputationTime(preValues);
				}
			}
			result.exportConfigurations[i] = config;
		}
		return result;
	}

	// --- files ---

	public static File getResultDir(PapActivity activity) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getApp().getSaveResultDir());
	}

	public static File getVideoDir(PapActivity activity) {
		// A directory saved with setVideoDir wins over the default under the public Movies
		// directory.
		String dir = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_VIDEO_DIR, null);
		if (dir != null) return new File(dir);
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				activity.getApp().getSaveVideoDir());
	}

	public static void setVideoDir(PapActivity activity, File dir) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// SharedPreferences.apply updates memory at once and writes to storage in the background.
		preferences.edit().putString(PREFERENCE_VIDEO_DIR, dir.getAbsolutePath()).apply();
	}

	/** A name for the result of the source that no file of the directory has (without extension) */
	public String generateDefaultResultFileName(File dir, String sourceFileName) {
		// The name is unique among the names in dir and has no extension added.
		return generateUniqueFileName(dir, getResultBaseName(sourceFileName), "");
	}

	/** A name for a video that no file of the directory has */
	public String generateDefaultVideoFileName(File dir) {
		return generateUniqueFileName(dir, getResultBaseName(getSourceFileName()), VIDEO_FILE_EXTENSION);
	}

	protected static String getResultBaseName(String sourceFileName) {
		String base = sourceFileName == null ? StringDecoder2.decode("") : sourceFileName;
		// Only a dot after the first character starts an extension, so a name like .hidden keeps
		// its dot. Example: a.b.png gives a.b before the constant is appended.
		int dot = base.lastIndexOf('.');
		if (dot > 0) base = base.substring(0, dot);
		return base + Constants.SAVE_RESULT_EXTENSION;
	}

	protected static String generateUniqueFileName(File dir, String base, String extension) {
		// A missing or unreadable directory lists null, and then every name counts as free, so the
		// first try wins.
		String[] names = dir == null ? null : dir.list();
		// Numbers count from 1 until a name is free. Example: for a base b with b1.jpg present, b1
		// is taken because that file starts with b1 and a dot, while a file b10.jpg would not
		// block b1.
		for (int i = 1; ; i++) {
			String name = base + i;
			boolean taken = false;
			if (names != null) {
				for (String existing : names) {
					if (existing.equals(name) || existing.startsWith(name + '.')) {
						taken = true;
						break;
					}
				}
			}
			if (!taken) return name + extension;
		}
	}
}
