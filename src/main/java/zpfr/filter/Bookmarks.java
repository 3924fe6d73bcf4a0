/*
 * Keeps an in-memory, insertion-ordered list of saved filter states (bookmarks), each keyed by the
 * SHA1 of its state's result, and persists it to the default SharedPreferences as two JSON
 * strings: one holds only the states, the other the key, name, access count, date and priority.
 * Loading clears the list and reads the extra string before the data string, and both pass through
 * setBookmarksFromJSONStr. That method merges each entry into the bookmark that already has the
 * same key, so the two halves rejoin into one bookmark. deleteBookmarks prunes by a score built
 * from usage and age and spares any bookmark whose priority is nonzero.
 */
package zpfr.filter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import zenderex.Crash;
import zenderex.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static unnamed.StringDecoder2.fm;

public class Bookmarks {

	public static final String TAG = Bookmarks.class.getName();

	/**
	 * A saved filter state plus metadata; key is normally the SHA1 of state.result, and
	 * getProtectedCount treats a priority above zero as protected.
	 */
	public  static class Bookmark {

		public FilterState state;
		public long saveDate;
		public String key;
		public String name;
		public int accessCount = 0;
		public int priority = 0;

		public Bookmark() {
		}

		/**
		 * Leaves key, state and saveDate unset; setFromJSON fills whichever of them the JSON
		 * supplies.
		 */
		public Bookmark(String name) {
			this.name = name;
		}

		/**
		 * The key is derived from state.result, so state and its result must be non-null here, and
		 * saveDate is set to the current time.
		 */
		public Bookmark(FilterState state, String name) {
			this.state = state;
			this.key = state.result.getSHA1();
			this.saveDate = System.currentTimeMillis();
			this.name = name;
		}

