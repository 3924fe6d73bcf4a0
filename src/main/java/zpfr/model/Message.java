/*
 * A message pairs a string type with arbitrary arguments. The constants below are type values,
 * each equal to its own identifier name, so they compare equal to the same literal text.
 */
package zpfr.model;

public class Message {
	public String type;
	public Object[] args;
	
	/**
	 * args is the varargs array as received. A call with only a type stores an empty array, not
	 * null.
	 */
	public Message(String type, Object... args){
		this.type = type;
		this.args = args;
	}
	
	public static final String FILTER_CHANGE = "FILTER_CHANGE";
	public static final String PALETTES = "PALETTES";
	public static final String BOOKMARKS = "BOOKMARKS";
	public static final String BOOKMARK = "BOOKMARK";
	public static final String PRESETS = "PRESETS";
	public static final String RESULT_INSTANCES = "RESULT_INSTANCES";
	/**
	 * This group covers the outcome types of saving, from success through directory, storage,
	 * write and memory failures.
	 */
	public static final String SAVE_SUCCESS = "SAVE_SUCCESS";
	public static final String SAVE_COULD_NOT_CREATE_DIR = "SAVE_COULD_NOT_CREATE_DIR";
	public static final String SAVE_FAILED_EXTERNAL_STORAGE_NOT_WRITABLE = "SAVE_FAILED_EXTERNAL_STORAGE_NOT_WRITABLE";
	public static final String SAVE_FAILED_WRITE_ERROR = "SAVE_FAILED_WRITE_ERROR";
	public static final String SAVE_FAILED_OUT_OF_MEMORY = "SAVE_FAILED_OUT_OF_MEMORY";
	/**
	 * This group covers the outcome types of sharing, ending with write and memory failures.
	 */
	public static final String SHARE_SUCCESS = "SHARE_SUCCESS";
	public static final String SHARE_FAILED_WRITE_ERROR = "SHARE_FAILED_WRITE_ERROR";
	public static final String SHARE_FAILED_OUT_OF_MEMORY = "SHARE_FAILED_OUT_OF_MEMORY";
	public static final String EFFECT_TYPE = "EFFECT_TYPE";
	public static final String AREA_OF_EFFECT = "AREA_OF_EFFECT";
	public static final String RESULT = "RESULT";
	public static final String PRESETS_SELECTION = "PRESETS_SELECTION";
	
	/**
	 * These type names cover source, app mode, settings and crop user actions.
	 */
	public static final String SOURCE = "SOURCE";
	public static final String APP_MODE = "APP_MODE";
	public static final String SETTINGS = "SETTINGS";
	public static final String USER_ACTION_CROP = "USER_ACTION_CROP";
	public static final String USER_ACTION_CROP_CANCEL = "USER_ACTION_CROP_CANCEL";
	public static final String USER_ACTION_CROP_ACCEPTED = "USER_ACTION_CROP_ACCEPTED";
	public static final String USER_ACTION_CROP_SOURCE = "USER_ACTION_CROP_SOURCE";

	/**
	 * These type names cover selector sync, parameters and filter history.
	 */
	public static final String SYNC_SELECTOR_REQUEST = "SYNC_SELECTOR_REQUEST";
	public static final String PARAMETERS = "PARAMETERS";
	public static final String FILTER_HISTORY = "FILTER_HISTORY";
}
