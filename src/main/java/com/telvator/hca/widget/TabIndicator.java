/*
 * A tab header view that inflates a layout holding a title text and an icon into itself, then
 * fills them from a string resource id or literal text plus a drawable resource id. Each two-part
 * constructor runs the one-argument constructor first, so the child views are bound before any
 * setter touches them.
 */
package com.telvator.hca.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.hca.R;

public class TabIndicator extends RelativeLayout {
	private ImageView tabIcon;
	private TextView tabTitle;

	public TabIndicator(Context context) {
		super(context);
		this.initViews(context);
	}

	public TabIndicator(Context context, int tabTitle, int tabIcon) {
		this(context);
		this.setTitle(tabTitle);
		this.setIcon(tabIcon);
	}

	public TabIndicator(Context context, CharSequence tabTitle, int tabIcon) {
		this(context);
		this.setTitle(tabTitle);
		this.setIcon(tabIcon);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated views under this layout, so the lookups
		// below find them here.
		View view = inflater.inflate(R.layout.tabindicator, this);
		this.tabTitle = (TextView) view.findViewById(R.id.tabTitle);
		this.tabIcon = (ImageView) view.findViewById(R.id.tabIcon);
	}
	
	public void setTitle(int tabTitle) {
		this.tabTitle.setText(tabTitle);
	}
	
	public void setTitle(CharSequence tabTitle) {
		this.tabTitle.setText(tabTitle);
	}

	public void setIcon(int tabIcon) {
		this.tabIcon.setImageResource(tabIcon);
	}
}
