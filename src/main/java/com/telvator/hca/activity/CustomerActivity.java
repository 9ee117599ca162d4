/*
 * Settings screen for one customer, looked up in CustomerManager by the number passed in the
 * customerNumber extra. When the customer exists, the screen shows its name and a push switch that
 * subscribes or unsubscribes that number with PushManager and saves the flag. It also wires a row
 * that opens the customer's notices and a clear row that deletes those notices for the signed-in
 * account after confirmation. If no customer matches, the layout shows with no listeners attached.
 */
package com.telvator.hca.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.service.PushManager;

public class CustomerActivity extends BaseActivity {

	/**
	 * Extra keys also used when opening NoticeActivity: the number picks the customer, and from
	 * names the calling activity class.
	 */
	public static final String EXTRA_NAME_NUMBER = "customerNumber";
	public static final String EXTRA_NAME_FROM = "from";

	private Customer customer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		initViews();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String number = getIntent().getStringExtra(EXTRA_NAME_NUMBER);
		customer = CustomerManager.getInstance().getCustomer(number);
		// Every listener below is wired only when a customer was found, so the later handlers can
		// use customer without a null check.
		if (customer != null) {
			setTitle(customer.getName());
			TextView tvName = (TextView) findViewById(R.id.tv_name);
			tvName.setText(customer.getName());
			LinearLayout llView = (LinearLayout) findViewById(R.id.ll_view);
			llView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					view();
				}
			});
			CheckBox cbPush = (CheckBox) findViewById(R.id.cb_push);
			// The initial state is set before the listener is attached, so showing the screen does
			// not trigger a subscribe or unsubscribe.
			cbPush.setChecked(customer.allowpush());
			cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The flag changes in memory first, push registration follows, and update
					// persists it last.
					customer.allowpush(isChecked);
					
					if (isChecked) {
						PushManager.subscribe(CustomerActivity.this, new String[] { customer.getNumber() });
					} else {
						PushManager.unsubscribe(CustomerActivity.this, new String[] { customer.getNumber() });
					}
					
					CustomerManager.getInstance().update(customer);
				}
			});
			LinearLayout llClear = (LinearLayout) findViewById(R.id.ll_clear);
			llClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmClear();
				}
			});
		}
	}

	private void view() {
		String from = getIntent().getStringExtra(EXTRA_NAME_FROM);
		// When this screen was opened from NoticeActivity, finishing returns there instead of
		// stacking a second notice screen; any other or missing origin opens a new one.
		if (TextUtils.isEmpty(from)
				|| !from.equalsIgnoreCase(NoticeActivity.class.getName())) {
			showMessage();
		} else {
			finish();
		}
	}

	private void showMessage() {
		if (customer != null) {
			Intent intent = new Intent(this, NoticeActivity.class);
			intent.putExtra(EXTRA_NAME_NUMBER,
					customer.getNumber());
			intent.putExtra(EXTRA_NAME_FROM, getClass().getName());
			startActivity(intent);
		}
	}

	private void confirmClear() {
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
	 * Deletes only this customer's notices for the current account; the toast mirrors the boolean
	 * returned by deleteAll.
	 */
	private void clear() {
		String username = AccountManager.getInstance().getCurrentAccount()
				.getUserName();
		String customerNumber = customer.getNumber();
		if (NoticeManager.getInstance().deleteAll(username, customerNumber)) {
			Toast.makeText(this, "清空消息成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "清空消息失败", Toast.LENGTH_SHORT).show();
		}
	}
}
