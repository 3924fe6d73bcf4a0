/*
 * Builds the settings screen from the preferences XML resource and attaches click and change
 * listeners to preferences, each looked up by a decoded key. onCreate runs in a fixed order:
 * listeners that pass work to the hosting MirrorActivity (purchase, support mail, privacy notice,
 * rating), device-info summaries, activated/deactivated summaries on four toggles, and finally a
 * check of the model's appMode that either unlocks the pro resolution list or disables two output
 * settings. Outside code calls the two public helpers: syncOpenGLSummary posts a summary update to
 * the UI thread, and showSoftwareComponentInfo builds a dialog with optional link buttons.
 */
package ema;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.mg.photo.creator.pro2020.MirrorActivity;

import zenderex.GLFrameBufferWorker;

import app.R;

import unnamed.StringDecoder2;

/**
 * This is the preference fragment of the app. There are two extra parameterized methods:
 * {@link #syncOpenGLSummary(CheckBoxPreference)} and
 * {@link #showSoftwareComponentInfo(Activity, String, String, String, String)}
 *
 */
public class FragmentSettings extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the pref file is stored as res/xml/preferences.xml
		addPreferencesFromResource(R.xml.preferences);

		// The cast requires a MirrorActivity host, otherwise it throws ClassCastException here.
		// The listeners below capture this reference and read the model when clicked, not when the
		// screen is created.
		final MirrorActivity activity = (MirrorActivity) getActivity();

		// set listener / summary for PRO purchase
		final Preference prefPurchasePro = findPreference(StringDecoder2.decode(""));
		prefPurchasePro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String freeMode = StringDecoder2.decode("");
				// Returns true, consuming the click, only when pick yields the very same freeMode
				// reference (an identity test, not equals). Otherwise false leaves the click to
				// the default preference handling.
				if (StringDecoder2.pick(activity.getModel().settings.appMode, freeMode) == freeMode) {
					activity.showPurchase();
					return true;
				}
				return false;
			}
		});

		// These three are fetched before the mode check at the end of onCreate, which either swaps
		// the resolution entries or disables the other two.
		final ListPreference settingsOutputRes = (ListPreference) findPreference(StringDecoder2.decode(""));
		final CheckBoxPreference settingsOutputSaveDebug = (CheckBoxPreference) findPreference(StringDecoder2
				.decode(""));
		final Preference settingsOutputSaveTestImg = findPreference(StringDecoder2
				.decode(""));

		final Preference settingsSupportEmail = findPreference(StringDecoder2
				.decode(""));
		settingsSupportEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// generate email intent
				Intent emailIntent = new Intent(StringDecoder2.decode(""));

				emailIntent.setType(StringDecoder2.decode(""));
				// to
				String[] to = { activity.getString(R.string.support_email) };
				emailIntent.putExtra(StringDecoder2.decode(""), to);
				// subject: name of app
				String subject = StringDecoder2.decode("")
						+ activity.getString(R.string.app_name);
				emailIntent.putExtra(StringDecoder2.decode(""), subject);
				// messagePref
				emailIntent.putExtra(StringDecoder2.decode(""), "");

				// launch mail app chooser
				try {
					// The chooser lets the user pick a mail app. If no activity can take the
					// intent, the exception is caught and the click still counts as handled
					// because true is returned.
					activity.startActivity(Intent.createChooser(emailIntent,
							StringDecoder2.decode("")));
				} catch (android.content.ActivityNotFoundException ex) {
				}
				return true;
			}
		});

		// show privacy notice
		final Preference settingsPrivacyNotice = findPreference(StringDecoder2
				.decode(""));
		settingsPrivacyNotice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				activity.showPrivacyNotice();
				return true;
			}
		});

		// show google play rating page
		final Preference settingsRateApp = findPreference(StringDecoder2
				.decode(""));
		settingsRateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				activity.rateApp();
				return true;
			}
		});

		// Application Info
		findPreference(StringDecoder2.decode("")).setSummary(
				StringDecoder2.decode(""));

		// The summary joins decoded text with Build.HARDWARE and Build.DEVICE as reported by the
		// platform.
		findPreference(StringDecoder2.decode(""))
				.setSummary(
						StringDecoder2.decode("") + Build.HARDWARE
								+ StringDecoder2.decode("") + Build.DEVICE);

		// AOE Settings
		final Preference settingsAoe = findPreference(StringDecoder2
				.decode(""));
		final CheckBoxPreference aoe = (CheckBoxPreference) findPreference(StringDecoder2
				.decode(""));
		// Turning this checkbox on shows a beta alert and enables the dependent settingsAoe entry,
		// and turning it off disables that entry. Returning true lets the new value be stored.
		aoe.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(final Preference target, final Object newValue) {
				// Any non-Boolean value is treated as off.
				if (newValue instanceof Boolean && (Boolean) newValue) {
					target.setSummary(getString(R.string.activated));
					activity.alert(getString(R.string.beta_aoe_message));
					settingsAoe.setEnabled(true);
				} else {
					target.setSummary(getString(R.string.deactivated));
					settingsAoe.setEnabled(false);
				}
				return true;
			}
		});
		// The change listener fires only on later changes, so the initial summary and the
		// dependent entry's enabled state are set here from the stored value.
		aoe.setSummary(aoe.isChecked() ? getString(R.string.activated) : getString(R.string.deactivated));
		if (!aoe.isChecked()) {
			settingsAoe.setEnabled(false);
		}
		
		// Bookmark Settings
		final CheckBoxPreference bookmarkMode=(CheckBoxPreference) findPreference(StringDecoder2.decode("")); 
		// Same pattern as the AOE toggle, but no other preference depends on it.
		bookmarkMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean && (Boolean)newValue){
					preference.setSummary(getString(R.string.activated));
					activity.alert(getString(R.string.beta_bookmark_message));
				} else {
					preference.setSummary(getString(R.string.deactivated));
				}
				return true;
			}	
		});
		bookmarkMode.setSummary(bookmarkMode.isChecked() ? getString(R.string.activated) : getString(R.string.deactivated));
		
		// Filter Settings
		final CheckBoxPreference filtersBox=(CheckBoxPreference) findPreference(StringDecoder2.decode("")); 
		filtersBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean && (Boolean)newValue){
					preference.setSummary(getString(R.string.activated));
					activity.alert(getString(R.string.beta_filters_message));
				} else {
					preference.setSummary(getString(R.string.deactivated));
				}
				return true;
			}	
		});
		filtersBox.setSummary(filtersBox.isChecked() ? getString(R.string.activated) : getString(R.string.deactivated));
		
		// Other Settings
		final CheckBoxPreference otherBox=(CheckBoxPreference) findPreference(StringDecoder2.decode("")); 
		// Unlike the other three toggles, turning this one on shows no alert.
		otherBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean && (Boolean)newValue){
					preference.setSummary(getString(R.string.activated));
				} else {
					preference.setSummary(getString(R.string.deactivated));
				}
				return true;
			}	
		});
		otherBox.setSummary(otherBox.isChecked() ? getString(R.string.activated) : getString(R.string.deactivated));
			
		
		// check if pro / update settings
		if (activity.getModel() != null && activity.getModel().settings != null) {
			String appMode = activity.getModel().settings.appMode;
			String freeMode = StringDecoder2.decode("");
			// The inverse of the identity test in the purchase click handler: any reference other
			// than freeMode counts as pro.
			if (StringDecoder2.pick(appMode, freeMode) != freeMode) {
				// unlock PRO output resolutions
				settingsOutputRes.setEntries(R.array.output_resolutions_pro_entries);
				settingsOutputRes.setEntryValues(R.array.output_resolutions_pro_values);
				prefPurchasePro.setSummary(activity.getString(R.string.pref_purchase_pro_purchased_summary));

				// The early return skips the disabling below, so in pro mode both output settings
				// stay enabled.
				return;
			}
		}
		// disable purchase-pro-related settings and test-settings
		settingsOutputSaveDebug.setEnabled(false);
		settingsOutputSaveTestImg.setEnabled(false);
	}

	/**
	 * shows the activation state and the max texture size as summary of the given element,
	 * on the UI thread
	 */
	public void syncOpenGLSummary(final CheckBoxPreference pref) {

		// runOnUiThread lets this be called from any thread. getActivity() must be non-null, so
		// the fragment has to be attached when this runs.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pref.isChecked()) {
					// Reads the static maxTextureSize when the runnable executes, not when
					// syncOpenGLSummary was called.
					pref.setSummary(getString(R.string.activated) + StringDecoder2.decode("") + GLFrameBufferWorker.maxTextureSize
							+ "");
				} else {
					pref.setSummary(getString(R.string.deactivated));
				}
			}
		});
	}
	
	/**
	 * shows information dialog for a software component
	 */
	public void showSoftwareComponentInfo(final Activity activity, final String messageTitle,
			final String messageContent, final String linkToWebsite, final String linkToSource) {

		// log open dialog into analytics
		((MirrorActivity) activity).sendGoogleAnalyticsEvent(StringDecoder2.decode(""),
				StringDecoder2.decode(""), messageTitle);

		// The analytics call above casts the passed activity to MirrorActivity, so callers must
		// pass one.
		AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(activity);

		messageDialogBuilder.setTitle(messageTitle);
		messageDialogBuilder.setMessage(messageContent);
		// A link gets a button only when it is non-null, the website on the negative button and
		// the source on the positive one. With both null the dialog shows only the title and the
		// message.
		if (linkToWebsite != null) {
			messageDialogBuilder.setNegativeButton(StringDecoder2.decode(""),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(StringDecoder2.decode(""));
							intent.setData(Uri.parse(linkToWebsite));
							try {
								// Any activity able to view the parsed URI opens it. If none
								// exists, the exception is caught and nothing else happens.
								activity.startActivity(intent);
							} catch (android.content.ActivityNotFoundException ex) {
							}
						}
					});
		}
		if (linkToSource != null) {
			messageDialogBuilder.setPositiveButton(StringDecoder2.decode(""), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(StringDecoder2.decode(""));
					intent.setData(Uri.parse(linkToSource));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}
			});
		}
		// show() both creates and displays the dialog.
		messageDialogBuilder.show();

	}
}
