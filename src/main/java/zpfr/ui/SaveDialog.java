/*
 * Shows a dialog for saving the model's result image. It checks that a result filter exists, fills
 * in a default file name and target folder, and lets the user pick a format in a spinner and an
 * export resolution on a seek bar. Export configurations are computed in a background AsyncTask,
 * and the dialog is built and shown from onPostExecute, so everything that depends on them is
 * wired there. On confirm, the chosen configuration either saves its existing bitmap, optionally
 * scaled to expectedPixelCount, or recomputes the result filter at that pixel budget through the
 * model's MultithreadedEvaluator and then saves. One-element arrays carry mutable state (folder,
 * configurations, cancel flags) between the anonymous listeners.
 */
package zpfr.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import zenderex.Dimensions;
import zenderex.Function1;
import zenderex.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import cyberen.FileChooser;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.filter.EmptyCache;
import zpfr.filter.EvalContext;
import zpfr.filter.Filter;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.ScaledBitmap;
import zpfr.filter.Value;
import zpfr.model.Model;
import zpfr.model.Settings;

/**
 * Dialog for saving the result from a session
 *
 */
public class SaveDialog {
    /**
     * Used as the log tag for every Log.d call in this class.
     */
    public static final String TAG = SaveDialog.class.toString();

    /**
     * One shared formatter for the megapixel and compute-time text built in
     * setExportConfiguration, which is called here only from UI-thread callbacks.
     */
    private static DecimalFormat format = new DecimalFormat(StringDecoder2.decode(""));

    private static class Resolutions {
        public Dimensions[] dimensions;
        public double[] computeTimes;
        public int currentPixelCountIndex;
    }

