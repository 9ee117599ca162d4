/*
 * On any broadcast it receives, reads the current account and calls PushManager.start with that
 * account's user name.
 */
package com.telvator.hca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.hca.bean.Account;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.service.PushManager;

/**
 * Keeps push running for the current account when the user unlocks the device, as PushReceiver
 * does at boot.
 */
public class GuardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Account account = AccountManager.getInstance().getCurrentAccount();
		// With no current account, nothing is started.
		if (account != null) {
			PushManager.start(context, "alarm", "alarm", account.getUserName());
		}
	}
}
