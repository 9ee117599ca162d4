/*
 * Static helper that asks InputMethodManager to hide the keyboard for the window holding a given
 * view, passing 0 for no extra hide flags.
 */
package com.telvator.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Ime {

	/**
	 * Hides the soft keyboard shown for the view; a null view (nothing focused) does nothing.
	 */
	public static void hideSoftInput(Activity activity, View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
