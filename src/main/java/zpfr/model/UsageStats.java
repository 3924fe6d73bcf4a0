/*
 * Keeps one user's usage counters and one-time flags, saves them to private SharedPreferences, and
 * turns user actions into session tracking, analytics events and a rating prompt. Each action
 * method raises a counter or sets a flag, then calls handleSession. handleSession opens a new
 * session after more than 30 idle minutes. Most action methods then save at once, but filterRun
 * saves only on every 100th run. Image saves and shares also pass through handleRating, which
 * shows a three-button rating dialog once usage thresholds are met. The ad fields only hold a
 * scheduled time and an index into the delay table.
 */
package zpfr.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.StringDecoder2;

import zpfr.Constants;
import zpfr.R;
import zpfr.ui.PapActivity;

public class UsageStats {

	/**
	 * proposePro returns true only while proposedProCount is below this value.
	 */
	public static final int MAX_PROPOSE_PRO_COUNT = 0;
	
	/**
	 * Idle gap in seconds. handleSession multiplies it by 1000 to compare with millisecond
	 * timestamps, so 1800 s becomes 1,800,000 ms, or 30 minutes.
	 */
	private static final int SESSION_TIME_GAP_IN_S = 1800;
	private static final String TAG = UsageStats.class.toString();
	

	public int filtersRunCount = 0;
	public int parametersSetCount = 0;
	
	public int imagesSaved = 0;
	public int imagesShared = 0;
	public int imagesLoaded = 0;

	
	
	public int sessionCount = 0;
	public int proposedRatingCount = 0;
	public int proposedProCount = 0;
	/**
	 * Holds filtersRunCount as it was at the last rating prompt, so handleRating waits for 300
	 * more runs before asking again.
	 */
	public int filterRunCountForLastRatingProposal = 0;

	
	/**
	 * Epoch milliseconds; 0 means not yet scheduled. saveToPreferences does not write this field
	 * or adDelayIndex, so both are held only in memory.
	 */
	public long timeOfNextAd = 0;
	public int adCount = 0;
	/**
	 * Index into Constants.AD_DELAYS_IN_S. getAdDelay maps any out-of-range value to the last
	 * entry.
	 */
	public int adDelayIndex = 0;

	public boolean dontProposeRating = false;
	
	public boolean hardwareWarningShown = false;	
	public boolean tutorialTapShown = false;
	public boolean tutorialFlickShown = false;

	
	/**
	 * Epoch milliseconds of the latest action. 0 means no action has been recorded yet, and
	 * handleSession gives that case its own label.
	 */
	public long lastActionDate = 0;
	/**
	 * handleSession appends one timestamp per new session. The list is stored as a JSON array
	 * under a single string key.
	 */
	public ArrayList<Long> lastSessionStartDates = new ArrayList<Long>();
	