		public Bookmark(FilterState state, String name, long date, int accessCount) {
			this.state = state;
			this.key = state.result.getSHA1();
			this.saveDate = date;
			this.name = name;
			this.accessCount = accessCount;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Copies everything except key; it is used when merging an incoming bookmark into one that
		 * already has the same key.
		 */
		public void set(Bookmark fromBookmark) {
			name = fromBookmark.name;
			saveDate = fromBookmark.saveDate;
			state = fromBookmark.state;
			accessCount = fromBookmark.accessCount;
			priority = fromBookmark.priority;
		}

		/**
		 * The name goes through Gson.toJson so that quotes and control characters inside it come
		 * out as a valid JSON string literal.
		 */
		public String outJSON() {
			return fm("") + key
					+ fm("") + state.outJSON()
					+ fm("") + accessCount
					+ fm("") + new Gson().toJson(name)
					+ fm("") + saveDate
					+ fm("") + priority
					+ "";
		}

		public String outJSONData() {
			return fm("") + state.outJSON()
					+ "";
		}

		public String outJSONExtra() {
			return fm("") + key
					+ fm("") + new Gson().toJson(name)
					+ fm("") + accessCount
					+ fm("") + saveDate
					+ fm("") + priority
					+ "";
		}

		public static Bookmark inJSON(String json) {
			return inJSON(new JsonParser().parse(json));
		}

		public void setFromJSON(String json) {
			setFromJSON(new JsonParser().parse(json));
		}

		/**
		 * Every field is optional: a missing one keeps its default (count and priority 0, date 0,
		 * key and state null). A non-object input throws IllegalArgumentException, and so does any
		 * failure while reading fields, after the element has been logged.
		 */
		public static Bookmark inJSON(final JsonElement je) {
			new HashMap<>();

			if (!je.isJsonObject())
				throw new IllegalArgumentException();
			JsonObject jo = je.getAsJsonObject();

			final Gson gson = new Gson();
			try {
				Bookmark bookmark = new Bookmark();

				final JsonElement jeState = jo.get(fm(""));
				FilterState state = jeState != null ? FilterState.inJSON(jeState) : null;

				final Integer accessCount = gson.fromJson(jo.get(fm("")), Integer.class);
				final Integer priority = gson.fromJson(jo.get(fm("")), Integer.class);
				final Long bookmarkDate = gson.fromJson(jo.get(fm("")), Long.class);
				final String bookmarkName = gson.fromJson(jo.get(fm("")), String.class);
				final String sha1 = gson.fromJson(jo.get(fm("")), String.class);
				if(sha1 != null) bookmark.key = sha1;
				if(bookmarkName != null) bookmark.name = bookmarkName;
				if(state != null) bookmark.state = state;
				if(accessCount != null) bookmark.accessCount = accessCount;
				if(bookmarkDate != null) bookmark.saveDate = bookmarkDate;
				if(priority != null) bookmark.priority = priority;

				return bookmark;

			} catch (Exception exc) {
				Log.d(TAG, fm("") + je);
				throw new IllegalArgumentException();
			}

		}

		/**
		 * Works like inJSON but updates this bookmark in place and overwrites only the fields the
		 * JSON contains, which is what lets a data half and an extra half for one key combine.
		 */
		public void setFromJSON(final JsonElement je) {
			new HashMap<>();

			if (!je.isJsonObject())
				throw new IllegalArgumentException();
			JsonObject jo = je.getAsJsonObject();

			final Gson gson = new Gson();
			try {

				final Integer accessCount = gson.fromJson(jo.get(fm("")), Integer.class);
				final Long bookmarkDate = gson.fromJson(jo.get(fm("")), Long.class);
				final JsonElement jeState = jo.get(fm(""));
				FilterState state = jeState != null ? FilterState.inJSON(jeState) : null;
				final String bookmarkName = gson.fromJson(jo.get(fm("")), String.class);
				final String sha1 = gson.fromJson(jo.get(fm("")), String.class);
				final Integer priority = gson.fromJson(jo.get(fm("")), Integer.class);
				if(sha1 != null) key = sha1;
				if(bookmarkName != null) name = bookmarkName;
				if(state != null) this.state = state;
				if(accessCount != null) this.accessCount = accessCount;
				if(bookmarkDate != null) saveDate = bookmarkDate;
				if(priority != null) this.priority = priority;

			} catch (Exception exc) {
				Log.d(TAG, fm("") + je);
				throw new IllegalArgumentException();
			}

		}

		/**
		 * The score is accessCount*usagePriority minus agePriority*sqrt(age in days). For example,
		 * 3 accesses with usagePriority 1 and agePriority 2, saved 4 days ago, gives 3 - 2*2 = -1.
		 * Age is clamped to at least 1 ms, so a saveDate in the future still yields a finite
		 * score.
		 */
		public double getPriority(float agePriority, float usagePriority) {
			long age = new Date().getTime() - saveDate;
			if(age <= 0) age = 1;
			double days = age / ((float)1000 * 60 * 60 * 24);
			double priority = accessCount * usagePriority - agePriority * Math.sqrt(days);
			return priority;
		}

	}

	public static final String SHAREDPREF_DATA_KEY = "";
	public static final String SHAREDPREF_EXTRA_KEY = "";

	/**
	 * Kept in insertion order, so getBookmarkByOrderFromEnd(0) returns the most recently added
	 * bookmark.
	 */
	protected ArrayList<Bookmark> bookmarksInOrder = new ArrayList<>();

	public synchronized void addBookmark(FilterState state){
		addBookmark(generateName(), state);
	}

	public synchronized void addBookmark(String name, FilterState state) {
		addBookmark(new Bookmark(state, name));
	}

	public synchronized void addBookmark(Bookmark bm) {
		bookmarksInOrder.add(bm);
	}

	public int getBookmarkCount() {
		return bookmarksInOrder.size();
	}

	public int getProtectedCount() {
		int count = 0;
		for(Bookmark b : bookmarksInOrder) if(b.priority > 0) ++count;
		return count;
	}

	public int getDeletableCount() {
		return getBookmarkCount() - getProtectedCount();
	}

	public Bookmark getBookmarkByOrder(int position) {
		return bookmarksInOrder.get(position);
	}

	public Bookmark getBookmarkByOrderFromEnd(int position) {
		return bookmarksInOrder.get(bookmarksInOrder.size() - 1 - position);
	}

	/**
	 * Matches on the state's result compared ignoring id, not on the key, and it dereferences
	 * bm.state.result, so the argument must carry both.
	 */
	public boolean contains(Bookmark bm) {
		for(Bookmark _bm : bookmarksInOrder)
			if(_bm.state != null
					&& _bm.state.result != null
					&& _bm.state.result.equalsIgnoringId(bm.state.result))  return true;
		return false;
	}

