package zpfr;

import unnamed.StringDecoder2;

/**
 * Values of the app that the library reads; the App sets the names in initConstants().
 */
public class Constants {

	/** File name of the picture saved as wallpaper */
	public static String WALLPAPER_FILENAME = StringDecoder2.decode("");

	/** Marker in the names of the saved results, so that they are told apart from the user's pictures */
	public static String SAVE_RESULT_EXTENSION = StringDecoder2.decode("");

	/** Kind of ads shown, for the logs */
	public static String AD_TYPE = StringDecoder2.decode("");

	/** Delays between two ads, in seconds, by ad count (the last one holds for all later ads) */
	public static int[] AD_DELAYS_IN_S = new int[]{120, 240, 480};
}
