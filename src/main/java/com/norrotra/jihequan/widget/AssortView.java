package com.norrotra.jihequan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter side bar: "#" then A to Z from top to bottom, in the order the contact groups sort.
 * Touching or dragging over it reports the letter under the finger, each letter once until the
 * finger moves to another; lifting the finger reports onTouchAssortUP.
 */
public class AssortView extends View {

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouchAssortListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int selectIndex = -1;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A wrap_content width is two letters wide rather than the whole space offered.
		int width = (int) (paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
		super.onMeasure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height.
		float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baselineOffset = itemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selectIndex ? Color.parseColor("#2196F3") : Color.parseColor("#757575"));
			paint.setFakeBoldText(i == selectIndex);
			canvas.drawText(LETTERS[i], x, getPaddingTop() + itemHeight * i + baselineOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
				int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				if (index != selectIndex) {
					selectIndex = index;
					if (onTouchAssortListener != null) {
						onTouchAssortListener.onTouchAssortListener(LETTERS[index]);
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectIndex = -1;
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortUP();
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public interface OnTouchAssortListener {
		/**
		 * @param letter "#" or a capital letter from A to Z
		 */
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}
}
