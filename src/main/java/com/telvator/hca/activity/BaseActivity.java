/*
 * Registers every screen with ActivityManager in onCreate and removes it in onDestroy, so
 * finishAll reaches the screens still alive. The home item finishes the screen instead of
 * navigating to a parent, and getSupportActionBar just returns the platform action bar.
 */
package com.telvator.hca.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.telvator.app.ActivityManager;

/**
 * Base of every screen: registered with ActivityManager while alive; the home-as-up item finishes
 * the screen.
 */
public class BaseActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onDestroy() {
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}
}
