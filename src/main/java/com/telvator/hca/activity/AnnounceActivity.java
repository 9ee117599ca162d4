/*
 * Lists announcements for the signed-in account and keeps the list in step with AnnounceManager.
 * The in-memory announces list is the source: every change sorts it, and refreshAdapter rebuilds
 * the adapter from it. Pulling down fetches further pages, using the current list size as the
 * offset. Listeners on AnnounceManager and RecentManager apply adds, deletes and read marks while
 * the screen lives, and onDestroy removes them. Long-press offers view, copy and delete, and
 * announcements with content type 2 open in AnnounceWebActivity.
 */
package com.telvator.hca.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvator.hca.R;
import com.telvator.hca.adapter.AnnounceAdapter;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.AnnounceManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.util.DateTime;
import com.telvator.hca.util.NotifyManager;
import com.telvator.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnounceActivity extends BaseActivity {

	/**
	 * Rows fetched per page, both on the first load and on each pull-to-refresh.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Loaded announcements in sorted order; the adapter only ever holds a copy of this list, made
	 * by refreshAdapter.
	 */
	private List<Announce> announces;
	private PullRefreshListView lvMessage;
	private AnnounceAdapter adapter;

	private AnnounceManager.AnnounceListener announceListener;
	private RecentManager.RecentListener recentListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce);
		initViews();
	}

	private void initViews() {
		announces = new ArrayList<Announce>();

		getSupportActionBar().setTitle(getString(R.string.announce));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvMessage = (PullRefreshListView) findViewById(R.id.lv_messages);
		registerForContextMenu(lvMessage);
		// Only the pull-down gesture is used to load pages, so load-more stays off and onLoadMore
		// is empty.
		lvMessage.setPullLoadEnable(false);
		lvMessage
				.setPullRefreshListViewListener(new PullRefreshListView.IPullRefreshListViewListener() {
					public void onRefresh() {
						// The fetch runs after a one-second delay on the Handler of the thread
						// that called onRefresh, so the adapter updates happen on that thread.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The offset is the count already loaded. For example, with 10
								// shown the offset is 10, which returns the next 10 rows. An empty
								// result leaves the list untouched and shows the no-more toast.
								List<Announce> list = AnnounceManager
										.getInstance().findAll(getUserName(),
												PAGE_SIZE, announces.size());
								addAnnounces(list);
								lvMessage.stopRefresh();
								refreshAdapter();
								// refresh后保持组件当前位置
								lvMessage.setSelection(list.size());
								lvMessage.setRefreshTime(DateTime
										.getTimestamp(System.currentTimeMillis()));
								if (list.isEmpty()) {
									Toast.makeText(AnnounceActivity.this,
											"没有更多的消息啦", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											AnnounceActivity.this,
											"共刷新了" + list.size() + "条消息",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, 1000);
					}

					@Override
					public void onLoadMore() {
					}
				});
		lvMessage.setAdapter(adapter = new AnnounceAdapter(this));
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Announce announce = (Announce) parent
						.getItemAtPosition(position);
				// Only content type 2 opens a page; taps on other types do nothing.
				if (announce.getContenttype() == 2) {
					showHtmlAnnounce(announce);
				}
			}
		});
		announceListener = new AnnounceManager.AnnounceListener() {
			@Override
			public void onDeletedAll(String username) {
				announces.clear();
				refreshAdapter();
			}

			@Override
			public void onDeleted(Announce announce) {
				// List.remove matches through Announce.equals, so the instance passed in need not
				// be the same object.
				announces.remove(announce);
				refreshAdapter();
			}

			@Override
			public void onAdded(Announce announce) {
				addAnnounce(announce);
				refreshAdapter();
			}
		};
		AnnounceManager.getInstance().addListener(announceListener);
		recentListener = new RecentManager.RecentListener() {
			public void onChanged(Recent recent) {
				// Only recents of type 2 are handled here: while this screen listens, they are
				// marked read at once and their notification is cleared a second later.
				if (recent.getType() == 2) {
					RecentManager.getInstance().updateRead(recent);
					cancelDelayed(recent);// 延迟取消通知
				}
			}
		};
		RecentManager.getInstance().addListener(recentListener);

		// 初始化历史消息
		initAnnounces();
		refreshAdapter();

		lvMessage.setRefreshTime(DateTime.getTimestamp(System
				.currentTimeMillis()));
	}

	private void showHtmlAnnounce(Announce announce) {
		Intent intent = new Intent(this, AnnounceWebActivity.class);
		intent.putExtra("title", announce.getTitle());
		intent.putExtra("type", 2);
		intent.putExtra("payload", announce.getContent());
		startActivity(intent);
	}

	/**
	 * Loads the first page from offset 0; called once from initViews, before the first
	 * refreshAdapter.
	 */
	private void initAnnounces() {
		List<Announce> announces = AnnounceManager.getInstance().findAll(
				getUserName(), PAGE_SIZE, 0);
		addAnnounces(announces);
	}

	/**
	 * Empty pages are skipped, so no needless sort runs. Otherwise the new rows are merged and the
	 * whole list is resorted by Announce's natural order.
	 */
	private void addAnnounces(List<Announce> announces) {
		if (!announces.isEmpty()) {
			this.announces.addAll(announces);
			Collections.sort(this.announces);
		}
	}

	private void addAnnounce(Announce announce) {
		announces.add(announce);
		Collections.sort(announces);
	}

	/**
	 * Requires a signed-in account; a null current account throws a NullPointerException here.
	 */
	private String getUserName() {
		return AccountManager.getInstance().getCurrentAccount().getUserName();
	}

	/**
	 * 取消通知
	 */
	private void cancelDelayed(final Recent recent) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				NotifyManager.cancel(AnnounceActivity.this, recent);
			}
		}, 1000);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.announce_context_menu, menu);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Positions from the list view are shifted down by one before they index the adapter, and
		// onContextItemSelected applies the same shift, so both must stay in step. The view item
		// shows only for content type 2.
		if (acmi != null) {
			menu.findItem(R.id.view).setVisible(
					adapter.getItem(acmi.position - 1).getContenttype() == 2);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.view:
			showHtmlAnnounce(adapter.getItem(menuInfo.position - 1));
			break;
		case R.id.delete:
			confirmDelete(menuInfo.position - 1);
			break;
		case R.id.copy:
			copy(menuInfo.position - 1);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.announce, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_announce:
			showAnnounce();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showAnnounce() {
		Intent intent = new Intent(this, AnnounceSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * This does not touch the local list; the row leaves the screen only through the onDeleted
	 * callback of announceListener.
	 */
	private void delete(int position) {
		Announce announce = adapter.getItem(position);
		if (announce != null) {
			AnnounceManager.getInstance().delete(announce);
		}
	}

	private void confirmDelete(final int position) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.tips_delete))
				.setPositiveButton(getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								delete(position);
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

	private void copy(int position) {
		Announce message = adapter.getItem(position);
		if (message != null) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(message.getContent());
		}
	}

	/**
	 * Sorts announces, rebuilds the adapter from it, then scrolls to the last row; with an empty
	 * list the adapter is only cleared.
	 */
	private void refreshAdapter() {
		// 刷新adapter数据必须在主线程中
		adapter.clear();
		if (!announces.isEmpty()) {
			Collections.sort(announces);
			for (Announce item : announces) {
				adapter.add(item);
			}
			adapter.notifyDataSetChanged();
			lvMessage.setSelection(lvMessage.getAdapter().getCount() - 1);
		}
	}

	protected void onResume() {
		super.onResume();
		String username = AccountManager.getInstance().getCurrentAccount()
				.getUserName();
		// Opening the screen passes the account to updateUnread, and onDestroy repeats the call on
		// the way out.
		AnnounceManager.getInstance().updateUnread(username, true);
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The singleton managers hold these listeners, so they must be removed here, or callbacks
	 * would keep reaching this destroyed activity and its views.
	 */
	protected void onDestroy() {
		if (recentListener != null) {
			RecentManager.getInstance().removeListener(recentListener);
		}
		if (announceListener != null) {
			AnnounceManager.getInstance().removeListener(announceListener);
		}
		String username = AccountManager.getInstance().getCurrentAccount()
				.getUserName();
		AnnounceManager.getInstance().updateUnread(username, true);
		super.onDestroy();
	}
}