    /**
     * Shows the save dialog.
     *
     * @param activity the activity owning the model
     */
    public static void show(final PapActivity activity) {
        // Inflated with no parent because the view becomes the AlertDialog's content through
        // setView once the configurations are ready.
        final View view = activity.getLayoutInflater().inflate(R.layout.save_dialog, null);

        final Model model = activity.getModel();
        // Without a result filter there is nothing to save or recompute, so the method returns
        // after a short toast and no dialog or background task is started.
        if (model.resultFilter == null) {
            activity.toastShort(activity.getString(R.string.error_save_no_filter_to_save));
            return;
        }

        // Kept in a one-element array so the anonymous chooser callback can replace the folder
        // while the local stays final; the save handler later reads the folder back from
        // pathTextView, not from this array.
        final File[] saveDir = new File[]{Model.getResultDir(activity)};

        final Settings.SaveFormat saveFormat = model.getSettings().saveFormat;

        String sourceFileName = model.getSourceFileName();
        // The default name is generated against the initial folder only; choosing another folder
        // later does not regenerate it.
        String defaultFileName = model.generateDefaultResultFileName(saveDir[0], sourceFileName);

        final EditText fileNameTextView = (EditText) view.findViewById(R.id.filename_edittext);
        fileNameTextView.setText(defaultFileName);
        final TextView pathTextView = (TextView) view.findViewById(R.id.path_textview);

        // One listener is shared by the path text and the path button, so tapping either opens the
        // same chooser starting at the current saveDir.
        View.OnClickListener pathClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileChooser(activity)
                        .setTitle(activity.getString(R.string.save_dir_select_path_title))
                        .setFileType(StringDecoder2.decode(""))
                        .setDir(saveDir[0])
                        .setOnFileSelected(new Function1() {
                            @Override
                            public Object eval(Object arg0) {
                                // Only a directory is accepted; picking a regular file leaves
                                // saveDir and the shown path unchanged. If getCanonicalPath fails,
                                // the stack trace is printed and the text keeps its previous value
                                // although saveDir has already moved.
                                if (arg0 instanceof File) {
                                    File file = (File) arg0;
                                    if (file.isDirectory()) {
                                        saveDir[0] = file;
                                        try {
                                            pathTextView.setText(saveDir[0].getCanonicalPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return null;
                            }
                        })
                        .show();
            }
        };
        // The initial text uses the absolute path, while later chooser picks show the canonical
        // path.
        pathTextView.setText(saveDir[0].getAbsolutePath());
        pathTextView.setOnClickListener(pathClickListener);
        ((ImageButton) view.findViewById(R.id.path_button)).setOnClickListener(pathClickListener);

        final Spinner spinner = (Spinner) view.findViewById(R.id.type_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                R.array.file_formats_entries, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Preselection works only if saveFormat.toString() equals the text of an entry in
        // file_formats_entries; otherwise getPosition yields -1.
        spinner.setSelection(spinnerAdapter.getPosition(saveFormat.toString()));

        String appMode = model.settings.appMode;
        String restrictedMode = StringDecoder2.decode("");
        // The comparison is by reference, so the spinner is disabled only when select returns the
        // restrictedMode object itself; an equal but distinct string would leave it enabled.
        if (StringDecoder2.select(appMode, restrictedMode) == restrictedMode) {
            spinner.setEnabled(false);
        }

        final View resolutionContainer = view.findViewById(R.id.resolution_container);

        final SeekBar resolutionSeekbar = (SeekBar) view.findViewById(R.id.resolution_seekbar);

        // Filled by onPostExecute and null until then, or for good if getExportConfigurations
        // returned null; the save handler treats null as a cue to fall back to model.resultBitmap.
        final Model.ExportConfigurations[] exportConfigurationsHolder = new Model.ExportConfigurations[1];

        fileNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-applies the extension that matches the current spinner choice.
                // This does not loop forever, because conformFileNameToExtension calls setText
                // (which fires this watcher again) only when the text would actually change.
                conformFileNameToExtension(fileNameTextView, spinner.getSelectedItem().toString());
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching the format rewrites the extension already in the file name field.
                conformFileNameToExtension(fileNameTextView, spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final TextView resolutionTextView = (TextView) view.findViewById(R.id.resolution_textview);
        resolutionTextView.setText(StringDecoder2.decode(""));

        final TextView resolutionDetailTextView = (TextView) view.findViewById(R.id.resolution_details);

        // getExportConfigurations runs off the UI thread; the dialog does not appear until it
        // finishes, so a slow computation delays the dialog itself.
        new AsyncTask<String, Void, Model.ExportConfigurations>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Model.ExportConfigurations doInBackground(String... params) {
                // Runs on a background thread and must not touch views; its result, possibly null,
                // goes to onPostExecute.
                return model.getExportConfigurations(activity);
            }

            @Override
            protected void onProgressUpdate(Void... values) {

            }

            @Override
            protected void onPostExecute(final Model.ExportConfigurations result) {
                try {
                    // Stored before any listener can fire, so the save handler sees the
                    // configurations once the dialog is visible.
                    exportConfigurationsHolder[0] = result;

                    resolutionSeekbar.incrementProgressBy(1);

                    // Seek bar progress is used directly as an index into exportConfigurations;
                    // the max set below keeps it within 0 to length-1.
                    resolutionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            setExportConfiguration(model, result.exportConfigurations[progress], resolutionTextView, resolutionDetailTextView);
                        }
                    });

                    if (result != null) {
                        // Maps positions to indices: with 5 configurations the max is 4 and the
                        // bar covers indices 0 to 4.
                        resolutionSeekbar.setMax(result.exportConfigurations.length - 1);
                        // Starting position: bestResultForLeastComputeIndex when it is
                        // non-negative, otherwise the configuration closest to
                        // maxOutputPixelCount; if that is negative too, the middle one, e.g. 5
                        // configurations give 5 / 2 = 2.
                        int progress = result.bestResultForLeastComputeIndex >= 0
                                ? result.bestResultForLeastComputeIndex
                                : result.getConfigurationIndexClosestToPixelCount(
                                        model.settings.maxOutputPixelCount);

                        if (progress < 0) {
                            progress = result.exportConfigurations.length / 2;
                        }

                        resolutionSeekbar.setProgress(progress);

                        // Called directly because SeekBar fires onProgressChanged only when
                        // progress really changes; if progress is already at the chosen value (for
                        // example 0), the labels would otherwise stay unset.
                        setExportConfiguration(model, result.exportConfigurations[progress], resolutionTextView, resolutionDetailTextView);
                    } else {
                        // disable selection of resolutions
                        resolutionContainer.setVisibility(View.GONE);
                    }

                    final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setView(view)
                            .setPositiveButton(R.string.general_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The target folder comes from the path text, which mirrors
                                    // the latest chooser pick.
                                    File resultDir = new File(pathTextView.getText().toString());
                                    String fileName = fileNameTextView.getText().toString();
                                    // JPEG at quality 95 stays in effect if settings.saveFormat
                                    // matches neither case.
                                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                                    int quality = 95;
                                    switch (model.settings.saveFormat) {
                                        case PNG:
                                            compressFormat = Bitmap.CompressFormat.PNG;
                                            quality = model.settings.pngSaveQuality;
                                            break;
                                        case JPEG:
                                            compressFormat = Bitmap.CompressFormat.JPEG;
                                            quality = model.settings.jpegSaveQuality;
                                            break;
                                    }

                                    Object typeObj = spinner.getSelectedItem();
                                    // The format actually passed to saveResult is cf, taken from
                                    // the spinner text, while quality above comes from
                                    // settings.saveFormat.
                                    Bitmap.CompressFormat cf = StringDecoder2.decode("").equals(typeObj) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

                                    // cancelableHolder starts true and is cleared just before
                                    // saveResult, after which cancelling the progress dialog no
                                    // longer cancels anything; canceledHolder records a cancel so
                                    // a finished recompute is not saved.
                                    final boolean[] cancelableHolder = new boolean[]{true};
                                    final boolean[] canceledHolder = new boolean[]{false};

                                    // Its run body is empty; it serves as the cancellation handle
                                    // and progress source given to EvalContext.task during
                                    // recompute.
                                    final Task recomputeForSaveTask = new Task() {
                                        public void run() {
                                        }
                                    };

                                    Model.ExportConfiguration selectedConfigTmp = null;

                                    // With no configurations, a bare ExportConfiguration wrapping
                                    // the model's current resultBitmap is used, and saving is
                                    // refused if there is no bitmap either.
                                    if (exportConfigurationsHolder[0] == null) {
                                        if (activity.getModel().resultBitmap == null) {
                                            activity.toastLong(activity.getString(R.string.error_no_computed_image_to_save));
                                            return;
                                        }

                                        selectedConfigTmp = new Model.ExportConfiguration();

                                        selectedConfigTmp.bitmap = activity.getModel().resultBitmap;
                                    }

                                    // Otherwise the configuration under the seek bar's current
                                    // position is saved.
                                    final Model.ExportConfiguration selectedConfig = selectedConfigTmp == null
                                            ? exportConfigurationsHolder[0].exportConfigurations[resolutionSeekbar.getProgress()]
                                            : selectedConfigTmp;

                                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(activity.getString(R.string.progress_saving));
                                    // A null number format hides the numeric counter, leaving only
                                    // the horizontal bar.
                                    progressDialog.setProgressNumberFormat(null);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setCancelable(true);

                                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling has effect only until saving starts;
                                            // after that the flag is false and the save runs to
                                            // completion.
                                            if (cancelableHolder[0]) {
                                                recomputeForSaveTask.cancel();
                                                canceledHolder[0] = true;
                                                activity.toast(activity.getString(R.string.info_save_cancelled));
                                            }
                                        }
                                    });

                                    recomputeForSaveTask.addListener(new Task.Listener() {
                                        public void notifyProgress(float progress) {
                                            // Progress arrives as a fraction and is scaled to the
                                            // dialog's max, e.g. max 100 and 0.37 give 37.
                                            progressDialog.setProgress(Math.round(progressDialog.getMax() * progress));
                                        }

                                        public void notifyError(String error) {
                                        }
                                    });

                                    progressDialog.show();

                                    // The label joins expectedPixelCount with markers for the
                                    // recompute and scale flags; it is sent together with the
                                    // output format and pixel count in three analytics events
                                    // under one category.
                                    String label = selectedConfig.expectedPixelCount + "" + (selectedConfig.recompute ? StringDecoder2.decode("") : StringDecoder2.decode("")) + "" + (selectedConfig.scale ? StringDecoder2.decode("") : StringDecoder2.decode(""));

                                    String category = StringDecoder2.decode("");
                                    activity.sendGoogleAnalyticsEvent(category, StringDecoder2.decode(""), label);
                                    activity.sendGoogleAnalyticsEvent(category, StringDecoder2.decode(""), cf.toString());
                                    activity.sendGoogleAnalyticsEvent(category, StringDecoder2.decode(""), "" + selectedConfig.expectedPixelCount);

                                    // Without recompute the existing bitmap is saved at once:
                                    // scaled to expectedPixelCount when scale is set, otherwise
                                    // with 0 as the pixel limit.
                                    if (!selectedConfig.recompute) {
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(activity.getString(R.string.progress_saving));

                                        if (selectedConfig.scale) {
                                            // Cancellation is switched off before saveResult, so
                                            // the cancel listener can no longer flag a save that
                                            // is in progress.
                                            cancelableHolder[0] = false;
                                            activity.saveResult(progressDialog, selectedConfig.bitmap, selectedConfig.expectedPixelCount, resultDir, fileName, cf, quality);
                                        } else {
                                            cancelableHolder[0] = false;
                                            activity.saveResult(progressDialog, selectedConfig.bitmap, 0, resultDir, fileName, cf, quality);
                                        }
                                    } else {
                                        // Recomputing reports real progress, so the bar switches
                                        // to determinate mode and shows a recompute message.
                                        progressDialog.setIndeterminate(false);
                                        progressDialog.setMessage(activity.getString(R.string.progress_recomputing));

                                        MultithreadedEvaluator mEvaluator = activity.getModel().mEvaluator;

                                        // maxBitmapSize caps evaluation at the chosen pixel count,
                                        // EmptyCache keeps results from being reused, and task
                                        // links cancellation and progress to the dialog.
                                        final EvalContext evalContext = new EvalContext(activity, null);
                                        evalContext.dataProvider = model.dataProvider;
                                        evalContext.maxBitmapSize = selectedConfig.expectedPixelCount;
                                        evalContext.cache = new EmptyCache();
                                        evalContext.preview = true;
                                        evalContext.task = recomputeForSaveTask;

                                        final Filter resultFilter = model.resultFilter;
                                        final int aQuality = quality;
                                        final Bitmap.CompressFormat aCf = cf;

                                        MultithreadedEvaluator.EvalListener listener;

                                        mEvaluator.eval(resultFilter, StringDecoder2.decode(""), evalContext, listener = new MultithreadedEvaluator.EvalListener() {
                                            @Override
                                            public void onEvalResult(Filter filter, String filterName, Value result) {
                                                // The cache is cleared on both the result and the
                                                // error path.
                                                evalContext.cache.clear();

                                                Log.d(TAG, StringDecoder2.decode("") + result);

                                                // A plain Bitmap or a ScaledBitmap (unwrapped to its
                                                // bitmap) is saved; any other or null result shows a
                                                // recompute error.
                                                if (result != null && (result.getValue() instanceof Bitmap || result.getValue() instanceof ScaledBitmap)) {
                                                    Bitmap bitmap = result.getValue() instanceof Bitmap
                                                            ? (Bitmap) result.getValue()
                                                            : ((ScaledBitmap) result.getValue()).bitmap;

                                                    // 0 is passed when scale is off, so the recomputed
                                                    // bitmap is saved at the size it came out.
                                                    int maxPixelCount = selectedConfig.scale
                                                            ? selectedConfig.expectedPixelCount
                                                            : 0;

                                                    if (selectedConfig.scale) {
                                                        Log.d(TAG, StringDecoder2.decode("") + selectedConfig.expectedPixelCount);
                                                    } else {
                                                        Log.d(TAG, StringDecoder2.decode("") + bitmap.getWidth() + "" + bitmap.getHeight());
                                                    }

                                                    // Dialog changes are posted with runOnUiThread
                                                    // rather than made directly from this callback.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.setIndeterminate(true);
                                                            progressDialog.setMessage(activity.getString(R.string.progress_saving));
                                                        }
                                                    });

                                                    // If the user cancelled during recompute, the result
                                                    // is discarded and only logged.
                                                    if (!canceledHolder[0]) {
                                                        cancelableHolder[0] = false;
                                                        activity.saveResult(progressDialog, bitmap, maxPixelCount, resultDir, fileName, aCf, aQuality);
                                                    } else {
                                                        Log.d(TAG, StringDecoder2.decode(""));
                                                    }
                                                } else {
                                                    activity.alert(activity.getString(R.string.error_recomputing_for_save));
                                                }
                                            }

                                            @Override
                                            public void onEvalError(Filter filter, String filterName, String message) {
                                                evalContext.cache.clear();

                                                Log.d(TAG, StringDecoder2.decode("") + message);

                                                // Errors whose lowercased message starts with the
                                                // decoded prefix are logged without an alert; any
                                                // other error alerts on the UI thread. The task is
                                                // cancelled in both cases.
                                                if (!message.toLowerCase().startsWith(StringDecoder2.decode(""))) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.alert(activity.getString(R.string.error_recomputing_for_save));
                                                        }
                                                    });
                                                }

                                                recomputeForSaveTask.cancel();
                                            }
                                        });
                                    }
                                }
                            })
                            .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setTitle(R.string.save_dialog_title)
                            .create();

                    alertDialog.show();
                } catch (Throwable e) {
                    activity.sendGoogleAnalyticsException(e, false);
                    activity.alert(activity.getString(R.string.save_dialog_display_error));
                }
            }
        }.execute();
    }

    /**
     * Fills the resolution label from the export dimensions and chooses a detail line from the
     * configuration's flags and compute time.
     */
    private static void setExportConfiguration(Model model, Model.ExportConfiguration config, TextView resolutionTextView, TextView resolutionDetailTextView) {
        // Megapixels are width times height scaled by 1e-6, e.g. 4000 by 3000 gives 12.0.
        float megapixels = config.exportDimensions.width * config.exportDimensions.height * 1e-6f;

        String megapixelsStr = format.format(megapixels);

        resolutionTextView.setText(config.exportDimensions.width + "" + config.exportDimensions.height + "" + megapixelsStr + StringDecoder2.decode(""));

        // A compute time is shown only for recompute configurations with a nonzero time, and only
        // when appMode equals the decoded string; otherwise a fixed text is shown instead.
        if (config.computeTime != 0 && config.recompute) {
            if (model.settings.appMode.equals(StringDecoder2.decode(""))) {
                resolutionDetailTextView.setText(StringDecoder2.decode("") + format.format(config.computeTime) + "");
            } else {
                resolutionDetailTextView.setText(StringDecoder2.decode(""));
            }
        } else {
            // Scale-only configurations say whether they downscale or upscale, or show nothing
            // when neither applies; the remaining cases get a fixed text.
            if (config.scale && !config.recompute) {
                if (config.requiresDownscaling()) {
                    resolutionDetailTextView.setText(StringDecoder2.decode(""));
                } else if (config.requiresUpscaling()) {
                    resolutionDetailTextView.setText(StringDecoder2.decode(""));
                } else {
                    resolutionDetailTextView.setText("");
                }
            } else {
                resolutionDetailTextView.setText(StringDecoder2.decode(""));
            }
        }
    }

    /**
     * Picks the extension from the spinner text. A name containing a dot has its first regex match
     * replaced by that extension, and a name without a dot gets it appended.
     */
    private static void conformFileNameToExtension(EditText fileNameTextView, String extension) {
        String newExt = TextUtils.equals(extension, StringDecoder2.decode("")) ? StringDecoder2.decode("") : StringDecoder2.decode("");
        String text = fileNameTextView.getText().toString();
        String newText = text.indexOf('.') >= 0 ? text.replaceFirst(StringDecoder2.decode(""), newExt) : text + newExt;
        // Only a real change is written back, which keeps the TextWatcher from re-entering without
        // end.
        if (!TextUtils.equals(text, newText)) {
            int selectionStart = fileNameTextView.getSelectionEnd();
            fileNameTextView.setText(newText);
            // The cursor returns to its old end position, clamped to the new length, e.g. an old
            // end of 12 in a 10-character result goes to 10.
            selectionStart = Math.min(selectionStart, newText.length());
            fileNameTextView.setSelection(selectionStart, selectionStart);
            Log.d(TAG, StringDecoder2.decode("") + newText);
        }
    }

}
