/*
 * Static helpers an Android app calls for preferences, unique view ids, media-store and URI
 * lookups, assets, the keyboard and screen flags, theme color checks, package and intent queries,
 * EGL limits, and HTML dialogs. The only state the class holds is the atomic counter behind
 * generateViewId, so the other methods can be called in any order. The content-provider helpers
 * query decoded column names, then either read the first row or scan every row, and close the
 * cursor before returning. The keyboard, screen, theme and dialog helpers take an Activity rather
 * than a plain Context.
 */
package zenderex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import unnamed.StringDecoder2;

import zpfr.R;

public class AndroidUtils {
	private static final String TAG = AndroidUtils.class.toString();

    /**
     * Writes with commit(), which saves synchronously before returning, so a read right after this
     * call sees the new value.
     */
    public static void setDefaultPreference(Context c, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(c)
				.edit().putBoolean(key, value).commit();
	}

    /**
     * Next id to hand out. It starts at 1 and is shared by every caller, so it is only updated
     * through compare-and-set.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /* works like View.generateViewId */
    public static int generateViewId() {
        // Lock-free retry loop: read the current id and compute its successor. Return only if no
        // other thread changed the counter in between; otherwise retry with the fresh value.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: result 0x00FFFFFF gives newValue 0x01000000, which is over the limit, so
            // the counter restarts at 1 while 0x00FFFFFF is still returned.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * Queries the URI for one decoded column and returns that column's value from the first row.
     * The finally block closes the cursor on both the normal path and the exception path.
     */
    public static String getRealPathFromURI(Context c, Uri contentUri) {
        Cursor cursor = null;
        try {
            String columnName = StringDecoder2.decode("");
            String[] proj = { columnName };
            cursor = c.getContentResolver().query(contentUri, proj, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider did not
            // return the column, instead of yielding -1.
            int column_index = cursor.getColumnIndexOrThrow(columnName);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Like getRealPathFromURI, but it also narrows the query with a selection bound to the numeric
     * id taken from the URI itself.
     */
    public static String getRealPathFromURI2(Context c, Uri contentUri) {
        Cursor cursor = null;
        try {
            String columnName = StringDecoder2.decode("");
            String[] proj = { columnName };

            Log.d(TAG, StringDecoder2.decode("") + contentUri);
            // ContentUris.parseId reads the last path segment as a long and throws
            // NumberFormatException when that segment is not numeric, so the URI must end in an
            // id.
            long id = ContentUris.parseId(contentUri); // this function requires a specific content path
            Log.d(TAG, StringDecoder2.decode("") + id + StringDecoder2.decode("") + contentUri);

            String idSelection = StringDecoder2.decode("");
            // The id is passed as a selection argument rather than concatenated into the
            // selection, so the provider binds it as a parameter.
            String[] selectionArgs = new String[]{ Long.toString(id) };
            cursor = c.getContentResolver().query(contentUri, proj, idSelection, selectionArgs, null);

            int column_index = cursor.getColumnIndexOrThrow(columnName);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    /**
     * Chooses the lookup by scheme. A URI whose scheme equals the decoded value asks the content
     * resolver; any other URI is resolved from its file extension. Either branch can yield null
     * when no type is known.
     */
    public static String getMimeType(Context c, Uri uri) {
        String mimeType;
        if (StringDecoder2.decode("").equals(uri.getScheme())) {
            mimeType = c.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The extension is lower-cased first, so a name with an upper-case extension resolves
            // the same as its lower-case form.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Handles two kinds of URI string, chosen by decoded prefix. The first kind goes through
     * getRealPathFromURI; the second is cut down by dropping its first seven characters. Any other
     * URI gives null.
     */
    public static String URIToPath(Context c, Uri uri) {
        String uriString = uri.toString();
        if (uriString.startsWith(StringDecoder2.decode(""))) {
            String picturePath = getRealPathFromURI(c, uri);
            return picturePath;
        } else if (uriString.startsWith(StringDecoder2.decode(""))) {
            // Keeps everything from index 7 on, so a 10-character string is reduced to its last 3
            // characters.
            String picturePath = uriString.substring(7);
            return picturePath;
        }
        return null;
    }

    /**
     * Scans every image row of the external media store. Returns the data-column path of the row
     * with the largest date value, or null when there are no rows.
     */
    public static String getLastModifiedPicture(Context c) {
        Log.d(TAG, StringDecoder2.decode(""));
        String dateColumnName = StringDecoder2.decode("");
        String dataColumnName = StringDecoder2.decode("");
        String[] proj = { StringDecoder2.decode(""),
                dataColumnName,
                dateColumnName
        };
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, StringDecoder2.decode(""));
        String last = null;
        // Because lastModified starts at 0, a row is only picked if its date is positive. The
        // strict comparison keeps the first row met among equal dates.
        long lastModified = 0;
        if(cursor.moveToFirst()){
            int column_index_data = cursor.getColumnIndexOrThrow(dataColumnName);
            int column_index_date = cursor.getColumnIndexOrThrow(dateColumnName);
            // The first row is already current after moveToFirst, so the loop reads before
            // advancing and ends when moveToNext reports no more rows.
            while(true) {
                String path = cursor.getString(column_index_data);
                long date = cursor.getLong(column_index_date);
                // Example: with dates 5, 9, 9 in scan order, the second row wins, because 9 > 5
                // replaces the first and the next 9 is not greater.
                if (date > lastModified) {
                    lastModified = date;
                    last = path;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        Log.d(TAG, StringDecoder2.decode("") + last + StringDecoder2.decode("") + lastModified);
        return last;
    }


    /* skips pictures whose path contains subPath */
    public static String getLastModifiedPicture(Context c, String subPath) {
        Log.d(TAG, StringDecoder2.decode(""));
        String dateColumnName = StringDecoder2.decode("");
        String dataColumnName = StringDecoder2.decode("");
        String[] proj = { StringDecoder2.decode(""),
                dataColumnName,
                dateColumnName
        };
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, StringDecoder2.decode(""));
        String last = null;
        long lastModified = 0;
        if(cursor.moveToFirst()){
            int column_index_data = cursor.getColumnIndexOrThrow(dataColumnName);
            int column_index_date = cursor.getColumnIndexOrThrow(dateColumnName);
            while(true) {
                String path = cursor.getString(column_index_data);
                long date = cursor.getLong(column_index_date);
                // A row qualifies only if it is newer and, when subPath is given, its path does
                // not contain subPath. A null subPath disables the filter, so the result matches
                // the one-argument version.
                if (date > lastModified && (subPath == null || !path.contains(subPath))) {
                    lastModified = date;
                    last = path;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        Log.d(TAG, StringDecoder2.decode("") + last + StringDecoder2.decode("") + lastModified);
        return last;
    }


	/**
	 * Decodes the named asset into a Bitmap. Returns null both when opening fails with IOException
	 * and when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmapFromAsset(Context c, String subPath) {
	    AssetManager am = c.getAssets();
	    InputStream is;
	    Bitmap bitmap = null ;
	    try {
	        is = am.open(subPath);
	        bitmap = BitmapFactory.decodeStream(is);
	    } catch (IOException e) {
	    }
	    return bitmap;
	}

    /**
     * Hides the soft keyboard for whichever view holds focus. With no focused view there is no
     * window token to pass, so nothing happens.
     */
    public static void hideKeyboard(Activity c) {
        // Check if no view has focus:
        View view = c.getCurrentFocus();
        if (view != null) {
            // The input-method service is looked up by a decoded service name and cast to
            // InputMethodManager.
            InputMethodManager inputManager = (InputMethodManager) c.getSystemService(StringDecoder2.decode(""));
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Returns the largest EGL_MAX_PBUFFER_WIDTH over all EGL configs of the default display, but
     * never less than 2048.
     */
    public static int getMaxTextureSize() {
        int ret = 0;

        // Step 1, try to get the EGL object
        EGL10 egl = (EGL10) EGLContext.getEGL();

        // Step 2, get an initialized display
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int version[] = new int[2];
        egl.eglInitialize(display, version);

        // Step 3, configuration
        int[] numConfigs = new int[1];
        // The first call passes a null array only to learn the number of configs; that count sizes
        // the array the second call fills.
        egl.eglGetConfigs(display, null, 0, numConfigs);
        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs);

        // Step 4, get the max texture size for each config
        int[] value = new int[1];
        for (int i = 0; i < numConfigs[0]; i ++) {
            // value is reused for every config, and only a larger width replaces ret, so ret ends
            // as the maximum.
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (ret < value[0]) {
                ret = value[0];
            }
        }

        // Terminates the display initialized above, so the query leaves no EGL connection open.
        egl.eglTerminate(display);
        // Example: if every config reports 1024, ret is 1024; with no configs it is 0. Either way
        // it becomes 2048.
        ret = Math.max(ret, 2048);
        return ret;
    }


    /**
     * True when at least one activity can handle the intent. MATCH_DEFAULT_ONLY limits the match
     * to activities that accept CATEGORY_DEFAULT.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {

        final PackageManager packageManager = context.getPackageManager();
        List list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Returns true if the package is currently installed on the system, false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Treats the NameNotFoundException thrown by getPackageInfo as the not-installed signal.
        // Flags 0 asks for no extra package details.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves the theme's windowBackground attribute, following references. Returns its ARGB
     * value only when it ends up as a color literal; any other kind of value gives null.
     */
    public static Integer getThemeBackgroundColor(Activity a) {
        TypedValue typedValue = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        // The color types form a contiguous range from TYPE_FIRST_COLOR_INT to
        // TYPE_LAST_COLOR_INT, so one range check covers every color format.
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return null;
    }

    public static boolean isLightBackground(Activity a) {
        Integer intColor = getThemeBackgroundColor(a);
        // A background that is not a plain color is reported as not light.
        if (intColor == null) {
            return false;
        } else {
            // Strictly greater than 128, so a grey value of exactly 128 still counts as not light.
            return Bitmaps.getGreyValue(intColor) > 128;
        }
    }


    /**
     * Builds HTML from two parallel string-array resources and shows it in a dialog. Entries are
     * paired by index and emitted from the last index down to 0.
     */
    public static void showChangeLog(Activity c, int versionsId, int changesId) {
        String[] versions = c.getResources().getStringArray(versionsId);
        String[] changes = c.getResources().getStringArray(changesId);
        String text = StringDecoder2.decode("");
        // Only the shorter length is used. Example: with 3 versions and 2 change entries, i starts
        // at 1 and the third version is left out.
        for (int i = Math.min(versions.length, changes.length) - 1; i >= 0; i--) {
            text += StringDecoder2.decode("") + versions[i] + StringDecoder2.decode("");
            // Each change entry may hold several newline-separated lines, and every line is
            // appended with a decoded suffix.
            String[] sentences = changes[i].split("\n");
            for (String s : sentences) {
                text += s + StringDecoder2.decode("");
            }
            text += StringDecoder2.decode("") + StringDecoder2.decode("");
        }
        text += StringDecoder2.decode("");
        new AlertDialog.Builder(c).setTitle(StringDecoder2.decode("")).setMessage(Html.fromHtml(text))
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public static void keepScreenOn(final Activity c, final boolean keepOn) {
        // Window flags must be changed on the UI thread, so the change is posted there and this
        // method can be called from a background thread.
        c.runOnUiThread(new Runnable() {
            public void run() {
                if (keepOn)
                    c.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    c.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal, so nonLocalizedLabel is used;
        // otherwise the string resource is resolved in the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static void showHtmlNotice(Activity a, String notice) {
        // Any Throwable while building or showing the dialog is passed to Crash.logException
        // instead of propagating, so the caller carries on.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setMessage(Html.fromHtml(notice));
            builder.setNeutralButton(a.getString(R.string.general_OK), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Throwable t) {
            Crash.logException(t);
        }
    }


    /**
     * Reads a whole asset through Files.inputStreamToString. Returns null when opening or reading
     * throws IOException.
     */
    public static String assetToString(Activity c, String path) {
        try {
            InputStream open = c.getAssets().open(path);
            return Files.inputStreamToString(open);
        } catch (IOException e) {
        }
        return null;
    }

    /* removes the two '#' characters and makes the text between them clickable */
    public static SpannableString makeClickableBetweenHash(String text, final Runnable runnable) {
        // Only the first two '#' characters count. With fewer than two, the text is returned
        // unchanged and without a span.
        int i = 0;
        int posStart = text.indexOf('#', i);
        i = posStart + 1;
        int posEnd = text.indexOf('#', i);
        if (posStart >= 0 && posEnd >= 0) {
            String newText = text.substring(0, posStart) + text.substring(posStart + 1, posEnd) + text.substring(posEnd + 1);
            // Removing the first '#' shifts the later characters left by one. Example: "a#bc#d"
            // has posStart 1 and posEnd 4; newText is "abcd", posEnd becomes 3, and the span [1,3)
            // covers "bc".
            posEnd -= 1;
            SpannableString ss = new SpannableString(newText);
            // The span runs the given Runnable on click and keeps the link style except for the
            // underline.
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    runnable.run();
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };
            // SPAN_INCLUSIVE_INCLUSIVE means text later inserted at either edge of the span also
            // becomes clickable.
            ss.setSpan(clickableSpan, posStart, posEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return ss;
        }
        return new SpannableString(text);
    }





}
