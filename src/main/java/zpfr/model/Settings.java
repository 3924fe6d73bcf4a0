/*
 * Holds the values that Model and the screens read, mostly as public fields that are read
 * directly. The flags behind hasFull, hasDev and noRenderscript are protected, and only the
 * purchase flag has a setter here. The list of video sizes is probed from the device's encoders on
 * the first request and cached for later calls.
 */
package zpfr.model;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

import unnamed.StringDecoder2;

import zpfr.ui.PapActivity;

/**
 * The settings of the app: its mode, the purchase state, the output and save settings.
 */
public class Settings {

	public enum SaveFormat {
		JPEG,
		PNG
	}

	/** Largest side of the videos, in pixels, from the smallest to the largest */
	protected static final int[] VIDEO_LARGEST_DIMS = new int[]{320, 480, 640, 720, 1080, 1280, 1920};

	public String appMode = StringDecoder2.decode("");

	public boolean useWebviewPurchase = false;
	public boolean useBetaFilters = false;
	public boolean useAntialiasing = false;

	/** Pixel count of the computed result */
	public int maxOutputPixelCount = 2000000;
	/** Largest side of the source pictures loaded for display */
	public int sourceViewResolution = 1024;
	/** Maximum estimated time of a preview computation, in seconds */
	public float previewMaxComputeTime = 0.1f;

	public SaveFormat saveFormat = SaveFormat.JPEG;
	public int jpegSaveQuality = 95;
	public int pngSaveQuality = 100;

	public int minResolution = 1000000;
	public int maximumKeyFrameCount = 10;
	public int videoMaxDurationInS = 30;

	/** Purchase state: set by the purchase (IAP) handling only */
	protected boolean purchased = false;
	protected boolean dev = false;
	protected boolean noRenderscript = false;

	/**
	 * Cache of getVideoSupportedLargestDims; null until the first call.
	 */
	protected int[] videoSupportedLargestDims = null;

	/** True when the full version has been purchased */
	public boolean hasFull() {
		return purchased;
	}

	/** Called by the purchase handling with the purchase state that the billing service reports */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public boolean hasDev() {
		return dev;
	}

	public boolean noRenderscript() {
		return noRenderscript;
	}

	/** Output pixel counts that the user may choose from (null: no choice) */
	public int[] getAvailableOutputResolutions(PapActivity activity) {
		return null;
	}

	/**
	 * Example: with the defaults, 1,000,000 against 2,000,000 gives 1,000,000.
	 */
	public int getActualMinResolution() {
		return Math.min(minResolution, maxOutputPixelCount);
	}

	public int getMaximumKeyFrameCount() {
		return maximumKeyFrameCount;
	}

	public int getVideoMaxDurationInS() {
		return videoMaxDurationInS;
	}

	/** Largest sides of the videos that the device's H.264 encoder supports */
	public synchronized int[] getVideoSupportedLargestDims() {
		// The method is synchronized, so the probe runs once even when several threads call it.
		if (videoSupportedLargestDims == null) {
			int maxSize = 0;
			try {
				for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
					if (!info.isEncoder()) continue;
					for (String type : info.getSupportedTypes()) {
						if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
							MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
							// The largest width that any AVC encoder supports is kept; encoders
							// with no video capabilities are passed over.
							if (caps != null) maxSize = Math.max(maxSize, caps.getSupportedWidths().getUpper());
						}
					}
				}
			} catch (RuntimeException e) {
				// A failing codec query counts as 0, which the filter below treats as no limit.
				maxSize = 0;
			}
			ArrayList<Integer> dims = new ArrayList<Integer>();
			for (int d : VIDEO_LARGEST_DIMS) {
				// Example: a limit of 1280 keeps 320 to 1280, and a limit of 0 keeps all seven
				// sizes.
				if (maxSize == 0 || d <= maxSize) dims.add(d);
			}
			// A limit below 320 would leave nothing, so the smallest size is kept regardless.
			if (dims.isEmpty()) dims.add(VIDEO_LARGEST_DIMS[0]);
			videoSupportedLargestDims = new int[dims.size()];
			for (int i = 0; i < dims.size(); i++) videoSupportedLargestDims[i] = dims.get(i);
		}
		return videoSupportedLargestDims;
	}
}
