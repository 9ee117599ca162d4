/*
 * Shows one customer's notices, chosen by the number extra, from the notices field, which the
 * adapter mirrors after each refreshAdapter. The first page is read at creation, and each
 * pull-to-refresh reads the next page, offset by how many notices are already held. A
 * NoticeListener keeps the list in step with adds and deletes for this customer. A RecentListener
 * marks this customer's recents read while the screen is open, and onDestroy removes both
 * listeners.
 */
package com.telvator.hca.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.adapter.NoticeAdapter;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.util.DateTime;
import com.telvator.hca.util.NotifyManager;
import com.telvator.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one customer's notices, pages in older ones on pull-to-refresh, and follows add and delete
 * events for that customer while the screen exists.
 */
public class NoticeActivity extends BaseActivity {

	/**
	 * Notices read per page, both at creation and on each pull.
	 */
	private static final int PAGE_SIZE = 10;

	private String number;
	/**
	 * Every notice loaded or added so far, in the order refreshAdapter last sorted them; its size
	 * is the offset for the next page.
	 */
	private List<Notice> notices;
	private PullRefreshListView lvMessage;
	private NoticeAdapter adapter;

	private NoticeManager.NoticeListener noticeListener;
	private RecentManager.RecentListener recentListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce);
		initViews();
	}

	private void initViews() {
		notices = new ArrayList<Notice>();
		number = getIntent().getStringExtra(CustomerActivity.EXTRA_NAME_NUMBER);
		Customer customer = CustomerManager.getInstance().getCustomer(number);

		// Falls back to the bare number as the title when no stored customer has it.
		getSupportActionBar().setTitle(customer != null ? customer.getName() : number);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvMessage = (PullRefreshListView) findViewById(R.id.lv_messages);
		registerForContextMenu(lvMessage);
		// Only the pull-down header is used; the footer's load-more row is hidden.
		lvMessage.setPullLoadEnable(false);
		lvMessage.setPullRefreshListViewListener(new PullRefreshListView.IPullRefreshListViewListener() {
			public void onRefresh() {
				// The page is read one second after the pull, through a Handler made on the main
				// thread, so the loading header stays visible at least that long.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Offset notices.size() skips what is already held: after a first page of
						// 10, the next call asks for 10 starting at 10.
						List<Notice> list = NoticeManager.getInstance().findAll(getUserName(), number,
								PAGE_SIZE, notices.size());
						notices.addAll(list);
						lvMessage.stopRefresh();
						refreshAdapter();
						// With the header at list position 0, position list.size() is the row of
						// adapter index list.size() - 1. When the new page sorts before the
						// notices already shown, that is the page's last row, so the reader stays
						// in place. An empty page selects the header.
						lvMessage.setSelection(list.size());
						lvMessage.setRefreshTime(DateTime.getTimestamp(System.currentTimeMillis()));
						if (list.isEmpty()) {
							Toast.makeText(NoticeActivity.this, "没有更多的消息啦", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NoticeActivity.this, "共刷新了" + list.size() + "条消息",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, 1000);
			}

			public void onLoadMore() {
			}
		});
		lvMessage.setAdapter(adapter = new NoticeAdapter(this));
		noticeListener = new NoticeManager.NoticeListener() {
			public void onAdded(Notice notice) {
				if (number.equals(notice.getTopic())) {
					notices.add(notice);
					refreshAdapter();
				}
			}

			public void onDeleted(Notice notice) {
				// Deletes are not filtered by topic: remove changes the list only when it holds an
				// equal notice.
				notices.remove(notice);
				refreshAdapter();
			}

			public void onDeletedAll(String username, String topic) {
				if (number.equals(topic)) {
					notices.clear();
					refreshAdapter();
				}
			}
		};
		NoticeManager.getInstance().addListener(noticeListener);
		recentListener = new RecentManager.RecentListener() {
			public void onChanged(final Recent recent) {
				// Only notice-type recents for this customer are handled: each is marked read at
				// once, and its notification is cancelled one second later.
				if (recent.getType() == 1 && number.equals(recent.getTopic())) {
					RecentManager.getInstance().updateRead(recent);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							NotifyManager.cancel(NoticeActivity.this, recent);
						}
					}, 1000);
				}
			}
		};
		RecentManager.getInstance().addListener(recentListener);

		// First page at offset 0; later pages come from onRefresh.
		notices.addAll(NoticeManager.getInstance().findAll(getUserName(), number, PAGE_SIZE, 0));
		refreshAdapter();
		lvMessage.setRefreshTime(DateTime.getTimestamp(System.currentTimeMillis()));
	}

	private String getUserName() {
		return AccountManager.getInstance().getCurrentAccount().getUserName();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.announce_context_menu, menu);
		// Notices have no HTML view; list positions are one ahead of adapter indexes.
		menu.findItem(R.id.view).setVisible(false);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.delete:
			confirmDelete(adapter.getItem(menuInfo.position - 1));
			break;
		case R.id.copy:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(adapter.getItem(menuInfo.position - 1).getContent());
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notice, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_customer) {
			showCustomer();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When opened from CustomerActivity, finishing returns to it instead of stacking another copy.
	 */
	private void showCustomer() {
		String from = getIntent().getStringExtra(CustomerActivity.EXTRA_NAME_FROM);
		// A missing from value, or any value other than CustomerActivity's class name (compared
		// ignoring case), starts a new CustomerActivity tagged with this class as its from;
		// otherwise this screen just closes.
		if (TextUtils.isEmpty(from) || !from.equalsIgnoreCase(CustomerActivity.class.getName())) {
			Intent intent = new Intent(this, CustomerActivity.class);
			intent.putExtra(CustomerActivity.EXTRA_NAME_NUMBER, number);
			intent.putExtra(CustomerActivity.EXTRA_NAME_FROM, getClass().getName());
			startActivity(intent);
		} else {
			finish();
		}
	}

	private void confirmDelete(final Notice notice) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.tips_delete))
				.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NoticeManager.getInstance().delete(notice);
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	private void refreshAdapter() {
		adapter.clear();
		if (!notices.isEmpty()) {
			// Sorts notices in place, so the field keeps the order that is shown.
			Collections.sort(notices);
			adapter.addAll(notices);
			// getAdapter returns the list's wrapped adapter, whose count includes the header and
			// footer rows, so count - 1 is the last row and the list scrolls to its end.
			lvMessage.setSelection(lvMessage.getAdapter().getCount() - 1);
		}
	}

	protected void onResume() {
		super.onResume();
		NoticeManager.getInstance().updateUnread(getUserName(), number, true);
	}

	protected void onDestroy() {
		RecentManager.getInstance().removeListener(recentListener);
		NoticeManager.getInstance().removeListener(noticeListener);
		// Runs updateUnread again on the way out, so notices that arrived after the last onResume
		// are covered as well.
		NoticeManager.getInstance().updateUnread(getUserName(), number, true);
		super.onDestroy();
	}
}
