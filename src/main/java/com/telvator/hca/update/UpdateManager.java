/*
 * Wraps the Umeng update agent to check for new app versions, offer them in a dialog, then
 * download and install them. initialize must run first: it creates the UpdatePreferences and
 * registers the update and download listeners that the agent calls back later. update and
 * checkUpdate start a check only when the static checking flag is clear. Every path through the
 * listener or the dialog clears the flag again, so at most one check or dialog is active at a
 * time. The preferences record whether a new version was found and when the last check completed.
 */
package com.telvator.hca.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.telvator.hca.util.DateTime;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateManager {

    /**
     * Shared between the check calls and the callbacks. It is set before a check starts and
     * cleared when the check ends without a dialog, or when the dialog is answered or cancelled.
     */
    private static boolean checking;
    private static UpdatePreferences preferences;

    public static void initialize(final Context context) {

        preferences = new UpdatePreferences(context);

        UpdateConfig.setDebug(true);
        UmengUpdateAgent.setAppkey("YOUR_UMENG_APPKEY");
        UmengUpdateAgent.setChannel("Umeng");
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With auto popup off, the agent shows no dialog of its own, and the listener below
        // decides whether showUpdateDialog runs.
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 records a new version. An ignored version clears the flag without
                // showing a dialog, while a shown dialog keeps checking set until the user
                // responds.
                switch (updateStatus) {
                    case 0:
                        preferences.newVersion(true);
                        if (!UmengUpdateAgent.isIgnore(context, updateInfo)) {
                            showUpdateDialog(context, updateInfo);
                        }
                        else {
                            checking = false;
                        }
                        break;
                    case 1:
                        checking = false;
                        preferences.newVersion(false);
                        break;
                    default:
                        checking = false;
                }
                // Statuses 2 and 3 do not stamp the time, so needUpdate still asks for a check
                // later that day. Every other status records the current time.
                if (updateStatus != 3 && updateStatus != 2) {
                    preferences.setLastCheckTime(System.currentTimeMillis());
                }
            }
        });

        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {
            }

            @Override
            public void OnDownloadUpdate(int progress) {
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                // Only a download result of 1 leads to installation, so a download started from
                // the dialog installs itself when it finishes.
                if (result == 1) {
                    UmengUpdateAgent.startInstall(context, new File(file));
                }
            }
        });
    }

    public static void update(Context context) {
        if (!checking) {
            checking = true;
            UmengUpdateAgent.update(context);
        }
    }

    public static void checkUpdate(Context context) {
        if (!checking) {
            checking = true;
            // Same guard as update, but the check goes through forceUpdate instead.
            UmengUpdateAgent.forceUpdate(context);
        }
    }

    private static void showUpdateDialog(final Context context, final UpdateResponse response) {
        AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(context);
        updateAlertDialog.setTitle("有新版本可用");
        updateAlertDialog.setMessage(response.updateLog);
        updateAlertDialog.setCancelable(true);
        updateAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checking = false;
            }
        });
        updateAlertDialog.setPositiveButton("现在升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checking = false;
                        dialog.dismiss();
                        try {
                            // A file already downloaded for this response is installed at once.
                            // Otherwise a download starts, and OnDownloadEnd installs it when it
                            // ends.
                            File file = UmengUpdateAgent.downloadedFile(context, response);
                            if (file != null) {
                                UmengUpdateAgent.startInstall(context, file);
                            }
                            else {
                                UmengUpdateAgent.startDownload(context, response);
                            }
                        }
                        catch (Exception ex) {
                            Toast.makeText(context, "升级失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("以后再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checking = false;
                        dialog.dismiss();
                        // Marks this version as ignored, so on later checks isIgnore makes the
                        // listener skip the dialog for it.
                        UmengUpdateAgent.ignoreUpdate(context, response);
                    }
                });
        updateAlertDialog.show();
    }

    public static boolean hasNewVersion() {
        return preferences.newVersion();
    }

    public static boolean isChecking() {
        return checking;
    }

    /**
     * Asks for a check when none is running and the last recorded check was not on today's local
     * day. The default time of 0 counts as not today, so an app that never completed a check asks
     * at once.
     */
    public static boolean needUpdate() {
        if (!checking) {
            long time = preferences.getLastCheckTime();
            return !DateTime.isToday(time);
        }
        return false;
    }
}
