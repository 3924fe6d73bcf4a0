/*
 * Drives a two-pane dialog that turns an ordered run of bookmarked filter states into an MP4
 * video. Pane one picks the key frames, loop-back and easing, and greys out bookmarks that cannot
 * be interpolated with the last pick. Pane two picks the folder, file name, resolution, bit-rate
 * and duration. All choices live in fields, so moving between the panes keeps them. Create runs
 * MakeVideoTask in the background: it checks each pair of neighbouring key frames, then for every
 * frame the encoder asks for, interpolates a filter, renders it through the activity and blocks
 * until the bitmap arrives.
 */
package zpfr.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zenderex.Crash;
import zenderex.Dimensions;
import zenderex.Easing;
import zenderex.Function1;
import zenderex.Log;
import zenderex.Triplet;
import zenderex.TypedFunction1;
import zenderex.TypedThunk1;
import zenderex.TypedThunk2;
import zenderex.video.VideoEncoder;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import cyberen.AndroidUtils;
import cyberen.FileChooser;
import cyberen.FluidSelector;

import sbzr.BackgroundTask;
import sbzr.Task;
import sbzr.TaskCanceledException;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.filter.Bookmarks;
import zpfr.filter.Filter;
import zpfr.filter.Filters;
import zpfr.filter.PreValue;
import zpfr.model.Model;

/**
 * Holds the dialog state shared by both panes and by the inner MakeVideoTask, which reads
 * keyFrames, targetWidth/targetHeight, resolutionIndex and easingIndex when it runs rather than
 * when it is built.
 */
public class VideoDialog {

	/**
	 * Chosen by updateResolutionText in place of format for pixel counts under 500000.
	 */
	private static DecimalFormat format2digits = new DecimalFormat(StringDecoder2.decode(""));
	/** Format for textual description */
	private static DecimalFormat format = new DecimalFormat(StringDecoder2.decode(""));
	/**
	 * Class.toString() yields "class " followed by the fully qualified name, and that string is
	 * the log tag.
	 */
	public static final String TAG = VideoDialog.class.toString();
	
	/**
	 * Source of the settings (supported sizes, maximum duration, maximum key-frame count), the
	 * evaluator and the render cache.
	 */
	Model model;

	/** Chosen resolution */
	int resolutionIndex = 7;
	/** Chosen duration index */
	int durationIndex = 3;
	/** Chosen target width/height, used to comput Dimensions */
	int targetWidth;
	/**
	 * Taken from the first key frame's pre-evaluated bitmap when leaving pane one; only their
	 * ratio matters, in getDimensions.
	 */
	int targetHeight;
	/** Chosen bitrate index 0..100 */
	int bitrateIndex;				
	/** If set, the result filter is recomputed after rendering, else the source filter */
	public boolean restoreResult = false;
	/** Selected easing timing 0..100  */
	int easingIndex = 0;
	/** Root and resulting file name */
	File[] saveDir;
	/**
	 * Single-element holder; the folder chooser's callback replaces element 0, and computeVideo
	 * reads the folder from pathTextView instead.
	 */
	String resultFileName;
	/** Flag to determine if the video loops back from the last key-frame to the first one */
	boolean loopBack = false;
	/** Key-frame bookmarks in selected order */
	ArrayList<Bookmarks.Bookmark> keyFrames = new ArrayList<Bookmarks.Bookmark>();
	/** Compatibility of each bookmark with the last selected key-frame */
	HashMap<Bookmarks.Bookmark, Boolean> compatibleFrames = new HashMap<Bookmarks.Bookmark, Boolean>();
	/** If non-null, FluidSelector for the bookmarks representing the key-frames projects */
	FluidSelector keyFramesSelector;
	/** If non-null, file name edited during video dialog pane 2 */
	EditText fileNameTextView;
	/** Text-view containing the path to use for saving */
	TextView pathTextView;

	/**
	 * Seeds the save folder from the model's stored video folder and a default file name generated
	 * inside it.
	 */
	public VideoDialog(PapActivity activity) {
		super();
		this.activity = activity;
		this.model = activity.getModel();
		saveDir = new File[]{Model.getVideoDir(activity)};
		resultFileName = model.generateDefaultVideoFileName(saveDir[0]);
	}

