/*
 * Turns a ListView into a pull-down-to-refresh list by resizing a header row as the finger moves.
 * onTouchEvent grows or shrinks the header while the list is at its top. On release it either
 * commits to a refresh and calls onRefresh, or it collapses the header. refreshing blocks further
 * pulls until the owner calls stopRefresh, and updateHint keeps the header text, arrow and spinner
 * in step with the height and the state. A footer row calls onLoadMore when tapped.
 */
package com.telvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.sdk.R;

/**
 * A ListView whose first row is a pull-down header. The header and the footer are added as
 * unselectable rows, so list positions are one ahead of adapter indexes.
 */
public class PullRefreshListView extends ListView {
	/**
	 * Finger travel is divided by this before it is added to the header: a 90 px drag grows the
	 * header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	public interface IPullRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IPullRefreshListViewListener listener;
	private View headerContainer;
	private TextView headerHint;
	private TextView headerTime;
	private View headerArrow;
	private View headerProgress;
	private View footerContent;
	/**
	 * The header content's designed height, read once from its layout params; a pull past it arms
	 * a refresh.
	 */
	private int headerHeight;
	private boolean refreshing;
	/**
	 * NaN means no gesture is in progress; it is reset on release.
	 */
	private float lastY = Float.NaN;

	public PullRefreshListView(Context context) {
		super(context);
		initViews(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The ListView measures a header row without a height limit, so the collapsible container
		// sits in a wrapper that measures it at the height set in its own LayoutParams.
		LinearLayout header = new LinearLayout(context);
		headerContainer = inflater.inflate(R.layout.pullrefreshlistview_header, header, false);
		header.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerHint = (TextView) headerContainer.findViewById(R.id.pullrefreshlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.pullrefreshlistview_header_time);
		headerArrow = headerContainer.findViewById(R.id.pullrefreshlistview_header_arrow);
		headerProgress = headerContainer.findViewById(R.id.pullrefreshlistview_header_progressbar);
		headerHeight = headerContainer.findViewById(R.id.pullrefreshlistview_header_content)
				.getLayoutParams().height;
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pullrefreshlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.pullrefreshlistview_footer_content);
		footerContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshListViewListener(IPullRefreshListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setVisibleHeight(0);
		updateHint();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		// If a move arrives with no recorded start, that event becomes the start, so its delta is
		// 0.
		if (Float.isNaN(lastY))
			lastY = y;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - lastY;
			lastY = y;
			// Acts only while not refreshing and scrolled to the top. Once the header is partly
			// open, upward moves shrink it, and setSelection(0) keeps the header in view. The cast
			// truncates, so a 1 px move adds nothing.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				updateHint();
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = Float.NaN;
			if (!refreshing) {
				// A release past headerHeight starts a refresh with the header snapped to its
				// designed height: with a height of 60, a pull to 75 refreshes, while a pull to 40
				// collapses to 0.
				if (getVisibleHeight() > headerHeight) {
					refreshing = true;
					setVisibleHeight(headerHeight);
					updateHint();
					if (listener != null)
						listener.onRefresh();
				}
				else if (getVisibleHeight() > 0) {
					setVisibleHeight(0);
					updateHint();
				}
			}
			break;
		}
		// Always passes the event on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped at 0, so shrinking past closed cannot give a negative height.
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void updateHint() {
		if (refreshing) {
			headerHint.setText(R.string.pullrefreshlistview_header_hint_loading);
			headerArrow.setVisibility(INVISIBLE);
			headerProgress.setVisibility(VISIBLE);
		}
		else {
			// Outside a refresh, the hint reads ready past headerHeight and normal below it.
			headerHint.setText(getVisibleHeight() > headerHeight
					? R.string.pullrefreshlistview_header_hint_ready
					: R.string.pullrefreshlistview_header_hint_normal);
			headerArrow.setVisibility(VISIBLE);
			headerProgress.setVisibility(INVISIBLE);
		}
	}
}
