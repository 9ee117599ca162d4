/*
 * Binds system notices to a list, using one row layout for every notice. getView inflates the
 * layout once per row, stores a ViewHolder in the view's tag, and reuses it when the list recycles
 * the row. setMessage then fills the icon, unread badge, long timestamp and content from the
 * notice.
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
import com.telvator.hca.bean.Notice;
import com.telvator.hca.util.DateTime;

/**
 * 系统消息列表数据适配器。
 *
 * <p>该类用于将系统消息列表项数据绑定至ListView，主要包括如下几个方面：
 * <ul>
 * <li>发布时间</li>
 * <li>正文内容</li>
 * <li>发布者头像</li>
 * <li>未读标志</li>
 * </ul>
 * </p>
 */
public class NoticeAdapter extends ArrayAdapter<Notice> {

	/**
	 * 构造函数。
	 *
	 * @param context 上下文。
	 */
	public NoticeAdapter(Context context) {
		super(context, R.layout.list_item_notice);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_notice, null);
			vh = new ViewHolder(convertView);
			// The tag keeps the holder with the row, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder)convertView.getTag();
		}

		Notice message = getItem(position);
		// Binding is skipped when the item is null.
		if (message != null)
			vh.setMessage(message);
		return convertView;
	}

	/**
	 * 列表项控件容器类。
	 *
	 * <p>该类用于对列表项包含的控件进行缓存，避免每次列表项重新绘制时控件重新装载。</p>
	 */
	class ViewHolder {
		private ImageView avatar;
		private ImageView badge;
		private TextView time;
		private TextView text;

		/**
		 * 构造函数。
		 *
		 * <p>该方法用于装载列表项布局中包含的控件，该控件应该和本类中的控件本一致。</p>
		 *
		 * @param view 列表项视图。
		 */
		ViewHolder(View view) {
			// Each id looked up here must exist in list_item_notice; otherwise the field stays
			// null and the later setters throw NullPointerException.
			time = (TextView)view.findViewById(R.id.tv_time);
			text = (TextView)view.findViewById(R.id.tv_text);
			// Renders the content in simulated bold through the text paint.
			text.getPaint().setFakeBoldText(true);
			avatar = (ImageView)view.findViewById(R.id.iv_icon);
			badge = (ImageView)view.findViewById(R.id.iv_new);
		}

		/**
		 * 设置发布时间。
		 *
		 * @param time 发布时间文本。
		 */
		public void setTime(String time) {
			this.time.setText(time);
		}

		/**
		 * 设置正文内容。
		 *
		 * @param resid 正文字符串标识。
		 */
		public void setText(int resid) {
			this.text.setText(resid);
		}

		/**
		 * 设置正文内容。
		 *
		 * @param text 正文文本。
		 */
		public void setText(CharSequence text) {
			this.text.setText(text);
		}

		/**
		 * 设置发布者头像。
		 *
		 * @param resid 头像资源标识。
		 */
		public void setIcon(int resid) {
			avatar.setImageResource(resid);
		}

		/**
		 * 应用系统消息数据。
		 *
		 * @param message 系统消息。
		 */
		public void setMessage(Notice message) {
			// Every notice gets the same icon. The badge is VISIBLE only for unread notices and is
			// GONE once a notice is read.
			setIcon(R.drawable.icon_message);
			badge.setVisibility(message.isReaded() ? View.GONE : View.VISIBLE);
			setTime(DateTime.getLongTimestamp(message.getTime()));
			setText(message.getContent());
		}
	}
}
