/*
 * Builds a badge label in code and places it over a target view by rewiring the view tree: a new
 * FrameLayout takes the target's slot and holds both the target and the badge. The badge starts
 * hidden, and show and hide only toggle its visibility.
 */
package com.telvator.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count over the top-right corner of a target view. The constructor wraps the target
 * in a FrameLayout that takes its place in its parent, so the target must already have a parent.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// Sizes are given in dp and scaled by density: at density 2 the corner radius is 16 px and
		// the side padding is 8 px.
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The target is removed before it is added to the container, because a view can belong to
		// only one parent at a time.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's index and layout params, so it sits exactly where the
		// target was.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Shows the badge. No animation is played, whatever animate says.
	 */
	public void show(boolean animate) {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
