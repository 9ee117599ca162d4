/*
 * Builds a two-tab home screen whose tab strip swaps between a recent-message list and a customer
 * list. Both lists are filled from RecentManager and CustomerManager, and are refilled whenever a
 * RecentListener fires or the customer-changed broadcast arrives. The customer sync's completion
 * triggers the push start, and every registration made in initViews is released in onDestroy.
 */
package com.telvator.hca.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.R;
import com.telvator.hca.adapter.RecentAdapter;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.push.receiver.PushReceiver;
import com.telvator.hca.service.PushManager;
import com.telvator.hca.task.SyncCustomersTask;
import com.telvator.hca.update.UpdateManager;
import com.telvator.hca.widget.TabIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen after login: recent messages and customers in two tabs. It syncs the customers, then
 * starts push for the current account, and checks for an update.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Holds the Customer objects in the same order as the names in customerAdapter, so a list
	 * position picks the matching customer's number.
	 */
	private RecentAdapter recentAdapter;
	private ArrayAdapter<String> customerAdapter;
	private List<Customer> customers = new ArrayList<Customer>();

	private RecentManager.RecentListener recentListener;
	private BroadcastReceiver customerReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();

		new SyncCustomersTask(this) {
			protected void onPostExecute(Void result) {
				// Push starts once the synced customers are stored, so the first connection
				// subscribes them.
				PushManager.start(MainActivity.this, "alarm", "alarm", AccountManager.getInstance().getCurrentAccount().getUserName());
				// Refills the customer list from what the sync stored.
				refreshCustomers();
			}
		}.execute();
		UpdateManager.initialize(this);
		if (UpdateManager.needUpdate()) {
			UpdateManager.update(this);
		}
	}

	private void initViews() {
		ListView lvRecents = (ListView) findViewById(R.id.lv_recents);
		lvRecents.setAdapter(recentAdapter = new RecentAdapter(this));
		lvRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showRecent(recentAdapter.getItem(position));
			}
		});
		ListView lvCustomers = (ListView) findViewById(R.id.lv_customers);
		lvCustomers.setAdapter(customerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
		lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, CustomerActivity.class);
				intent.putExtra(CustomerActivity.EXTRA_NAME_NUMBER, customers.get(position).getNumber());
				startActivity(intent);
			}
		});

		LinearLayout llTabs = (LinearLayout) findViewById(R.id.ll_tabs);
		// Tabs are added in order, so index 0 is the recent list and index 1 the customer list;
		// showTab with 0 opens on recents.
		addTab(llTabs, new TabIndicator(this, R.string.recent, R.drawable.icon_message), lvRecents);
		addTab(llTabs, new TabIndicator(this, R.string.customer, R.drawable.icon_shop), lvCustomers);
		showTab(llTabs, 0);

		// Recent changes come from the push receiver and from the sync's background thread.
		recentListener = new RecentManager.RecentListener() {
			public void onChanged(Recent recent) {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshRecents();
					}
				});
			}
		};
		RecentManager.getInstance().addListener(recentListener);
		// A customer-changed broadcast refills the customer list; onReceive runs on the main
		// thread, so it can touch the adapter directly.
		customerReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				refreshCustomers();
			}
		};
		registerReceiver(customerReceiver, new IntentFilter(PushReceiver.ACTION_CUSTOMER_CHANGED));

		// Fills both lists once now, because the listener and the receiver only report later
		// changes.
		refreshRecents();
		refreshCustomers();
	}

	private void addTab(final LinearLayout llTabs, TabIndicator indicator, View content) {
		// The indicator carries its content view as its tag; showTab reads it back to show or hide
		// that list.
		indicator.setTag(content);
		indicator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked indicator's position in the strip is its tab index.
				showTab(llTabs, llTabs.indexOfChild(v));
			}
		});
		// Width 0 with weight 1 gives every indicator an equal share of the strip.
		llTabs.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Shows the content of the chosen tab; the chosen indicator is highlighted.
	 */
	private void showTab(LinearLayout llTabs, int index) {
		// Walks every indicator: the one at index gets the highlight color and its list is shown,
		// while every other list becomes GONE and takes no space. An index outside the strip hides
		// all lists.
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			View indicator = llTabs.getChildAt(i);
			indicator.setBackgroundColor(i == index ? 0xFFCCE5FF : 0xFFEEEEEE);
			((View) indicator.getTag()).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	private void showRecent(Recent recent) {
		Intent intent;
		// Type 1 recents are notices, opened per customer with the recent's topic as the customer
		// number; any other type opens the announcement screen, after the recent is marked read.
		if (recent.getType() == 1) {
			intent = new Intent(this, NoticeActivity.class);
			intent.putExtra(CustomerActivity.EXTRA_NAME_NUMBER, recent.getTopic());
		} else {
			intent = new Intent(this, AnnounceActivity.class);
		}
		RecentManager.getInstance().updateRead(recent);
		startActivity(intent);
	}

	/**
	 * Newest entry first.
	 */
	private void refreshRecents() {
		List<Recent> recents;
		// Copies the shared list while holding its lock, then sorts and shows the copy, so the
		// background thread can keep changing the original.
		synchronized (RecentManager.getInstance().getRecents()) {
			recents = new ArrayList<Recent>(RecentManager.getInstance().getRecents());
		}
		Collections.sort(recents);
		recentAdapter.clear();
		recentAdapter.addAll(recents);
	}

	private void refreshCustomers() {
		// A fresh copy on each refill keeps customers aligned with the names added below.
		customers = new ArrayList<Customer>(CustomerManager.getInstance().getCustomers());
		customerAdapter.clear();
		for (Customer customer : customers) {
			customerAdapter.add(customer.getName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_password:
			startActivity(new Intent(this, PasswordActivity.class));
			break;
		case R.id.action_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.action_update:
			UpdateManager.checkUpdate(this);
			break;
		case R.id.action_exit:
			((HcaApplication) getApplication()).exit();
			break;
		}
		// Every handled item still falls through to BaseActivity, which finishes the screen only
		// for the home item.
		return super.onOptionsItemSelected(item);
	}

	protected void onDestroy() {
		// Drops the listener and the receiver registered in initViews, so later changes no longer
		// call into this finished screen.
		RecentManager.getInstance().removeListener(recentListener);
		unregisterReceiver(customerReceiver);
		super.onDestroy();
	}
}
