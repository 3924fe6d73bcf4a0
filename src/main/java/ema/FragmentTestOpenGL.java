/*
 * Shows a test screen: a text line with GLFrameBufferWorker.maxTextureSize above an image area. On
 * each resume it renders the GL test filter over the model's source picture through the activity.
 * The result or any error messages arrive by callback, are moved to the UI thread, and are shown
 * only while the fragment is still attached.
 */
package ema;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenderex.GLFrameBufferWorker;
import zenderex.TypedThunk2;

import zpfr.filter.Filter;
import zpfr.filter.GLTestlImage;
import zpfr.ui.PapActivity;

/**
 * The OpenGL test screen: the largest texture size of the GL back-end, and the GL test filter (GLTestlImage)
 * rendered over the current picture through the evaluator, or the error it ends in.
 */
public class FragmentTestOpenGL extends Fragment {
	private final static String TAG = FragmentTestOpenGL.class.toString();

	protected PapActivity activity;
	protected TextView infoView;
	protected ImageView imageView;

	public static FragmentTestOpenGL newInstance() {
		return new FragmentTestOpenGL();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment is not placed in a layout, so no view is built.
		if (container == null) return null;
		activity = (PapActivity) getActivity();

		LinearLayout rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(0xff000000);
		// Clickable, so touches stop here and do not reach the views beneath.
		rootView.setClickable(true);

		infoView = new TextView(activity);
		infoView.setTextColor(0xffffffff);
		infoView.setText(String.valueOf(GLFrameBufferWorker.maxTextureSize));
		rootView.addView(infoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A height of 0 with weight 1 gives the image all the height left under the text.
		rootView.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen renders the picture anew.
		runTest();
	}

	/** Renders the GL test filter over the source picture. */
	protected void runTest() {
		Filter filter = GLTestlImage.create(activity.getModel().sourceFilter, 0.75f, 0f, 0f, 0.5f, 0.5f);
		activity.withBitmap(filter, activity.getModel().getSettings().maxOutputPixelCount,
				new TypedThunk2<Filter, Bitmap>() {
					@Override
					public void eval(Filter f, final Bitmap bitmap) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// isAdded drops a result that arrives after the fragment has left
								// its activity.
								if (isAdded()) imageView.setImageBitmap(bitmap);
							}
						});
					}
				},
				new TypedThunk2<Filter, String>() {
					@Override
					public void eval(Filter f, final String message) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each message goes on a new line under the texture size.
								if (isAdded()) infoView.append("\n" + message);
							}
						});
					}
				});
	}
}