	public String generateName() {
		SimpleDateFormat f = new SimpleDateFormat(fm(""));
		Date d = new Date();
		return f.format(d);
	}

	/**
	 * Returns true only when the name actually changes; TextUtils.equals treats two nulls as
	 * equal.
	 */
	public synchronized boolean rename(String key, String newName) {
		Bookmark bm = this.getBookmarkByKey(key);
		if(bm == null) return false;
		if(!TextUtils.equals(bm.name, newName)) {
			bm.name = newName;
			return true;
		}
		return false;
	}

	/**
	 * Reports whether the name, the priority or both changed. Unlike rename, it is not
	 * synchronized.
	 */
	public boolean setNameAndPriority(String key, String newName, int newPriority) {
		Bookmark bm = this.getBookmarkByKey(key);
		if(bm == null) return false;
		boolean modified = false;
		if(!TextUtils.equals(bm.name, newName)) {
			bm.name = newName;
			modified = true;
		}
		if(newPriority != bm.priority) {
			bm.priority = newPriority;
			modified = true;
		}
		return modified;
	}

	public synchronized boolean delete(String key) {
		return delete(getBookmarkByKey(key));
	}

	/**
	 * Returns true for any non-null argument, even one that was not in the list, because the
	 * result of remove is not checked.
	 */
	public synchronized boolean delete(Bookmark b) {
		if(b == null) return false;
		bookmarksInOrder.remove(b);
		return true;
	}

	/**
	 * The copy is sorted ascending by score, so the least-used and oldest bookmarks come first.
	 * Deleting through the copy leaves the iteration undisturbed. Bookmarks with nonzero priority
	 * are skipped, and the returned count can be lower than requested when too few remain.
	 */
	public int deleteBookmarks(int count, final float agePriority, final float usagePriority){
		ArrayList<Bookmark> bmcopy = new ArrayList<>(bookmarksInOrder);
		Collections.sort(bmcopy, new Comparator<Bookmark>() {
			@Override
			public int compare(Bookmark lhs, Bookmark rhs) {
				return Double.compare(lhs.getPriority(agePriority, usagePriority), rhs.getPriority(agePriority, usagePriority));
			}
		});
		int deletedCount = 0;
		for(int i = 0; i < bmcopy.size() && deletedCount < count; ++i)
		{
			final Bookmark b = bmcopy.get(i);
			if(b.priority != 0) continue;
			if(delete(b)) ++deletedCount;
		}
		return deletedCount;
	}

	public int size() {
		return getBookmarkCount();
	}


	/**
	 * Linear scan that returns the first match; a null key matches a bookmark whose key is also
	 * null.
	 */
	public Bookmark getBookmarkByKey(String key) {
		for (Bookmark bm : bookmarksInOrder) if (TextUtils.equals(bm.key, key)) return bm;
		return null;
	}

	public String outJSON() {
		StringBuffer buf = new StringBuffer("");
		boolean be = true;
		for (Bookmark bm : bookmarksInOrder) {
			if (!be) buf.append("");
			buf.append(bm.outJSON());
			be = false;
		}
		return buf + "";
	}

	/**
	 * Writes each bookmark's key followed by its state. A bookmark whose serialization throws, for
	 * example one with a null state, is reported through Crash.log and left out. Because be flips
	 * only after a success, separator placement still follows the first entry actually written.
	 */
	public String outJSONData(){
		StringBuffer buf = new StringBuffer("");
		boolean be = true;
		for (Bookmark bm : bookmarksInOrder) {
			try {
				String bedata = bm.outJSONData();
				buf.append((be ? "" : "") + "" + bm.key + "" + bedata);
				be = false;
			} catch (Exception exc){
				Crash.log(fm("") + exc);
			}
		}
		return buf + "";
	}

	public String outJSONExtra() {
		StringBuffer buf = new StringBuffer("");
		boolean be = true;
		for (Bookmark bm : bookmarksInOrder) {
			if (!be) buf.append("");
			buf.append(bm.outJSONExtra());
			be = false;
		}
		return buf + "";
	}

