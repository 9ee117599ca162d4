/*
 * Keeps two update-check values in the private "update" shared preferences file: whether a newer
 * version was seen, and the time of the last completed check. Each setter commits synchronously,
 * so the value is written when the call returns.
 */
package com.telvator.hca.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {

    private static final String PREF_NAME = "update";
    private static final String PREF_KEY_NEW_VERSION = "newVersion";
    private static final String PREF_KEY_LAST_CHECK_TIME = "lastchecktime";

    private SharedPreferences preferences;

    public UpdatePreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void newVersion(boolean value) {
        preferences.edit().putBoolean(PREF_KEY_NEW_VERSION, value).commit();
    }

    public boolean newVersion() {
        return preferences.getBoolean(PREF_KEY_NEW_VERSION, false);
    }

    public void setLastCheckTime(long time) {
        preferences.edit().putLong(PREF_KEY_LAST_CHECK_TIME, time).commit();
    }

    public long getLastCheckTime() {
        // Returns 0 until a check completes, and DateTime.isToday treats 0 as a past day.
        return preferences.getLong(PREF_KEY_LAST_CHECK_TIME, 0);
    }
}
