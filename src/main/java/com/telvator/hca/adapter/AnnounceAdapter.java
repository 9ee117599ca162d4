/*
 * Binds announcement items to a list, choosing one of two row layouts for each item from its
 * content type. getItemViewType maps the content type to a view type. getView inflates the
 * matching layout once per row, keeps a holder in the row's tag, and lets that holder subclass
 * copy the item's fields into the row. The text row shows an icon, an unread badge, a time and a
 * brief, while the html row shows a title, a time and a brief.
 */
package com.telvator.hca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.hca.R;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.util.DateTime;

public class AnnounceAdapter extends ArrayAdapter<Announce> {
	/**
	 * View type values must stay between 0 and getViewTypeCount() minus one, as the list requires.
	 */
	private static final int VIEW_TYPE_TEXT = 0;
	private static final int VIEW_TYPE_HTML = 1;

	/**
	 * 构造函数。
	 *
	 * @param context 上下文。
	 */
	public AnnounceAdapter(Context context) {
		super(context, R.layout.list_item_announce);
	}

	@Override
	public int getViewTypeCount() {
		// Equals the number of view types, so the list keeps a separate pool of recycled rows for
		// each layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any content type other than 0x01 or 0x02 falls back to the text layout; for example,
		// 0x03 gives VIEW_TYPE_TEXT.
		int type = VIEW_TYPE_TEXT;
		Announce announce = getItem(position);
		switch (announce.getContenttype()) {
		case 0x01:
			type = VIEW_TYPE_TEXT;
			break;
		case 0x02:
			type = VIEW_TYPE_HTML;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		// The list only hands back a recycled row of the same view type, so its tag always holds
		// the holder subclass that fits this item.
		if (convertView == null) {
			switch (type) {
			case VIEW_TYPE_TEXT:
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_announce, null);
				holder = new TextViewHolder(convertView);
				convertView.setTag(holder);
				break;
			case VIEW_TYPE_HTML:
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_announce_html, null);
				holder = new HtmlViewHolder(convertView);
				convertView.setTag(holder);
				break;
			}
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.setAnnounce(getItem(position));
		return convertView;
	}

	/**
	 * Caches a row's child views so each bind avoids looking them up again; each subclass fills
	 * them from one announcement.
	 */
	abstract class ViewHolder {
		private View view;

		public ViewHolder(View view) {
			this.view = view;
		}

		protected View getView() {
			return view;
		}

		public abstract void setAnnounce(Announce announce);
	}

	class TextViewHolder extends ViewHolder {
		private ImageView avatar;
		private ImageView badge;
		private TextView time;
		private TextView text;

		TextViewHolder(View view) {
			super(view);
			time = (TextView)view.findViewById(R.id.tv_time);
			text = (TextView)view.findViewById(R.id.tv_text);
			// Draws the brief in simulated bold through the text paint, not through a bold
			// typeface.
			text.getPaint().setFakeBoldText(true);
			avatar = (ImageView)view.findViewById(R.id.iv_icon);
			badge = (ImageView)view.findViewById(R.id.iv_new);
		}

		public void setTime(String time) {
			this.time.setText(time);
		}

		public void setText(int resid) {
			this.text.setText(resid);
		}

		public void setText(CharSequence text) {
			this.text.setText(text);
		}

		public void setIcon(int resid) {
			avatar.setImageResource(resid);
		}

		@Override
		public void setAnnounce(Announce announce) {
			setIcon(R.drawable.icon_message);
			// The badge shows only while the announcement is unread; a read item uses GONE, so the
			// badge takes no space.
			badge.setVisibility(announce.isReaded() ? View.GONE : View.VISIBLE);
			setTime(DateTime.getLongTimestamp(announce.getTime()));
			setText(announce.getBrief());
		}
	}

	class HtmlViewHolder extends ViewHolder {
		private TextView title;
		private TextView time;
		private TextView text;

		HtmlViewHolder(View view) {
			super(view);
			title = (TextView)view.findViewById(R.id.tv_title);
			time = (TextView)view.findViewById(R.id.tv_time);
			text = (TextView)view.findViewById(R.id.tv_text);
			text.getPaint().setFakeBoldText(true);
		}

		public void setTitle(String title) {
			this.title.setText(title);
		}

		public void setTime(String time) {
			this.time.setText(time);
		}

		public void setText(int resid) {
			this.text.setText(resid);
		}

		public void setText(CharSequence text) {
			this.text.setText(text);
		}

		@Override
		public void setAnnounce(Announce announce) {
			setTitle(announce.getTitle());
			setTime(DateTime.getLongTimestamp(announce.getTime()));
			setText(announce.getBrief());
		}
	}
}
