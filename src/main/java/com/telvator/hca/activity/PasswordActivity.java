/*
 * Checks the three password fields on submit and, if they pass, starts a ChangePasswordTask with
 * the current user name, the old password and the new one. showProgress, updateProgress,
 * dismissProgress and completed are public entry points for reporting progress and the result.
 * completed turns the result code into a toast and closes the screen only on success.
 */
package com.telvator.hca.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.api.Result;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.task.ChangePasswordTask;
import com.telvator.util.Network;

/**
 * Changes the current account's password: the old one, the new one and its repeat.
 */
public class PasswordActivity extends BaseActivity {

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etRepeatPassword;

	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etRepeatPassword = (EditText) findViewById(R.id.et_repeat_password);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Like the login screen, only the first refused field shows its error.
	 */
	private void submit() {
		EditText[] fields = { etOldPassword, etNewPassword, etRepeatPassword };
		// Clears every earlier error first, so only the marks from this attempt remain.
		for (EditText field : fields) {
			field.setError(null);
		}
		// Stops at the first empty field in old, new, repeat order: with the old field filled and
		// both new fields empty, only the new field is marked and focused.
		for (EditText field : fields) {
			if (field.getText().length() <= 0) {
				field.setError("密码不能为空！");
				field.requestFocus();
				return;
			}
		}
		String newPassword = etNewPassword.getText().toString();
		if (!newPassword.equals(etRepeatPassword.getText().toString())) {
			etRepeatPassword.setError("两次输入的新密码不一致！");
			etRepeatPassword.requestFocus();
			return;
		}
		String userName = AccountManager.getInstance().getCurrentAccount().getUserName();
		new ChangePasswordTask(this).execute(userName, etOldPassword.getText().toString(), newPassword);
	}

	public void showProgress() {
		// Indeterminate and not cancelable, so it stays until dismissProgress or completed closes
		// it.
		progressDialog = ProgressDialog.show(this, null, "正在提交...", true, false);
	}

	public void updateProgress(String progress) {
		// The null checks let these run before any dialog has been shown.
		if (progressDialog != null) {
			progressDialog.setMessage(progress);
		}
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Result 0 means the password was changed; other codes are told apart as at login.
	 */
	public void completed(Integer result) {
		dismissProgress();
		String tips = "修改密码失败";
		// Codes not listed keep the generic failure text; an error code with no connected network
		// gets the network hint appended.
		switch (result) {
		case Result.RESULT_CODE_OK:
			Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
			finish();
			return;
		case Result.RESULT_CODE_INVALID_ACCOUNT:
		case Result.RESULT_CODE_INVALID_SIGN:
			tips = "原密码错误或帐号已停用";
			break;
		case Result.RESULT_CODE_SERVER_BUSY:
			tips = "服务器正忙，请稍后再试";
			break;
		case Result.RESULT_CODE_ERROR:
			if (!Network.isAvailable(this)) {
				tips = tips + "，请检查网络状况";
			}
			break;
		}
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}
}