	PapActivity activity;
	/**
	 * Rebuilds the map from scratch, marking each bookmark in the selector as usable after the
	 * last selected key frame. The last key frame itself is always true, and a bookmark with no
	 * state on either side is false. Other bookmarks cost one trial interpolation each, which is
	 * why the elapsed time is logged. With no selector or no key frames the map stays empty, so
	 * lookups return null, and both the tap handler and the painter treat null as allowed.
	 */
	public void updateCompatibleFrames() {
		long t1 = System.nanoTime();
		compatibleFrames = new HashMap<Bookmarks.Bookmark, Boolean>();

		if(keyFramesSelector != null && !keyFrames.isEmpty()) {
			FluidSelector.ObjectSetModel m = (FluidSelector.ObjectSetModel) keyFramesSelector.getModel();
			Bookmarks.Bookmark last = keyFrames.get(keyFrames.size() - 1);
			for(int i = 0; i < m.objects.length; i++) {
				Object x = m.objects[i];
				if(x instanceof Bookmarks.Bookmark) {
					/* Evaluate compatible frame */
					Bookmarks.Bookmark b = (Bookmarks.Bookmark)x;
					// Autoboxing goes through Boolean.valueOf, which returns the cached
					// Boolean.FALSE, so the identity checks against Boolean.FALSE elsewhere in the
					// class work.
					compatibleFrames.put(b,	(x == last || (last.state != null && b.state != null && areCompatibleFrames(last.state.result, b.state.result))) );
				}
			}
			long t2 = System.nanoTime();
			Log.d(TAG, StringDecoder2.decode("") + (t2 - t1) + "");
			keyFramesSelector.postInvalidate();
		}
	}

	/**
	 * Builds pane one from the current fields, so returning from pane two shows the earlier
	 * choices. Each call creates a new selector view and stores it in keyFramesSelector.
	 */
	public void showPane1() {
		View v = activity.getLayoutInflater().inflate(R.layout.video_dialog1, null);

		/* Restore loop check-box state */

		((CheckBox)v.findViewById(R.id.loop_checkBox)).setChecked(loopBack);
		((CheckBox)v.findViewById(R.id.loop_checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				loopBack = isChecked;
			}
		});

		/* Restore key-frames and create view */

		LinearLayout keyFramesContainer = (LinearLayout)v.findViewById(R.id.keyframes_container);
		// The returned triplet's second element is the FluidSelector view; the tap callback below
		// toggles key-frame membership.
		Triplet result = FragmentMain.makeBookmarkTapSelector(activity, null,
				-1, null, 0,
				new TypedThunk1<Object>() {
					@Override
					public void eval(Object param) {
						// Taps on bookmarks marked incompatible with the last key frame are
						// ignored, for removal as well as addition; a null map entry counts as
						// allowed.
						if(param instanceof Bookmarks.Bookmark && compatibleFrames.get(param) != Boolean.FALSE) {
							Bookmarks.Bookmark bk = (Bookmarks.Bookmark)param;
							if(keyFrames.contains(bk)) {
								keyFrames.remove(bk);
								Log.d(TAG, StringDecoder2.decode("") + bk.name);
							}
							else {
								int maximumKeyFrameCount = model.getSettings().getMaximumKeyFrameCount();
								// At the limit the user gets an alert and the bookmark is not
								// added. Removal is never limited.
								if(maximumKeyFrameCount <= keyFrames.size()) {
									activity.alert(String.format(
											activity.getString(R.string.warning_key_frame_limit), 
											maximumKeyFrameCount));
									return;
								}
								keyFrames.add(bk);
								Log.d(TAG, StringDecoder2.decode("") + bk.name);
							}
							keyFramesSelector.invalidate();
							keyFrames.size();
							// The last key frame may have changed, so compatibility is recomputed
							// against the new tail.
							updateCompatibleFrames();
						}
					}
				},
				null);

