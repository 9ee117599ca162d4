/*
 * Binds recent entries to a list. Each row shows an icon that depends on the entry's type, a
 * title, a time, some text, and an unread count badge laid over the icon. getView inflates the
 * layout once per row and caches a ViewHolder in the row's tag, and setRecent fills that holder
 * from the entry.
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
import com.telvator.hca.bean.Recent;
import com.telvator.hca.util.DateTime;
import com.telvator.view.BadgeView;

public class RecentAdapter extends ArrayAdapter<Recent> {

	public RecentAdapter(Context context) {
		super(context, R.layout.list_item_recent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_recent, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder)convertView.getTag();
		}

		Recent recent = getItem(position);
		if (recent != null)
			vh.setRecent(recent);
		return convertView;
	}

	class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView time;
		private TextView text;
		/**
		 * Created lazily on the first bind that has unread items, then kept with the holder, so a
		 * recycled row reuses the same badge.
		 */
		private BadgeView bvIcon;

		ViewHolder(View view) {
			avatar = (ImageView)view.findViewById(R.id.iv_icon);
			title = (TextView)view.findViewById(R.id.tv_title);
			time = (TextView)view.findViewById(R.id.tv_time);
			text = (TextView)view.findViewById(R.id.tv_text);
		}

		public void setTime(String time) {
			this.time.setText(time);
		}

		public void setIcon(int resid) {
			avatar.setImageResource(resid);
		}

		public void setTitle(int resid) {
			this.title.setText(resid);
		}

		public void setTitle(CharSequence title) {
			this.title.setText(title);
		}

		public void setText(int resid) {
			this.text.setText(resid);
		}

		public void setText(CharSequence text) {
			this.text.setText(text);
		}

		public void setRecent(Recent recent) {
			// Counts of 100 or more are capped: 5 shows "5", 99 shows "99", and 150 shows "99+".
			int unread = recent.getUnread();
			if (unread > 0) {
				if (bvIcon == null) {
					bvIcon = new BadgeView(getContext(), avatar);
				}
				bvIcon.setText(unread < 100 ? Integer.toString(unread) : "99+");
				bvIcon.show(true);
			}
			else if (bvIcon != null) {
				bvIcon.hide();
			}

			setTime(DateTime.getTimestamp(recent.getTime()));
			// Type 1 gets the shop icon; every other type gets the announce icon.
			if (recent.getType() == 1)
				setIcon(R.drawable.icon_shop);
			else
				setIcon(R.drawable.icon_announce);
			setTitle(recent.getTitle());
			setText(recent.getText());
		}
	}
}
