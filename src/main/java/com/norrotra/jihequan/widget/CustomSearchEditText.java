/*
 * Wraps the EditText from the widget_search_bar layout as a search box with a fixed search icon on
 * the left and a clear icon on the right that shows only while there is text. The constructor
 * reads the text and hint attributes. onFinishInflate finds the EditText, registers this object as
 * its touch, text and editor-action listener, then applies the stored text and hint. Text changes
 * toggle the clear icon and are forwarded to one optional MyTextWatcher, and tapping the icon
 * empties the field. The search action or Enter passes the trimmed query to one optional
 * MyOnEditorActionListener. setTelNumber and the listeners' effects need onFinishInflate to have
 * run first.
 */
package com.norrotra.jihequan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;

public class CustomSearchEditText extends LinearLayout implements View.OnTouchListener, TextWatcher, TextView.OnEditorActionListener{
	
	private EditText editSearch;
	/**
	 * Loaded once per instance and reused each time setRightBtn shows or hides the clear icon.
	 */
	private Drawable drawableRight = getResources().getDrawable(R.drawable.search_clear);
	private Drawable drawableLeft = getResources().getDrawable(R.drawable.search_bar_icon_normal);
	
	/**
	 * Only one listener of each kind is kept; a later call replaces the earlier one.
	 */
	private MyTextWatcher myTextWatcher = null;
	private MyOnEditorActionListener myOnEditorActionListener = null;
	private CharSequence text;
	private CharSequence textHint;
	
	public CustomSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.widget_search_bar, this, true);
		if(attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSearchEditText);
			 
			// Only attributes set in XML are visited.
			final int N = typedArray.getIndexCount();
			for (int i = 0; i < N; i++) {
				int index = typedArray.getIndex(i);
				switch (index) {
				case R.styleable.CustomSearchEditText_text:
					text = typedArray.getString(index);
					break;
					
				case R.styleable.CustomSearchEditText_textHint:
					textHint = typedArray.getString(index);
					break;

				default:
					break;
				}
			}
			typedArray.recycle();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		editSearch = (EditText) findViewById(R.id.editSearch);
		
		// Shows the left search icon with no clear icon, the state for an empty field.
		setRightBtn(false);
		
		editSearch.clearFocus();
		editSearch.setOnTouchListener(this);
		// Registered before the initial setText, so a preset text from XML also shows the clear
		// icon through afterTextChanged.
		editSearch.addTextChangedListener(this);
		editSearch.setOnEditorActionListener(this);
		if (text != null) {
			editSearch.setText(text);
		}
		
		if (textHint != null) {
			editSearch.setHint(textHint);
		}
	}
	
	public void setOnEditorActionListener(
			MyOnEditorActionListener myOnEditorActionListener) {
		this.myOnEditorActionListener = myOnEditorActionListener;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  		boolean isHaveEvent = false;
   		// Covers both the keyboard's search action and a hardware Enter key; && binds tighter than
   		// ||, so the null check on event guards only the Enter test.
   		if (actionId == EditorInfo.IME_ACTION_SEARCH
   				|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
   				// A hardware Enter reports both its key-down and key-up; only the key-down searches.
   				if (myOnEditorActionListener != null
   						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
   					myOnEditorActionListener.onEditorAction(editSearch
   							.getText().toString().trim());
   				}
   				// True is returned whether or not a listener is set and for the Enter key-up too,
   				// so neither event falls through to default handling.
   				isHaveEvent = true;
   		}
       return isHaveEvent;
	}
	
	public void addTextWatcher(MyTextWatcher myTextWatcher) {
		this.myTextWatcher = myTextWatcher;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text, such as one typed character, shows the clear icon, and length 0
		// hides it; the icon updates before the external watcher runs.
		setRightBtn(s.toString().length() > 0);
		if (myTextWatcher != null) {
			myTextWatcher.afterTextChanged(s);
		}
	}
	
	/*
	 * 设置tel格式输入
	 */
	public void setTelNumber() {
		// Changes only the keyboard type; editSearch must already be set by onFinishInflate.
		editSearch.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * All four compound drawables are reset each time, keeping the left search icon and putting
	 * drawableRight or nothing in the right slot that onTouch checks.
	 */
	private void setRightBtn(boolean isAllowDrawableRight) {
		editSearch.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
				isAllowDrawableRight ? drawableRight : null, null);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHaveEvent = false;
		// The right slot is non-null only while the clear icon shows, so taps on an empty field
		// pass through.
		if (editSearch.getCompoundDrawables()[2] != null) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// A hit is any x inside the rightmost strip made of padding, icon width and 15 px of
				// slack. With width 600, padding 16 and icon 48, a hit needs x > 521.
				boolean isInnerWidth = (event.getX() > (editSearch.getWidth() - editSearch .getPaddingRight() - drawableRight .getIntrinsicWidth() - 15));
				if (isInnerWidth) {
					// Clearing the Editable also fires afterTextChanged with empty text, so the
					// external watcher sees the clear as well.
					editSearch.getText().clear();
					setRightBtn(false);
					isHaveEvent = true;
				}
			}
		}
		// True consumes the ACTION_UP on the icon; other touches return false so cursor placement
		// and focus still work.
		return isHaveEvent;
	}
	
	// --------------------------------------- Interface --------------------------------------- //
	
	public interface MyTextWatcher {
		void afterTextChanged(Editable s);
	}
	
	/**
	 * Receives the query with surrounding whitespace removed; an all-space query arrives as an
	 * empty string.
	 */
	public interface MyOnEditorActionListener {
		void onEditorAction(String text);
	}
}
