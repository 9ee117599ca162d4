/*
 * Settings screen for announcements. The view row just closes this screen and returns to whatever
 * opened it. The clear row asks for confirmation before deleting every announcement of the
 * signed-in account through AnnounceManager, then reports success or failure in a toast.
 */
package com.telvator.hca.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.AnnounceManager;

public class AnnounceSettingActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce_setting);
		initViews();
	}

	private void initViews() {
		setTitle(getString(R.string.announce));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.announce));
		LinearLayout llView = (LinearLayout) findViewById(R.id.ll_view);
		llView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view();
			}
		});
		LinearLayout llClear = (LinearLayout) findViewById(R.id.ll_clear);
		llClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmClear();
			}
		});
	}

	/**
	 * Viewing is done by finishing, which returns to the screen beneath, such as AnnounceActivity,
	 * which opens this one.
	 */
	private void view() {
		finish();
	}

	private void confirmClear() {
		// Cancel only dismisses the dialog; nothing is deleted unless the positive button is
		// pressed.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.tips_confirmed_clear))
				.setPositiveButton(getString(R.string.clear),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								clear();
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * deleteAll reports its outcome as a boolean, and the toast text follows it; nothing else on
	 * this screen is refreshed.
	 */
	private void clear() {
		String username = AccountManager.getInstance().getCurrentAccount()
				.getUserName();
		if (AnnounceManager.getInstance().deleteAll(username)) {
			Toast.makeText(this, "清空消息成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "清空消息失败", Toast.LENGTH_SHORT).show();
		}
	}
}
