/*
 * Keeps the last login user name and three reminder switches in a private shared-preferences file,
 * writing each value with commit as soon as it is set.
 */
package com.telvator.hca.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hca偏好设置
 * 
 * 
 */
public class HcaPreferences {

	private static final String PREF_NAME = "hca";
	private static final String PREF_KEY_LASTUSERNAME = "lastUserName";
	private static final String PREF_KEY_REMIND = "remind";
	private static final String PREF_KEY_REMIND_SOUND = "remindSound";
	private static final String PREF_KEY_REMIND_VIBRATE = "remindVibrate";

	private SharedPreferences preferences;

	public HcaPreferences(Context context) {
		this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 储存最后登录用户名
	 * @param userName
	 */
	public void setLastUserName(String userName) {
		// commit writes before returning, so a get right after this sees the new value.
		this.preferences.edit().putString(PREF_KEY_LASTUSERNAME, userName).commit();
	}

	/**
	 * 获取最后登录用户名
	 * @return
	 */
	public String getLastUserName() {
		// Returns null until a user name has been stored.
		return this.preferences.getString(PREF_KEY_LASTUSERNAME, null);
	}

	public void setRemind(boolean remind) {
		this.preferences.edit().putBoolean(PREF_KEY_REMIND, remind).commit();
	}

	public boolean getRemind() {
		// Reminding defaults to on when never set, and so do the sound and vibrate switches below;
		// none of the three depends on another in this class.
		return this.preferences.getBoolean(PREF_KEY_REMIND, true);

	}

	public void setRemindSound(boolean remindSound) {
		this.preferences.edit().putBoolean(PREF_KEY_REMIND_SOUND, remindSound).commit();
	}

	public boolean getRemindSound() {
		return this.preferences.getBoolean(PREF_KEY_REMIND_SOUND, true);
	}

	public void setRemindVibrate(boolean vibrate) {
		this.preferences.edit().putBoolean(PREF_KEY_REMIND_VIBRATE, vibrate).commit();
	}

	public boolean getRemindVibrate(){
		return this.preferences.getBoolean(PREF_KEY_REMIND_VIBRATE, true);
	}
}