	/**
	 * Accepts two shapes. An object is read entry by entry through lookup or creation plus
	 * setFromJSON. An array is read through inJSON, then set on an existing bookmark or added. Any
	 * other JSON type, or a parse failure, returns without changes. A failing entry is printed and
	 * skipped, so the rest still load, and count tallies only the entries that succeeded.
	 */
	public synchronized void setBookmarksFromJSONStr(String jsonStr) {
		JsonParser jparser = new JsonParser();

		JsonElement jel = null;
		int count = 0;
		try {
			jel = jparser.parse(jsonStr);

			if(jel.isJsonObject()) {
				try {
					JsonObject jo = jel.getAsJsonObject();
					for (Map.Entry<String, JsonElement> kv : jo.entrySet()) {
						try {
							// The lookup matches the entry's name against each bookmark's key
							// field.
							Bookmark bookmark = getBookmarkByKey(kv.getKey());
							if(bookmark == null) {
								bookmark = new Bookmark(kv.getKey());
								bookmarksInOrder.add(bookmark);
							}
							bookmark.setFromJSON(kv.getValue());
							++count;
						} catch (Throwable th) {
							th.printStackTrace();
						}
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}

				Log.d(TAG, fm("") + count + fm(""));
				return;
			} else if(!jel.isJsonArray()) return;
		} catch (Throwable th) {
			th.printStackTrace();
			return;
		}

		try {
			try {
				JsonArray ja = jel.getAsJsonArray();

				for (int i = 0; i < ja.size(); ++i) {
					try {
						Bookmark bookmark = Bookmark.inJSON(ja.get(i));

						if (bookmark != null) {
							++count;
							// Merging by key keeps a second load from duplicating bookmarks
							// already present.
							final Bookmark existingBookmark = getBookmarkByKey(bookmark.key);
							if(existingBookmark != null) {
								existingBookmark.set(bookmark);
							} else {
								addBookmark(bookmark);
							}
						}
					} catch (Throwable th) {
						th.printStackTrace();
					}

				}

			} catch (Throwable th) {
				th.printStackTrace();
			}

			Log.d(TAG, fm("") + count + fm(""));
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * The two halves are written with separate apply() calls, which persist asynchronously.
	 */
	public void saveToSharedPreferences(Activity a){
		saveDataToSharedPreferences(a);
		saveExtraToSharedPreferences(a);
	}

	public void saveDataToSharedPreferences(Activity a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		final String bookmarksStr = outJSONData();
		Log.d(TAG, fm("") + bookmarksStr.length());
		Log.d(TAG, fm("") + bookmarksStr);
		pref.edit().putString(fm(SHAREDPREF_DATA_KEY), bookmarksStr).apply();
	}

	public void saveExtraToSharedPreferences(Activity a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		final String bookmarksStr = outJSONExtra();
		Log.d(TAG, fm("") + bookmarksStr.length());
		Log.d(TAG, fm("") + bookmarksStr);
		pref.edit().putString(fm(SHAREDPREF_EXTRA_KEY), bookmarksStr).apply();
	}

	/**
	 * Clearing first makes this a full reload rather than a merge into the current list.
	 */
	public synchronized void loadFromSharedPreferences(Activity a) {
		bookmarksInOrder.clear();
		loadExtraFromSharedPreferences(a);
		loadDataFromSharedPreferences(a);
		Log.d(TAG, fm(""));
	}

	public void loadDataFromSharedPreferences(Activity a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		final String jsonStr = pref.getString(fm(SHAREDPREF_DATA_KEY), null);
		Log.d(TAG, fm("") + jsonStr);
		if (jsonStr != null) setBookmarksFromJSONStr(jsonStr);
	}

	public void loadExtraFromSharedPreferences(Activity a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		final String jsonStr = pref.getString(fm(SHAREDPREF_EXTRA_KEY), null);
		Log.d(TAG, fm("") + jsonStr);
		if (jsonStr != null) setBookmarksFromJSONStr(jsonStr);
	}

	/**
	 * Uses commit(), so both keys are removed synchronously before this returns.
	 */
	public static void clearFromSharedPreferences(Activity a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		pref.edit()
				.remove(fm(SHAREDPREF_DATA_KEY))
				.remove(fm(SHAREDPREF_EXTRA_KEY))
				.commit();
	}

}
