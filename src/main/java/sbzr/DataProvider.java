package sbzr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import zenderex.TypedFunction0;

/**
 * Gives the filters (LoadImage) access to the source data by key: pictures from the app's assets,
 * from files or from content Uris. A key is made from the data itself, so that a key made with
 * the static getKey() can be resolved by any provider, even if its data was never put.
 */
public class DataProvider {

    public static final String ASSET_PREFIX = "asset:///";

    /** A file in the app's assets, by its path in the assets folder */
    public static class Asset {
        public final String path;

        public Asset(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return ASSET_PREFIX + path;
        }
    }

    private final Context context;
    private final HashMap<String, Object> data = new HashMap<>();

    public DataProvider(Context context) {
        // Keeps the application context when there is one, so a provider that outlives an Activity
        // does not hold on to it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The key of an Asset, a Uri, a File or a file path */
    public static String getKey(Object d) {
        if (d instanceof File)
            return Uri.fromFile((File) d).toString();
        if (d instanceof String && ((String) d).startsWith("/"))
            return Uri.fromFile(new File((String) d)).toString();
        return d.toString();
    }

    /** Stores the data (an Asset, a Uri, a File or a file path) and gives back its key */
    public synchronized String putData(Object d) {
        String key = getKey(d);
        // Putting data under an existing key replaces the earlier object.
        data.put(key, d);
        return key;
    }

    private synchronized Object getData(String key) {
        Object d = data.get(key);
        if (d != null)
            return d;
        if (key.startsWith(ASSET_PREFIX))
            return new Asset(key.substring(ASSET_PREFIX.length()));
        return Uri.parse(key);
    }

    private static Uri toUri(Object d) {
        if (d instanceof Uri)
            return (Uri) d;
        if (d instanceof File)
            return Uri.fromFile((File) d);
        return Uri.parse(getKey(d));
    }

    private InputStream open(Object d) throws IOException {
        if (d instanceof Asset)
            return context.getAssets().open(((Asset) d).path);
        Uri uri = toUri(d);
        if (uri.getScheme() == null || "file".equals(uri.getScheme()))
            return new FileInputStream(uri.getPath());
        return context.getContentResolver().openInputStream(uri);
    }

    /** A function that opens a new stream on the data of the key each time it is evaluated (null if it cannot) */
    public TypedFunction0<InputStream> getInputStreamGenerator(String key) {
        // The object is resolved once, here. Each eval opens a new stream that the caller must
        // close, and an IOException gives null.
        final Object d = getData(key);
        return new TypedFunction0<InputStream>() {
            @Override
            public InputStream eval() {
                try {
                    return open(d);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /** The path of the data of the key (its asset path, or the path of its file or Uri) */
    public String getOriginalPath(String key) {
        Object d = getData(key);
        if (d instanceof Asset)
            return ((Asset) d).path;
        if (d instanceof File)
            return ((File) d).getAbsolutePath();
        // For a content Uri this is only the Uri's path part, which need not name a file on disk.
        return toUri(d).getPath();
    }

    /** The frame with the given index of the video of the key */
    public Bitmap loadFrame(String key, float frameId) {
        Object d = getData(key);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (d instanceof Asset) {
                AssetFileDescriptor afd = context.getAssets().openFd(((Asset) d).path);
                try {
                    // An asset is handed over as a descriptor plus the asset's offset and length.
                    // The descriptor is closed as soon as setDataSource returns.
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                retriever.setDataSource(context, toUri(d));
            }
            // The float index is truncated, so 3.7 reads frame 3. Any exception gives null.
            return retriever.getFrameAtIndex((int) frameId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }
}
