/*
 * Wraps an EditText with an end-side status icon chosen by setRightBtn from three states, and
 * clears the field when the icon is tapped in the ERROR state. setRightBtn records the state in
 * drawableRightEnum and swaps the end compound drawable. onTouch acts only when that recorded
 * state is ERROR and an end drawable is actually present. When isAutoShowErrorIcon is on, text
 * changes reaching onTextChanged call setRightBtn, so empty text shows no icon and any other text
 * shows ERROR.
 */
package com.norrotra.jihequan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norrotra.jihequan.R;

/**
 * EditText that can show a CORRECT or ERROR drawable at its end. An ACTION_UP on the ERROR
 * drawable clears the text and removes the icon.
 */
public class CustomClearableEdittext extends EditText implements TextWatcher, View.OnTouchListener{
	
	/**
	 * Index 0 is the CORRECT icon and index 1 the ERROR icon, as setRightBtn picks them; both are
	 * loaded from resources once per instance while fields initialise.
	 */
	private Drawable[] drawableRight = {getResources().getDrawable(R.drawable.icon_edittext_right),
			getResources().getDrawable(R.drawable.icon_edittext_error)};
	/**
	 * Starts as ERROR with no icon set; onTouch also requires an end drawable, so a tap does
	 * nothing until setRightBtn shows one.
	 */
	private DrawableRightEnum drawableRightEnum = DrawableRightEnum.ERROR;
	private boolean isAutoShowErrorIcon = false;

	public enum DrawableRightEnum {
		NONE, CORRECT, ERROR;
	}

	public CustomClearableEdittext(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		init();
	}
	
	public CustomClearableEdittext(Context context) {
		this(context, null);
		init();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		setOnTouchListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Length 0, for example after deleting the last character, gives NONE; any non-empty text
		// gives ERROR, never CORRECT.
		if(isAutoShowErrorIcon) {
			setRightBtn(s.toString().length() == 0 ? DrawableRightEnum.NONE : DrawableRightEnum.ERROR);
		}
	}
	
	public void setAutoShowErrorIcon(boolean isAutoShowErrorIcon) {
		this.isAutoShowErrorIcon = isAutoShowErrorIcon;
	}
	/**
	 * 根据枚举控制右边drawableRight类型
	 * @param drawableRightEnum
	 */
	@SuppressLint("NewApi")
	public void setRightBtn(DrawableRightEnum drawableRightEnum) {
		// Kept for onTouch, which clears the text only for the ERROR icon.
		this.drawableRightEnum = drawableRightEnum;
		// The relative setters place the icon at the end edge, which in left-to-right layouts is
		// the right slot that onTouch reads as getCompoundDrawables()[2].
		switch (drawableRightEnum) {
		case NONE:
			setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
					null);
			break;
		case CORRECT:
			setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
					drawableRight[0], null);
			break;
		case ERROR:
			setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
					drawableRight[1], null);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHaveEvent = false;
		// Only the ERROR state clears on tap; a CORRECT icon ignores touches.
		if (drawableRightEnum == DrawableRightEnum.ERROR) {
			if (getCompoundDrawables()[2] != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The hit zone is counted from the right padding edge using the width of
					// drawableRight[0] plus 15 px; with width 500, padding 10 and icon width 40, a
					// hit needs x > 435.
					boolean isInnerWidth = (event.getX() > (getWidth()
							- getPaddingRight()
							- drawableRight[0].getIntrinsicWidth() - 15));
					if (isInnerWidth) {
						setText("");
						setRightBtn(DrawableRightEnum.NONE);
						isHaveEvent = true;
					}
				}
			}
		}
		// True consumes the ACTION_UP on the icon; every other event returns false and reaches
		// normal editing.
		return isHaveEvent;
	}
}
