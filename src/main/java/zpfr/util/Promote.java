/*
 * Shows a dialog suggesting the user install another app, at most once per package name as RunOnce
 * allows, and logs analytics events with the current session count when the offer is shown,
 * accepted or refused. proposeAction is the general dialog helper: it builds a two-button
 * AlertDialog on the UI thread and runs one of two callbacks, depending on which button is
 * pressed.
 */
package zpfr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import zenderex.AndroidUtils;
import zenderex.RunOnce;

import unnamed.StringDecoder2;

import zpfr.R;
import zpfr.ui.PapActivity;

public class Promote {

    /**
     * RunOnce gets a key made of a prefix plus the package name with dots turned into underscores,
     * so 'a.b.c' becomes 'a_b_c'. The install check happens inside the runnable, so it reflects
     * the state at the moment RunOnce runs it.
     */
    public static void proposeAppOnce(final PapActivity activity, final String userFriendlyAppName, final String packageName, final String reason) {
        RunOnce.run(StringDecoder2.decode("") + packageName.replace('.', '_'),
                activity,
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog and all three events only happen when the package is not
                        // installed.
                        if (!AndroidUtils.isPackageInstalled(activity, packageName)) {
                            activity.sendGoogleAnalyticsEvent(
                                    StringDecoder2.decode(""),
                                    StringDecoder2.decode("") + packageName,
                                    StringDecoder2.decode(""), activity.getModel().usageStats.sessionCount);

                            // The positive button logs an acceptance event and then calls
                            // activity.showApp with the package name; the negative button only
                            // logs.
                            proposeAction(activity, userFriendlyAppName, reason,
                                    activity.getString(R.string.general_go_to_play_store),
                                    activity.getString(R.string.general_no_thanks),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.sendGoogleAnalyticsEvent(
                                                    StringDecoder2.decode(""),
                                                    StringDecoder2.decode("") + packageName,
                                                    StringDecoder2.decode(""), activity.getModel().usageStats.sessionCount);

                                            activity.showApp(packageName);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.sendGoogleAnalyticsEvent(
                                                    StringDecoder2.decode(""),
                                                    StringDecoder2.decode("") + packageName,
                                                    "", activity.getModel().usageStats.sessionCount);
                                        }
                            });
                        }
                    }
                });
    }

    /**
     * Both callbacks are used without a null check, so each must be non-null for its button.
     * Closing the dialog any other way, such as with the back key, runs neither callback.
     */
    public static void proposeAction(final Activity activity, final String title, final String text, final String positiveText, final String negativeText, final Runnable action, final Runnable cancelAction) {
        // Posted to the UI thread so callers on any thread can show the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action.run();
                            }
                        })
                        .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelAction.run();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
