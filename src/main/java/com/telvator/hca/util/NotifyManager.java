/*
 * Shows a status-bar notification for a Recent item and cancels it again. notify first cancels the
 * notification for the previous item, remembered in prevRecent, so at most one such notification
 * stays visible. It posts a new one only when reminders are enabled, using the sound and vibrate
 * settings from HcaPreferences. Tag and id both come from the item, so cancel can later find the
 * same notification.
 */
package com.telvator.hca.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telvator.hca.R;
import com.telvator.hca.activity.MainActivity;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.preferences.HcaPreferences;
import com.telvator.util.Notify;

public class NotifyManager {

    private static final int NOTIFICATION_REQUEST_CODE = 1001;
    private static Recent prevRecent;

    public static void notify(Context context, Recent recent) {
        // Runs even when reminders are off, so turning them off clears the last notification on
        // the next call.
        cancel(context, prevRecent);
        HcaPreferences preferences = new HcaPreferences(context);
        if (preferences.getRemind()) {
            prevRecent = recent;
            Notify.notify(context,
                    getTag(recent),
                    recent.getType(),
                    recent.getTitle(),
                    R.drawable.logo,
                    recent.getTitle(),
                    recent.getText(),
                    getPendingIntent(context),
                    preferences.getRemindSound(),
                    preferences.getRemindVibrate());
        }
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification brings MainActivity's task forward the way a launcher icon
        // does. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context,
                NOTIFICATION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void cancel(Context context, Recent recent) {
        if (recent != null) {
            // The remembered item is forgotten only when it is the one being cancelled, so a later
            // notify does not cancel it a second time.
            if (prevRecent != null && prevRecent.equals(recent)) {
                prevRecent = null;
            }
            Notify.cancel(context, getTag(recent), recent.getType());
        }
    }

    private static String getTag(Recent recent) {
        // Type 1 items are tagged by topic, giving each topic its own notification. Other items
        // share the class-name tag and replace one another within the same type id.
        return recent.getType() == 1 ? recent.getTopic() : recent.getClass().getName();
    }

    public static void cancelAll(Context context) {
        Notify.cancelAll(context);
    }
}
