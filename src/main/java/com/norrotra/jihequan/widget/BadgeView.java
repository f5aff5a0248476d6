package com.norrotra.jihequan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge drawn over the top-right corner of a target view. The target is moved into a
 * FrameLayout that takes its place (same index, same LayoutParams) in its parent; a second badge
 * on the same target reuses that FrameLayout. A dot badge is a small circle without text, a
 * number badge shows its text. Badges start hidden.
 */
public class BadgeView extends TextView {

	private static final String TAG = BadgeView.class.getSimpleName();

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DOT_SIZE_DIP = 8;
	private static final int BADGE_COLOR = Color.parseColor("#F44336");

	private final boolean isDot;

	/**
	 * @param target the view the badge sits on; it must already have a parent
	 * @param isDot  true for a dot without text, false for a badge showing its text
	 */
	public BadgeView(Context context, View target, boolean isDot) {
		super(context);
		this.isDot = isDot;
		initStyle();
		setVisibility(View.GONE);
		attachTo(target);
	}

	private void initStyle() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(BADGE_COLOR);
		if (isDot) {
			background.setShape(GradientDrawable.OVAL);
			int size = dip2px(DOT_SIZE_DIP);
			setWidth(size);
			setHeight(size);
		} else {
			// Round ends, so one digit gives a circle and more digits a pill.
			background.setCornerRadius(dip2px(9));
			setMinWidth(dip2px(18));
			setMinHeight(dip2px(18));
			setPadding(dip2px(5), 0, dip2px(5), 0);
			setTextColor(Color.WHITE);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
		}
		setBackgroundDrawable(background);
	}

	private void attachTo(View target) {
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			Log.w(TAG, "badge target is null or has no parent, the badge is not shown");
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		BadgeContainer container;
		if (parent instanceof BadgeContainer) {
			container = (BadgeContainer) parent;
		} else {
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			int index = parent.indexOfChild(target);
			parent.removeView(target);

			container = new BadgeContainer(getContext());
			// The container takes the target's place and rules; the target fills it, or keeps
			// its own size where it wrapped its content.
			parent.addView(container, index, targetParams);
			int width = targetParams != null && targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
					? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
			int height = targetParams != null && targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
					? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
			container.addView(target, new FrameLayout.LayoutParams(width, height));
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		params.rightMargin = dip2px(DEFAULT_MARGIN_DIP);
		params.topMargin = dip2px(DEFAULT_MARGIN_DIP);
		container.addView(this, params);
	}

	/**
	 * Same distance in dip from the target's top and right edges.
	 */
	public void setBadgeMargin(int badgeMargin) {
		setBadgeMargin(badgeMargin, badgeMargin);
	}

	/**
	 * @param horizontal distance in dip from the target's right edge
	 * @param vertical   distance in dip from the target's top edge
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			params.rightMargin = dip2px(horizontal);
			params.topMargin = dip2px(vertical);
			setLayoutParams(params);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip2px(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/**
	 * Marks the FrameLayout a badge put around a target, so later badges find and reuse it.
	 */
	private static class BadgeContainer extends FrameLayout {

		BadgeContainer(Context context) {
			super(context);
		}
	}
}
