/*
 * Checks LoginActivity's form: a click with empty fields puts an error on the first empty field
 * only, and an account stored by TestSupport.signIn fills both fields when the screen opens.
 */
package com.telvator.hca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void refusesEmptyFieldsOnTheField() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		EditText userName = (EditText) activity.findViewById(R.id.lgoin_account);
		EditText password = (EditText) activity.findViewById(R.id.login_password);
		// With both fields blank, only the account field is flagged, so the check stops at the
		// first empty field.
		userName.setText("");
		password.setText("");

		activity.findViewById(R.id.login).performClick();
		assertEquals("帐号不能为空！", userName.getError().toString());
		assertNull(password.getError());

		// Once the account is filled, its error is cleared on the next click and the error moves
		// to the password field.
		userName.setText("demo");
		activity.findViewById(R.id.login).performClick();
		assertNull(userName.getError());
		assertEquals("密码不能为空！", password.getError().toString());
	}

	@Test
	public void prefillsTheLastAccount() {
		TestSupport.signIn("demo", "demo123");
		// The screen reads the current account that signIn stored and fills in the password as
		// well as the name.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("demo", ((EditText) activity.findViewById(R.id.lgoin_account)).getText().toString());
		assertEquals("demo123", ((EditText) activity.findViewById(R.id.login_password)).getText().toString());
	}
}
