/*
 * Login form. The fields are prefilled from the last user name in preferences and the current
 * account's password, input is checked for empty values, and then LoginTask runs with the account
 * and password. loginCompleted, showProgress, updateProgress and dismissProgress are public, so
 * progress and the result can be reported back. On success it initializes CustomerManager, opens
 * MainActivity and finishes this screen; on failure it maps the result code to a toast.
 */
package com.telvator.hca.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.api.Result;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.preferences.HcaPreferences;
import com.telvator.hca.task.LoginTask;
import com.telvator.util.Ime;
import com.telvator.util.Network;

public class LoginActivity extends BaseActivity {

	private EditText etUserName;
	private EditText etPassword;

	private ProgressDialog progressDialog;
	/**
	 * Kept so that cancelling the progress dialog can cancel the running login.
	 */
	private LoginTask task;
	
	private HcaPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}
	
	private void initViews() {
		preferences = new HcaPreferences(this);
		
		etUserName = (EditText) this.findViewById(R.id.lgoin_account);		
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				setLoginEditFocused(v, hasFocus);
			}
		});
		etUserName.setText(preferences.getLastUserName());
		// Any key clears a shown error; returning false lets the key be handled normally.
		etUserName.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (!TextUtils.isEmpty(etUserName.getError())) {
					etUserName.setError(null);
				}
				return false;
			}
		});
		
		etPassword = (EditText) findViewById(R.id.login_password);
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				setLoginEditFocused(v, hasFocus);
			}
		});
		// The password is filled in only when an account is already current.
		if (AccountManager.getInstance().getCurrentAccount() != null) {
			etPassword.setText(AccountManager.getInstance()
					.getCurrentAccount().getPassword());
		}
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(!TextUtils.isEmpty(etPassword.getError())) {
					etPassword.setError(null);
				}
				return false;
			}
		});

		Button btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLogin();
			}
		});

		etUserName.requestFocus();
	}
	
	/**
	 * Highlights the parent container rather than the field itself, swapping its background as
	 * focus enters or leaves.
	 */
	private void setLoginEditFocused(View v, boolean hasFocus) {
		ViewParent p = v.getParent();
		if (p != null && p instanceof View) {
			View temp = (View) p;
			if (hasFocus) {
				temp.setBackgroundResource(R.drawable.login_input_bg_hl);
			} else {
				temp.setBackgroundResource(R.drawable.login_input_bg_normal);
			}
		}
	}
	
	private void startLogin() {
		Ime.hideSoftInput(this, getCurrentFocus());
		
		etUserName.setError(null);
		etPassword.setError(null);
		
		// Only emptiness is checked. The first empty field gets the error and the focus, and no
		// task starts.
		if (etUserName.getText().length() <= 0) {
			etUserName.setError("帐号不能为空！");
			etUserName.requestFocus();
		} else if (etPassword.getText().length() <= 0) {
			etPassword.setError("密码不能为空！");
			etPassword.requestFocus();
		} else {
			doLogin(etUserName.getText().toString(), etPassword.getText()
					.toString());
		}
	}

	private void doLogin(String account, String password) {
		// A new task is made for each attempt, because an AsyncTask instance can execute only
		// once.
		task = new LoginTask(this);
		task.execute(new String[]{account, password});
	}

	public void loginCompleted(Integer result) {
		dismissProgress();
		// Any code other than RESULT_CODE_OK goes to loginError.
		if(result == Result.RESULT_CODE_OK) {
			loginSuccess();
		} else {
			loginError(result);
		}
	}

	private void loginSuccess() {
		// Customer data is initialized before MainActivity starts, and finish keeps the login
		// screen out of the back stack.
		CustomerManager.getInstance().initialize();
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void loginError(int errorCode) {
		String tips = "登录失败";
		// 4098 and 4099 mean bad credentials, 4100 a busy server. RESULT_CODE_ERROR keeps the
		// generic text, plus a network hint when offline.
		switch(errorCode) {
		case Result.RESULT_CODE_INVALID_ACCOUNT:
		case Result.RESULT_CODE_INVALID_SIGN:
			tips = "帐号或密码错误或帐号已停用";
			break;
		case Result.RESULT_CODE_ERROR:
			// 网络不可用时追加提示
			if (!Network.isAvailable(this)) {
				tips = tips + "，请检查网络状况";
			}
			break;
		case Result.RESULT_CODE_SERVER_BUSY:
			tips = "服务器正忙，请稍后再试";
			break;
		default:
			break;
		}
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}

	public void showProgress() {
		// The dialog is indeterminate and cancelable, and cancelling it interrupts the task
		// through cancel(true).
		progressDialog = ProgressDialog.show(this, null, "正在登录...",
				true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(task != null) {
					task.cancel(true);
				}
			}
		});
	}

	/**
	 * Both this and dismissProgress do nothing if showProgress has not run yet.
	 */
	public void updateProgress(String progress) {
		if (progressDialog != null) {
			progressDialog.setMessage(progress);
		}
	}
	
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}	
}