	/**
	 * A key missing from the preferences leaves its default of 0 or false, and this call
	 * overwrites the in-memory value. It is synchronized together with saveToPreferences, so a
	 * load and a save on the same instance never interleave.
	 */
	public synchronized void loadFromPreferences(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(StringDecoder2.decode(""), Activity.MODE_PRIVATE);
		filtersRunCount = preferences.getInt(StringDecoder2.decode(""), 0);
		parametersSetCount = preferences.getInt(StringDecoder2.decode(""), 0);
		
		imagesSaved = preferences.getInt(StringDecoder2.decode(""), 0);
		imagesShared = preferences.getInt(StringDecoder2.decode(""), 0);
		imagesLoaded = preferences.getInt(StringDecoder2.decode(""), 0);

		sessionCount = preferences.getInt(StringDecoder2.decode(""), 0);
		proposedProCount = preferences.getInt(StringDecoder2.decode(""), 0);
		lastActionDate = preferences.getLong(StringDecoder2.decode(""), 0);

		proposedRatingCount = preferences.getInt(StringDecoder2.decode(""), 0);		
		filterRunCountForLastRatingProposal = preferences.getInt(StringDecoder2.decode(""), 0);
		adCount = preferences.getInt(StringDecoder2.decode(""), 0);

		dontProposeRating = preferences.getBoolean(StringDecoder2.decode(""), false);
		tutorialTapShown = preferences.getBoolean(StringDecoder2.decode(""), false);
		tutorialFlickShown = preferences.getBoolean(StringDecoder2.decode(""), false);
		hardwareWarningShown = preferences.getBoolean(StringDecoder2.decode(""), false);

		String json = preferences.getString(StringDecoder2.decode(""), "");
		try {
			// The anonymous TypeToken subclass captures the generic type ArrayList<Long>, so Gson
			// builds Long elements instead of its default number type.
			Type listType = new TypeToken<ArrayList<Long>>(){}.getType();
			Object lastSessionStartDatesLoaded = new Gson().fromJson(json, listType);
			// An empty or unparsable string gives null or throws, and the instanceof check then
			// fails. Either way the existing list is kept.
			if (lastSessionStartDatesLoaded instanceof ArrayList) lastSessionStartDates = (ArrayList<Long>)lastSessionStartDatesLoaded;
		} catch (Exception ignored) {}
		
		Log.d(TAG, StringDecoder2.decode("") + new Gson().toJson(this));
	}

	
	public synchronized void saveToPreferences(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(StringDecoder2.decode(""), Activity.MODE_PRIVATE);
		// If serialization fails, "" is stored, and loadFromPreferences then keeps its in-memory
		// list.
		String json = "";		
		try {
			json = new Gson().toJson(lastSessionStartDates);
		} catch (Exception ignored) {}

		Log.d(TAG, StringDecoder2.decode("") + imagesSaved + StringDecoder2.decode("") + filtersRunCount);
		
		// All fields go into one editor. commit() writes synchronously, so the calling thread
		// waits until the preferences are stored.
		preferences.edit()
		.putInt(StringDecoder2.decode(""), filtersRunCount)
		.putInt(StringDecoder2.decode(""), parametersSetCount)
		
		.putInt(StringDecoder2.decode(""), imagesSaved)
		.putInt(StringDecoder2.decode(""), imagesShared)
		.putInt(StringDecoder2.decode(""), imagesLoaded)
		
		.putInt(StringDecoder2.decode(""), sessionCount)
		.putLong(StringDecoder2.decode(""), lastActionDate)
		.putInt(StringDecoder2.decode(""), proposedRatingCount)
		.putInt(StringDecoder2.decode(""), proposedProCount)
		.putBoolean(StringDecoder2.decode(""), dontProposeRating)
		.putString(StringDecoder2.decode(""), json)
		.putInt(StringDecoder2.decode(""), filterRunCountForLastRatingProposal)
		.putBoolean(StringDecoder2.decode(""), tutorialTapShown)
		.putBoolean(StringDecoder2.decode(""), tutorialFlickShown)
		.putBoolean(StringDecoder2.decode(""), hardwareWarningShown)
		.putInt(StringDecoder2.decode(""), adCount)
		.commit();
		
		Log.d(TAG, StringDecoder2.decode("") + new Gson().toJson(this));
	}
	
	
	/**
	 * Saves only when the count is a multiple of 100. For example, run 250 is held in memory until
	 * run 300 or another action calls saveToPreferences.
	 */
	public void filterRun(PapActivity activity) {
		this.filtersRunCount++;
		handleSession(activity);
		if (this.filtersRunCount % 100 == 0) saveToPreferences(activity);
		
		// Sends a milestone event, with the count as both part of the label and the event value.
		if (isNotableCount(this.filtersRunCount)) activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + this.filtersRunCount, Integer.valueOf(this.filtersRunCount));
	}

	
	public void parameterSet(PapActivity activity) {
		this.parametersSetCount++;
		handleSession(activity);
		saveToPreferences(activity);
		if (isNotableCount(this.parametersSetCount)) activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + this.parametersSetCount, Integer.valueOf(this.parametersSetCount));
	}
	

	/**
	 * The counter is raised before handleRating, so the check sees the new total. The save comes
	 * after it, so a prompt's updated filterRunCountForLastRatingProposal is stored too.
	 */
	public void imageSave(PapActivity activity) {
		this.imagesSaved++;
		handleSession(activity);
		handleRating(activity);
		saveToPreferences(activity);
		
		// Every save sends an event labelled with the model's top filter name.
		activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), activity.getModel().getTopFilterName());		
		if (isNotableCount(this.imagesSaved)) activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + this.imagesSaved, Integer.valueOf(this.imagesSaved));
	}
	
	
	public void imageShare(PapActivity activity) {
		this.imagesShared++;
		handleSession(activity);
		handleRating(activity);
		saveToPreferences(activity);
		
		activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), activity.getModel().getTopFilterName());
		if (isNotableCount(this.imagesShared)) activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + this.imagesShared, Integer.valueOf(this.imagesShared));
	}
	

	public void imageLoad(PapActivity activity) {
		this.imagesLoaded++;
		handleSession(activity);
		saveToPreferences(activity);		
		if (isNotableCount(this.imagesLoaded)) activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + this.imagesLoaded, Integer.valueOf(this.imagesLoaded));
	}
	
	
	/**
	 * Sets the flag, counts the action toward the session, and saves at once so the flag survives
	 * a restart. showTutorialTap and showHardwareWarning follow the same pattern.
	 */
	public void showTutorialFlick(PapActivity activity) {
		tutorialFlickShown = true;
		handleSession(activity);
		saveToPreferences(activity);
	}

	
	public void showTutorialTap(PapActivity activity) {
		tutorialTapShown = true;
		handleSession(activity);
		saveToPreferences(activity);
	}
	

	public void showHardwareWarning(PapActivity activity) {
		hardwareWarningShown = true;
		handleSession(activity);
		saveToPreferences(activity);
	}
	
	
	/**
	 * A new session starts only when the gap is strictly greater than 30 minutes. A second action
	 * 31 minutes later (1,860,000 ms) opens one; exactly 30 minutes does not. On the first call
	 * lastActionDate is 0, so the gap is the whole epoch time and a session always opens.
	 */
	public void handleSession(PapActivity activity) {
		long currentTime = System.currentTimeMillis();		
		long timeSinceLastAction = currentTime - lastActionDate;
		// a pause longer than the session gap starts a new session
		if (timeSinceLastAction > SESSION_TIME_GAP_IN_S * 1000) {
			lastSessionStartDates.add(currentTime);			
			sessionCount++;
			
			// The first session gets a fixed label; later ones are bucketed by getTimeSinceLabel.
			String labelForTimeSinceLastSession = lastActionDate == 0 ? StringDecoder2.decode("") : getTimeSinceLabel(timeSinceLastAction);
			activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), labelForTimeSinceLastSession);
			activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode("") + sessionCount, Integer.valueOf(sessionCount));
			// The label joins the model's appMode with the session count.
			activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), activity.getModel().settings.appMode + "" + sessionCount, Integer.valueOf(sessionCount));				
		}
		// Updated on every call, so the gap is measured from the latest action rather than from
		// the session start.
		lastActionDate = currentTime;
	}
	

	/**
	 * Example: 3 sessions, 320 filter runs, a last-prompt mark of 0, and 20 saves plus 5 shares
	 * meet all three conditions. The next prompt then needs 620 runs.
	 */
	public void handleRating(PapActivity activity) {
		if (sessionCount >= 3 && (filtersRunCount >= filterRunCountForLastRatingProposal + 300) && (imagesSaved + imagesShared >= 25)) proposeRating(activity);
	}	
	
	
	/**
	 * Returns at once after an opt-out. Otherwise it records the prompt before the dialog appears,
	 * so the 300-run wait restarts even if the user ignores it.
	 */
	public void proposeRating(PapActivity activity) {		
		if (dontProposeRating) return;
		
		proposedRatingCount++;
		filterRunCountForLastRatingProposal = filtersRunCount;
		String ratingStats = "" + sessionCount + StringDecoder2.decode("") + filtersRunCount + StringDecoder2.decode("") + (imagesSaved + imagesShared);
		activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), ratingStats);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getApp().getRateAppTitle()); 
		builder.setMessage(activity.getApp().getRateAppText());
		// "Yes" and "never" both set dontProposeRating and save at once. "Not now" only sends an
		// event, so a later prompt remains possible.
		builder.setPositiveButton(activity.getString(R.string.dialog_rate_yes), new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int id) {	
																						dontProposeRating = true;
																						saveToPreferences(activity);
																						activity.rateApp();
																						activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
																						dialog.dismiss();
																					}});		
		builder.setNeutralButton(activity.getString(R.string.dialog_rate_not_now), new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int id) {				
																							activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
																							dialog.dismiss();
																						}});
		builder.setNegativeButton(activity.getString(R.string.dialog_rate_never), new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int id) {					
																							dontProposeRating = true;
																							saveToPreferences(activity);
																							activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""));
																							dialog.dismiss();
																						}});
		
		// The dialog is built on the caller's thread, but show() is posted to the UI thread as
		// Android requires for dialogs.
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	builder.show();
            }
        });		
	}

	
	/**
	 * On true it raises and saves the count, so the limit holds across restarts.
	 */
	public boolean proposePro(PapActivity activity) {
		if (proposedProCount < UsageStats.MAX_PROPOSE_PRO_COUNT) {
			proposedProCount++;
			saveToPreferences(activity);
			return true;
		} else return false;
	}
	
	
	/**
	 * Fixed milestones up to 5000, then every multiple of 10000. For example, 30000 matches and
	 * 15000 does not.
	 */
	public static boolean isNotableCount(int x) {
		return (x == 10 || x == 20 || x == 50 || x == 100 || x == 200 || x == 500 || x == 1000 || x == 2000 || x == 5000 || (x >= 10000 && x % 10000 == 0));
	}

	
	/**
	 * Does nothing once a time is set. A 60-second delay gives now plus 60,000 ms. The logged
	 * value is now minus that time, so it is about minus the delay.
	 */
	public void initTimeOfNextAd() {
		if (timeOfNextAd == 0) {
			timeOfNextAd = System.currentTimeMillis() + getAdDelay() * 1000;
			long delay = (System.currentTimeMillis() - timeOfNextAd);
			Log.d(TAG, StringDecoder2.decode("") + delay);
		}
		
	}

	
	/**
	 * Only logs the ad type, the scheduled time and the current time; it changes no state.
	 */
	public void adPoint(PapActivity activity) {
		Log.d(TAG, StringDecoder2.decode("") + Constants.AD_TYPE + StringDecoder2.decode("") + timeOfNextAd + StringDecoder2.decode("") + System.currentTimeMillis());
		
	}


	/**
	 * With a three-entry table, an index of 5 or -1 returns entry 2.
	 */
	public int getAdDelay() {
		if (adDelayIndex < 0 || adDelayIndex >= Constants.AD_DELAYS_IN_S.length) return Constants.AD_DELAYS_IN_S[Constants.AD_DELAYS_IN_S.length - 1];
		else return Constants.AD_DELAYS_IN_S[adDelayIndex];
		
	}
	
	
	/**
	 * Buckets are tested from the largest down and the first match wins. For example, 40 days
	 * fails the 90-day test but passes the 30-day one, and anything under 3 hours falls to the
	 * final label.
	 */
	public static String getTimeSinceLabel(long timeSinceLastAction) {
		if (timeSinceLastAction >= DateUtils.DAY_IN_MILLIS * 90) return StringDecoder2.decode("");
		else if (timeSinceLastAction >= DateUtils.DAY_IN_MILLIS * 30) return StringDecoder2.decode("");
		else if (timeSinceLastAction >= DateUtils.WEEK_IN_MILLIS * 1) return StringDecoder2.decode("");
		else if (timeSinceLastAction >= DateUtils.DAY_IN_MILLIS * 3) return StringDecoder2.decode("");
		else if (timeSinceLastAction >= DateUtils.DAY_IN_MILLIS * 1) return StringDecoder2.decode("");
		else if (timeSinceLastAction >= DateUtils.HOUR_IN_MILLIS * 3) return StringDecoder2.decode("");
		else return StringDecoder2.decode("");	
	}


	/**
	 * An explicit list of milestones up to 500,000,000. Unlike isNotableCount, it skips values
	 * such as 20000.
	 */
	public static boolean isNotableCount2(int x) {
		return (x == 10 || x == 20 || x == 50 || x == 100 || x == 200 || x == 500 || x == 1000 || x == 2000 || x == 5000 || x == 10000 || x == 50000 || x == 100000 ||
				x == 500000 || x == 1000000 || x == 5000000 || x == 10000000 || x == 50000000 || x == 100000000 || x == 500000000);
	}

}