		final Paint paint = new Paint();
		@SuppressWarnings("unchecked")
		FluidSelector.ObjectSetModel m = (FluidSelector.ObjectSetModel)((FluidSelector)result.second).getModel();
		// Called per bookmark tile. A selected tile gets a white disc of 0.2 cm radius, an
		// indicator-coloured disc at 0.8 of that radius, and its 1-based position in keyFrames, so
		// the third pick shows "3". An unselected tile marked incompatible gets a grey overlay at
		// alpha 0xC0.
		m.addDecorationPainter(new FluidSelector.ObjectPainter() {
			@Override
			public void paint(Object object, Canvas canvas, float width, float height) {
				int k = keyFrames.indexOf(object);
				Log.d(TAG, StringDecoder2.decode("") + k);
				if(k >= 0) {
					paint.setColor(0xFFFFFFFF);
					paint.setAntiAlias(true);
					float r0 = AndroidUtils.cmToPixels(activity, 0.2f);
					float x = width / 2, y = height / 2;
					canvas.drawCircle(x, y, r0, paint);
					paint.setColor(activity.getResources().getColor(R.color.indicator));
					canvas.drawCircle(x, y, r0 * 0.8f, paint);

					String label = Integer.toString(k + 1);
					paint.setColor(0xFFFFFFFF);
					paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.tiny_text));
					AndroidUtils.drawCenteredText(canvas, label, x, y, paint);
				}
				else {
					FluidSelector.ObjectSetModel m = (FluidSelector.ObjectSetModel)keyFramesSelector.getModel();
					if(compatibleFrames.get(object) == Boolean.FALSE) {
						paint.setColor(0xFF888888);
						paint.setAlpha(0xC0);
						canvas.drawRect(0, 0, width, height, paint);
					}
				}
			}
		});

		keyFramesContainer.addView((View) result.second, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)AndroidUtils.dpToPixels(activity, 100)) {
			{
				leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.regular_horizontal_margin);
				topMargin = 0;
				rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.regular_horizontal_margin);
				bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.regular_vertical_margin);
			}
		});
		((FluidSelector) result.second).setVisibility(View.VISIBLE);
		keyFramesSelector = (FluidSelector) result.second;

		// Fills the map now so incompatible tiles are greyed on first display when key frames
		// survive from an earlier visit.
		updateCompatibleFrames();

		/* Add easing slider */

		View easingContainer = v.findViewById(R.id.easing_container);
		final SeekBar easingSeekbar = (SeekBar)v.findViewById(R.id.easing_seekbar);
		easingSeekbar.incrementProgressBy(1);
		// Range 0..100; getVideoProgressFromTiming maps it to a factor of 0..0.5.
		easingSeekbar.setMax(100);
		easingSeekbar.setProgress(easingIndex);
		easingSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				easingIndex = progress;
			}
		});

		/* Add to dialog */

		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setView(v)
		.setNeutralButton(activity.getString(R.string.general_next), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				/* Check 2+ key frames, all with a state */

				if(keyFrames.size() < 2) {
					activity.postAlert(activity.getString(R.string.error_video_requires_at_least_2_keyframes));
					return;
				}
				for(Bookmarks.Bookmark b:keyFrames) {
					if(b.state == null) {						
						activity.postAlert(activity.getString(R.string.error_video_corrupted_keyframe));
						return;
					}
				}

				d.dismiss();
				Filter f0 = keyFrames.get(0).state.result;
				// Pre-evaluates only the first key frame to learn the output bitmap size without
				// rendering. A null or non-Bitmap type, or a missing or non-positive width or
				// height, stops with an alert and pane two is not shown.
				PreValue pre = model.mEvaluator.preEval(f0, null, null, activity.getDefaultEvalContext(null));
				if(pre != null && pre.getType() instanceof zpfr.filter.type.Bitmap) {
					/* Now extract width/height */
					zpfr.filter.type.Bitmap bmp = (zpfr.filter.type.Bitmap) pre.getType();
					if(bmp.getWidth() != null && bmp.getHeight() != null
							&& bmp.getWidth() > 0 && bmp.getHeight() > 0) {
						targetWidth = bmp.getWidth();
						targetHeight = bmp.getHeight();
						showPane2();
					}
					else {
						activity.postAlert(activity.getString(R.string.error_video_problematic_preeval));
					}
				}
				else {
					activity.postAlert(activity.getString(R.string.error_video_problematic_preeval));
				}
			}})
			.setTitle(R.string.video_dialog_title)
			.create();
		dialog.show();
	}

	/**
	 * Builds pane two. Each slider's listener writes its index field back through an update*Text
	 * helper, so computeVideo reads the last positions.
	 */
	public void showPane2() {
		View v = activity.getLayoutInflater().inflate(R.layout.video_dialog2, null);

		/* Restore file name */

		fileNameTextView = (EditText)v.findViewById(R.id.filename_edittext);
		fileNameTextView.setText(resultFileName);
		// Keeps resultFileName in sync on every edit, so reopening the pane restores the typed
		// name.
		fileNameTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				resultFileName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/* Restore path from model */

		pathTextView = (TextView)v.findViewById(R.id.path_textview);
		// Shared by the path text and its button. Only a directory selection is accepted; it
		// replaces saveDir[0] and shows its canonical path, or leaves the old text if that path
		// cannot be resolved.
		View.OnClickListener pathListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FileChooser chooser = new FileChooser(activity);
				chooser.setTitle(activity.getString(R.string.save_dir_select_path_title));
				chooser.setFileType(StringDecoder2.decode(""));
				chooser.setDir(saveDir[0]);
				chooser.setOnFileSelected(new Function1() {
					@Override
					public Object eval(Object param) {
						if(param instanceof File && ((File)param).isDirectory()) {
							saveDir[0] = (File)param;
							try {
								pathTextView.setText(saveDir[0].getCanonicalPath());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				});
				chooser.show();
			}
		};
		pathTextView.setText(saveDir[0].getAbsolutePath());
		pathTextView.setOnClickListener(pathListener);
		((ImageButton)v.findViewById(R.id.path_button)).setOnClickListener(pathListener);

		/* Add bit-rate slider */

		View bitRateContainer = v.findViewById(R.id.bitrate_container);
		final SeekBar bitrateSeekbar = (SeekBar)v.findViewById(R.id.bitrate_seekbar);
		final TextView bitrateTextView = (TextView)v.findViewById(R.id.bitrate_textview);
		bitrateSeekbar.incrementProgressBy(1);
		bitrateSeekbar.setMax(100);
		bitrateSeekbar.setProgress(bitrateIndex);
		bitrateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateBitrateText(bitrateSeekbar, bitrateTextView);
			}
		});

		/* Add resolution slider */

		View resolutionContainer = v.findViewById(R.id.resolution_container);
		final SeekBar resolutionSeekbar = (SeekBar)v.findViewById(R.id.resolution_seekbar);
		final TextView resolutionTextView = (TextView)v.findViewById(R.id.resolution_textview);
		resolutionSeekbar.incrementProgressBy(1);
		// One step per supported largest dimension; getDimensions also clamps the index to the
		// last entry.
		resolutionSeekbar.setMax(model.getSettings().getVideoSupportedLargestDims().length - 1);
		resolutionSeekbar.setProgress(resolutionIndex);
		resolutionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateResolutionText(resolutionSeekbar, resolutionTextView);
				// Bit-rate is scaled by pixel count, so a resolution change also refreshes the
				// bit-rate text.
				updateBitrateText(bitrateSeekbar, bitrateTextView);
			}
		});
		updateResolutionText(resolutionSeekbar, resolutionTextView);
		updateBitrateText(bitrateSeekbar, bitrateTextView);

		// Puts the bit-rate slider at 20 each time the pane opens, after the first text update;
		// its listener then sets bitrateIndex to 20 and refreshes the text.
		bitrateSeekbar.setProgress(20);

		/* Add duration slider */

		View durationContainer = v.findViewById(R.id.duration_container);
		final SeekBar durationSeekbar = (SeekBar)v.findViewById(R.id.duration_seekbar);
		final TextView durationTextView = (TextView)v.findViewById(R.id.duration_textview);
		durationSeekbar.incrementProgressBy(1);
		// Positions 0..max-1 map through getDuration to 1..max seconds.
		durationSeekbar.setMax(model.getSettings().getVideoMaxDurationInS() - 1);
		durationSeekbar.setProgress(durationIndex);
		durationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateDurationText(durationSeekbar, durationTextView);
			}
		});
		updateDurationText(durationSeekbar, durationTextView);

		/* Add to dialog */

		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setView(v)
		.setPositiveButton(R.string.general_create, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				// Rendering goes through the activity's permission handler with a decoded key. Any
				// Throwable from computeVideo is logged and shown as a generic error rather than
				// escaping the click.
				activity.getPermissionHandler().checkAndRun(new Runnable() {
					@Override
					public void run() {
						try {
							computeVideo();
						}
						catch(Throwable t) {
							Crash.logException(t);
							activity.postAlert(activity.getString(R.string.unexpected_error_text));
						}
					}
				}, StringDecoder2.decode(""));
			}})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					/* Nothing to do */
				}})
				.setNeutralButton(R.string.general_previous, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						try {
							// Goes back to pane one; selections are kept because they live in
							// fields.
							di.dismiss();
							showPane1();
						}
						catch(Throwable t) {
							Crash.logException(t);
							activity.postAlert(activity.getString(R.string.unexpected_error_text));
						}
					}})			
					.setTitle(R.string.video_dialog_title)	
					.create();
		dialog.show();
	}

	/** Start the background task to actually create the video */

	private void computeVideo() {
		/* Check writable destination directory */

		File dir = new File(pathTextView.getText().toString());
		String filename = fileNameTextView.getText().toString(); 
		if(!(dir.exists() || dir.mkdirs())) {
			activity.alert(activity.getString(R.string.error_directory_cannot_be_created));
			return;
		}
		if(!dir.canWrite()) {
			activity.alert(activity.getString(R.string.error_directory_is_not_writeable));
			return;
		}

		/* Commit parameters changes */

		Model.setVideoDir(activity, dir);
		File input = new File(dir, filename);

		/* Setup progress and task */

		final boolean cancelable[] = new boolean[]{ true };
		final boolean cancelled[] = new boolean[]{ false };
		final ProgressDialog progressDlg = new ProgressDialog(activity);

		final Task task = new MakeVideoTask(activity, input,
				getResolution(resolutionIndex),
				getDuration(durationIndex),
				getBitrate(bitrateIndex),
				loopBack);

		progressDlg.setMessage(activity.getString(R.string.progress_video));
		progressDlg.setProgressNumberFormat(null);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back and outside taps do not cancel; only the Cancel button does, through
		// progressDlg.cancel(), which runs the cancel listener.
		progressDlg.setCancelable(false);
		progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelable[0]) {
					// Stops the task and tells the user with a toast; the task then returns early
					// where it checks isCanceled.
					task.cancel();
					cancelled[0] = true;
					activity.toast(activity.getString(R.string.info_video_cancelled));
				}
			}
		});
		task.addListener(new Task.Listener() {
			@Override
			public void notifyProgress(float progress) {
				// Progress arrives as a fraction and is scaled to the dialog maximum, e.g. 0.37
				// with a maximum of 100 sets 37.
				progressDlg.setProgress(Math.round(progressDlg.getMax() * progress));
			}

			@Override
			public void notifyError(String message) {

			}
		});
		progressDlg.setButton(ProgressDialog.BUTTON_POSITIVE, activity.getString(R.string.general_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				progressDlg.cancel();
			}
		});
		progressDlg.show();
		// Sends an analytics event whose label carries the resolution index and the duration in
		// seconds.
		activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""),
				StringDecoder2.decode(""), 
				StringDecoder2.decode("")
				+ resolutionIndex + ""
				+ getDuration(durationIndex) + ""
				);
		progressDlg.setIndeterminate(false);
		new BackgroundTask(activity, task, progressDlg).execute();
	}

	/** Update the resolution text according to the seekbar status */
	private void updateResolutionText(SeekBar bar, TextView text) {
		resolutionIndex = bar.getProgress();
		int pixelCount = getResolution(resolutionIndex);	
		Dimensions dim = getDimensions(resolutionIndex);
		text.setText(dim.getMultiplyFormat() + StringDecoder2.decode("") + 
				((pixelCount < 500000 ? format2digits : format).format(pixelCount*1.0e-6) + ""));
	}

	/** Compute width/height dimensions depending of target aspect ratio for each resolution index */
	private Dimensions getDimensions(int index) {
		int largest = model.getSettings().getVideoSupportedLargestDims()[Math.min(index, model.getSettings().getVideoSupportedLargestDims().length - 1)];
		float width = targetWidth > targetHeight ? largest : (float)targetWidth / targetHeight * largest;
		float height = targetWidth > targetHeight ? (float)targetHeight / targetWidth * largest : largest;
		Dimensions result = new Dimensions();
		result.width = Math.round(width / 2) * 2;
		result.height = Math.round(height / 2) * 2;
		return result;
	}
	/** Number of pixels of the dimensions for the given resolution index */
	private int getResolution(int index) {
		return getDimensions(index).getPixelCount();
	}

	/** Update the text according to the seekbar status */
	private void updateDurationText(SeekBar bar, TextView text) {
		// Stores the slider position so computeVideo and the task use it.
		durationIndex = bar.getProgress();
		float duration = getDuration(durationIndex);
		text.setText(format.format(duration) + "");
	}
	private void updateBitrateText(SeekBar bar, TextView text) {
		// Stores the slider position, then shows the bit-rate in millions of bits per second.
		bitrateIndex = bar.getProgress();
		int bitrate = getBitrate(bitrateIndex);
		text.setText(format.format(bitrate*1.0e-6f) + StringDecoder2.decode(""));
	}
	/** Get bitrate [b/s] according number of pixels in image and seek-bar position */
	private int getBitrate(int bitrateIndex) {
		int pixelCount = getResolution(resolutionIndex);
		// Bits per second per pixel run from 10 at index 0 to 80 at index 100. At index 20 the
		// factor is 0.5 + 0.7 = 1.2, giving 24 per pixel, so 1228800 pixels need 29491200 b/s.
		return Math.round(pixelCount * 20 * (0.5f + 3.5f * (bitrateIndex / 100.0f)));
	}
	/**
	 * Duration for a seek-bar position.
	 * @param durationProgress Seek-bar position
	 * @return Duration in seconds
	 */
	private static float getDuration(int durationProgress) {
		// Shifted by one so the first slider position means one second; the default index 3 gives
		// 4 s.
		return durationProgress + 1;
	}

	/**
	 * Map a timing [0..1] to the interpolation progress, according to the selected easing.
	 */
	public float getVideoProgressFromTiming(float timing) {
		// easingIndex 0..100 becomes 0..0.5, e.g. 40 gives 0.2. It is passed to easeInOutQuad with
		// start 0, change 1 and duration 1, so the output stays a 0..1 fraction.
		float k = easingIndex / 100.0f / 2;
		return Easing.easeInOutQuad(timing, 0, 1, 1, k);
	}

	public static boolean areCompatibleFrames(Filter a, Filter b) {
		// Compatibility is tested by attempting a midpoint interpolation: any RuntimeException
		// means the pair cannot be blended, and the interpolated result is discarded.
		try {
			Filters.interpolateGeometricAware(a, b, 0.5f, false);
			return true;
		}
		catch(RuntimeException e) {
			return false;
		}
	}

	/**
	 * Background job that builds the key-filter sequence, then feeds rendered frames to the MP4
	 * encoder. It captures pixel count, duration, bit-rate and loop flag at construction, but
	 * reads key frames, target size and easing from the enclosing dialog.
	 */
	public class MakeVideoTask extends Task {

		File outputFile;
		int videoPixelCount;
		float duration;
		int bitRate;
		PapActivity activity;
		boolean loopBack;

		public MakeVideoTask(PapActivity activity, File outputFile,
				int videoPixelCount, float duration, int bitRate, boolean loopBack) {
			super();

			this.activity = activity;
			this.outputFile = outputFile;
			this.videoPixelCount = videoPixelCount;
			this.duration = duration;
			this.bitRate = bitRate;
			this.loopBack = loopBack;

			declareTaskItem(StringDecoder2.decode(""), 1.0f);
		}

		/**
		 * Return interpolated filter state into key-frame sequence, at given timing.
		 * 0 maps to first key-frame, and 1 to last key-frame, with constant step scaled in between.
		 * @param keyFrame0 The key frames
		 * @param timing Timing in [0..1]
		 * @return The interpolated filter
		 */
		public Filter getInterpolatedFilter(Filter[] keyFrame0, float timing) {
			// With n filters, timing t falls in segment k = (int)((n-1)t) at fraction s. For n = 3
			// and t = 0.6, k = 1 and s = 0.2, blending filters 1 and 2. t = 1 is handled on its
			// own because k would be n-1 and k+1 would be out of range.
			Filter result = null;
			int n = keyFrame0.length;

			if(timing == 0) 
				result = keyFrame0[0];
			else if(timing == 1)
				result = keyFrame0[n - 1];
			else {
				int k = (int)((n - 1) * timing);
				float s = (n - 1) * timing - k;		
				result = Filters.interpolateGeometricAware(keyFrame0[k], keyFrame0[k + 1], s, false);
			}

			return result;
		}

		@Override
		public void run() {
			String msg0 = StringDecoder2.decode("");
			final Model model = activity.getModel();
			// Checked again because the task reads the live key-frame list, not a snapshot.
			if(keyFrames.size() < 2) {
				activity.postAlert(activity.getString(R.string.error_video_requires_at_least_2_keyframes));
				return;
			}
			// One extra slot when looping; the last pass then uses index (i+1) % size, which wraps
			// to 0 and puts a copy of the first key frame at the end.
			final Filter[] keyFilters = new Filter[keyFrames.size() + (loopBack ? 1 : 0)];

			/* Check all compatible and build sequence */

			for(int i = 0; i < keyFrames.size(); i++) {
				keyFilters[i] = Filters.copyIdFree(keyFrames.get(i).state.result);
				if(i < keyFrames.size() - 1 || loopBack) {
					Filter fi1 = Filters.copyIdFree(keyFrames.get((i + 1) % keyFrames.size()).state.result);
					// Each neighbouring pair, including the wrap-around pair when looping, must
					// interpolate; the first failure alerts and ends the task before any encoding.
					if(!areCompatibleFrames(keyFilters[i], fi1)) {
						activity.postAlert(activity.getString(R.string.error_video_source_image_incompatibility));
						return;
					}
					keyFilters[i + 1] = fi1;
				}
			}

			/* Setup encoder video options */

			int videoWidth = targetWidth, videoHeight = targetHeight;
			// Output size for the encoder comes from the current resolution index and the key
			// frames' aspect ratio.
			Dimensions dim = getDimensions(resolutionIndex);
			TypedFunction1<Double, android.graphics.Bitmap> funFrame = new TypedFunction1<Double, android.graphics.Bitmap>() {
				@Override
				public android.graphics.Bitmap eval(final Double time) {
					Log.d(TAG, StringDecoder2.decode("") + time + "");
					if(isCanceled()) {
						return null;
					}

					/* Compute timing depending of easing properties */

					final android.graphics.Bitmap[] result = new android.graphics.Bitmap[]{ null };
					final float timing = getVideoProgressFromTiming(time.floatValue());
					Log.d(TAG, StringDecoder2.decode("") + time + StringDecoder2.decode("") + timing);

					/* Lock used to wait for the frame to be rendered */

					final Object o = new Object();

					Filter videoFilter = getInterpolatedFilter(keyFilters, timing);
					zenderex.AndroidUtils.keepScreenOn(activity, true);
					Log.d(TAG, StringDecoder2.decode("") + videoFilter.out());
					if(videoFilter != null) {
						synchronized(o) {
							activity.withBitmap(videoFilter, videoPixelCount,
									new TypedThunk2<Filter, android.graphics.Bitmap>() {

								@Override
								public void eval(final Filter filter, final android.graphics.Bitmap bitmap) {
									new Thread() { @Override
									public void run() {
										/* Copy result to result, notify, free cache */

										Log.d(TAG, StringDecoder2.decode("") + bitmap);
										result[0] = bitmap;
										// Each rendered frame also becomes the model's result,
										// which is why the finally block re-renders the source or
										// result filter afterwards.
										model.setResult(bitmap);
										if((time != 0.0) && (time != 1.0)) {
											// Intermediate frames are removed from the render
											// cache by hash, while the frames at exactly 0 and 1
											// stay cached.
											model.getCache().remove(filter.getSHA1());
										}

										/* Report progress */

										float progress = time.floatValue();
										try {
											// Progress is the raw frame time, not the eased
											// timing; a cancellation raised here is swallowed so
											// the waiting thread is still notified.
											reportProgress(StringDecoder2.decode(""), progress);
										} catch (TaskCanceledException e) {
										}
										synchronized(o) {										
											Log.d(TAG, StringDecoder2.decode(""));
											o.notify();
										}
									}
									}.start();
								}
							}, 
							new TypedThunk2<Filter, String>() {
								@Override
								public void eval(final Filter param, final String message) {
									// On a render error only the notify happens; result[0] stays
									// null, so the check after the wait throws.
									new Thread() { @Override
									public void run() {
										synchronized(o) {
											Log.d(TAG, StringDecoder2.decode("") + message + "");
											o.notify();
										}
									}
									}.start();
								}
							});
							try {
								/* Wait for next image to complete */
								Log.d(TAG, StringDecoder2.decode(""));
								o.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					else {
						throw new RuntimeException(StringDecoder2.decode("") + time);
					}
					// Turns a missing bitmap, from an error callback or an interrupted wait, into
					// an exception thrown out of the frame function.
					if(result[0] == null) {
						throw new RuntimeException(StringDecoder2.decode("") + time + StringDecoder2.decode("") + result[0]);
					}
					Log.d(TAG, StringDecoder2.decode("")
							+ result[0] + " " + result[0].getWidth() + "" + result[0].getHeight());
					return result[0];
				}
			};

			/* Render target video file */

			try {
				new VideoEncoder().
				encodeBitmapsToMp4(outputFile, funFrame, duration, dim.width, dim.height, 30, 10, bitRate);
				MediaScannerConnection.scanFile(activity, new String[] {outputFile.getAbsolutePath()}, null, null);	
			} catch (Throwable e) {
				Crash.logException(e);
				Log.d(TAG, msg0 + e.getMessage());
				// A failed run removes any partial file. A canceled run returns silently;
				// otherwise the user sees the message and its cause, and the task is canceled.
				try { if(outputFile.exists()) outputFile.delete(); } catch(Throwable t) {}
				if(isCanceled()) return;
				activity.postAlert(msg0 + e.getMessage() + (e.getCause() != null ? e.getCause() : ""));
				cancel();
				return;
			}
			finally {
				// Runs on success and failure alike: releases keep-screen-on and renders the
				// filter chosen by restoreResult again, replacing the last video frame left in the
				// model.
				zenderex.AndroidUtils.keepScreenOn(activity, false);
				if(restoreResult) {
					activity.computeBitmap(activity.getModel().resultFilter, Filter.PRIORITY_1);
				}
				else
					activity.computeBitmap(activity.getModel().sourceFilter, Filter.PRIORITY_1);
			}

			if(isCanceled()) return;

			activity.onVideoSaved(outputFile);
			// Resets the model's added-bookmark counter after the saved-video callback, only on a
			// run that was neither failed nor canceled.
			model.inFilterAddedBookmarksCount = 0;
		}
	}

	public static void makeVideo(final PapActivity activity,
			File output, final int pixelCount, final float duration) {
	}
}
