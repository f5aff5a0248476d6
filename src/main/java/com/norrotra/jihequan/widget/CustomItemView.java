/*
 * Builds a settings-style row from the widget_custom_itemview layout with an optional left icon,
 * main text, right text and right icon configured from XML. The constructor only copies attributes
 * into fields. onFinishInflate then looks up the child views and applies those fields, so the
 * children are touched only after inflation completes. setText and setRightText update both the
 * stored field and the child; a call made before onFinishInflate only stores the value, and
 * onFinishInflate applies it later.
 */
package com.norrotra.jihequan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;

public class CustomItemView extends LinearLayout{
	
	private final static String TAG = CustomItemView.class.getSimpleName();
	
	private ImageView imgLeftIcon;
	private ImageView imgRightIcon;
	private TextView textContent;
	private TextView textRight;
	
	/**
	 * Left false unless the attribute is set in XML, because the constructor loop visits only
	 * attributes present; the same holds for showRightIcon.
	 */
	private boolean showLeftIcon;
    private Drawable leftIcon;
	private CharSequence contentText;
	private CharSequence rightText;
    private boolean showRightIcon;

	public CustomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable from the start; onFinishInflate later ties clickability to showRightIcon when
		// the right icon view exists.
		setClickable(true);
	    LayoutInflater.from(context).inflate(
	    		R.layout.widget_custom_itemview, this, true);
	    if (attrs != null && context != null) {
	    	TypedArray typedArray = context.obtainStyledAttributes(attrs,
	    			R.styleable.CustomItemView);
	      
	    	// getIndexCount and getIndex visit only attributes given in XML, so unset ones keep
	    	// their field defaults of false or null.
	    	final int N = typedArray.getIndexCount();
	    	for (int i = 0; i < N; i++) {
	    		int index = typedArray.getIndex(i);
	    		switch (index) {
	    		case R.styleable.CustomItemView_showLeftIcon:
	    			showLeftIcon = typedArray.getBoolean(index, true);
	    			break;
	    			
	    		case R.styleable.CustomItemView_leftIcon:
	    			leftIcon = typedArray.getDrawable(index);
	    			break;

	    		case R.styleable.CustomItemView_contentText:
					contentText = typedArray.getString(index);
	    			break;

	    		case R.styleable.CustomItemView_showRightIcon:
	    			showRightIcon = typedArray.getBoolean(index, true);
	    			break;
	    			
	    		case R.styleable.CustomItemView_rightText:
					rightText = typedArray.getString(index);
	    			break;

	    		default:
	    			break;
	    		}
	    	}
	    	// Recycled only after every value has been copied out, since the TypedArray cannot be
	    	// read once recycled.
	    	typedArray.recycle();
	    }
	}

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		
		// showLeftIcon alone decides visibility; a leftIcon set with showLeftIcon false stays
		// hidden.
		imgLeftIcon.setVisibility(showLeftIcon ? View.VISIBLE : View.GONE);
		if (leftIcon != null) {
			imgLeftIcon.setImageDrawable(leftIcon);
		}
		
		if (textContent != null && contentText != null) {
			Log.d(TAG, contentText.toString());
			textContent.setText(contentText);
		}
		
		if (textRight != null && rightText != null) {
			Log.d(TAG, rightText.toString());
			textRight.setText(rightText);
		}
		
		// Visibility of the right icon decides whether the whole row takes clicks; for example,
		// showRightIcon false gives GONE and setClickable(false).
		if (imgRightIcon != null) {
		    imgRightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
			setClickable(showRightIcon);
		}
	}
	
	/**
	 * Storing the text lets a call made before onFinishInflate still be applied there; afterwards
	 * the TextView is updated directly.
	 */
	public void setText(String contentText) {
		this.contentText = contentText;
		
		if (textContent != null) {
			textContent.setText(contentText);
		}
	}
	
	public void setRightText(String rightText) {
		this.rightText = rightText;
		
		if (textRight != null) {
			textRight.setText(rightText);
		}
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}
	
	/**
	 * Must run before any child is used; an id missing from the layout leaves its field null,
	 * which the checks on textContent, textRight and imgRightIcon tolerate.
	 */
	private void initView() {
		imgLeftIcon = (ImageView) findViewById(R.id.imgLeftIcon);
		imgRightIcon = (ImageView) findViewById(R.id.imgRightIcon);
		textContent = (TextView) findViewById(R.id.textContent);
		textRight = (TextView) findViewById(R.id.textRight);
	}
}
