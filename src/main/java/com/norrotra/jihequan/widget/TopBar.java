/*
 * Builds a title bar from the widget_top_bar layout with optional left and right text, left and
 * right image buttons, a centre title and a two-option radio group whose options can carry badges.
 * The constructor copies XML attributes into show flags and content fields. onFinishInflate looks
 * up the children and makes each slot visible only when its flag is on and its content is present.
 * Later setters change a slot only while its show flag is on; the visibility setters rewrite the
 * flag themselves, so a slot hidden in XML ignores text, listener and icon calls until it is made
 * visible. Radio selection is reported to a TopBarCheckedChangeListener as position 0 or 1.
 */
package com.norrotra.jihequan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;

import java.lang.ref.SoftReference;

public class TopBar extends RelativeLayout {
	
	/**
	 * Read through get() by the constructor and the drawable setters; the badges use getContext()
	 * instead.
	 */
	private SoftReference<Context> mContext = null;
	
	/**
	 * Shown and hidden together with radioGroupCenter in onFinishInflate.
	 */
	private View viewRadioGroup;
	/**
	 * Anchor views that the two BadgeViews attach to in initView.
	 */
	private View viewRadioLeft;
	private View viewRadioRight;
	private ImageButton imgBtnLeft;
	private ImageButton imgBtnRight;
	private TextView textLeft;
	private TextView textRight;
	private RadioButton radioLeft;
	private RadioButton radioRight;
	private RadioGroup radioGroupCenter;
	private TextView textCenter;
	private BadgeView viewBadgeLeft;
	private BadgeView viewBadgeRight;
	
	private boolean showLeftImgBtn;
	private Drawable leftIcon;
	
	private boolean showRightImgBtn;
	private Drawable rightIcon;
	
	private boolean showLeftText;
	private CharSequence leftText;
	
	private boolean showRightText;
	private CharSequence rightText;
	
	/**
	 * Like the other show flags, false unless set in XML, since the constructor loop skips absent
	 * attributes; a bar without showCenterText hides its title.
	 */
	private boolean showCenterText;
	private CharSequence centerText;
	
	private CharSequence radioFirstText;
	private CharSequence radioSecondText;
	private boolean showRadioButton;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = new SoftReference<Context>(context);
		// Set before inflation so the bar itself takes no clicks; only its child views receive
		// listeners.
		setClickable(false);
		
		LayoutInflater.from(context).inflate(R.layout.widget_top_bar, this, true);
		if(attrs != null && mContext != null) {
			TypedArray typedArray = mContext.get().obtainStyledAttributes(
					attrs, R.styleable.TopBar);
			 
			// Only attributes present in XML are visited, so every case just stores its value and
			// unset fields keep false or null.
			final int N = typedArray.getIndexCount();
			for (int i = 0; i < N; i++) {
				int index = typedArray.getIndex(i);
				// centerTextColor has no case and is ignored.
				switch (index) {
				case R.styleable.TopBar_showLeftImgBtn:
					showLeftImgBtn = typedArray.getBoolean(index, false);
					break;

				case R.styleable.TopBar_leftIcon:
					leftIcon = typedArray.getDrawable(index);
					break;
					
				case R.styleable.TopBar_showLeftText:
					showLeftText = typedArray.getBoolean(index, false);
					break;
				case R.styleable.TopBar_leftText:
					leftText = typedArray.getString(index);
					break;
					
				case R.styleable.TopBar_showRightImgBtn:
					showRightImgBtn = typedArray.getBoolean(index, false);
					break;

				case R.styleable.TopBar_rightIcon:
					rightIcon = typedArray.getDrawable(index);
					break;
					
				case R.styleable.TopBar_showRightText:
					showRightText = typedArray.getBoolean(index, false);
					break;
				case R.styleable.TopBar_rightText:
					rightText = typedArray.getString(index);
					break;
					
				case R.styleable.TopBar_showCenterText:
					showCenterText = typedArray.getBoolean(index, true);
					break;
				case R.styleable.TopBar_centerText:
					centerText = typedArray.getString(index);
					break;
					
				case R.styleable.TopBar_showRadioButton:
					showRadioButton = typedArray.getBoolean(index, false);
					break;
					
				case R.styleable.TopBar_radioFirstText:
					radioFirstText = typedArray.getString(index);
					break;
					
				case R.styleable.TopBar_radioSecondText:
					radioSecondText = typedArray.getString(index);
					break;

				default:
					break;
				}
			}
			// Recycled after all values are copied out, since the TypedArray cannot be read
			// afterwards.
			typedArray.recycle();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		
		if (textLeft != null) {
			// A slot needs both its flag and its content; for example, showLeftText true with no
			// leftText still gives GONE.
			if (showLeftText && leftText != null) {
				textLeft.setVisibility(View.VISIBLE);
				textLeft.setText(leftText);
			}else {
				textLeft.setVisibility(View.GONE);
			}
		}
		
		if (imgBtnLeft != null) {
			if (showLeftImgBtn && leftIcon != null) {
				imgBtnLeft.setVisibility(View.VISIBLE);
				imgBtnLeft.setImageDrawable(leftIcon);
			}else {
				imgBtnLeft.setVisibility(View.GONE);
			}
		}
		
		if (textRight != null) {
			if (showRightText && rightText != null) {
				textRight.setVisibility(View.VISIBLE);
				textRight.setText(rightText);
			}else {
				textRight.setVisibility(View.GONE);
			}
		}
		
		if (imgBtnRight != null) {
			if (showRightImgBtn && rightIcon != null) {
				imgBtnRight.setVisibility(View.VISIBLE);
				imgBtnRight.setImageDrawable(rightIcon);
			} else {
				imgBtnRight.setVisibility(View.GONE);
			}
		}
		
		if (textCenter != null) {
			if (showCenterText && centerText != null) {
				textCenter.setVisibility(View.VISIBLE);
				textCenter.setText(centerText);
			}else {
				textCenter.setVisibility(View.GONE);
			}
		}
		
		if (radioGroupCenter != null) {
			// Both radio buttons must exist for the group to show.
			if (showRadioButton && radioLeft != null && radioRight != null) {
				// 1.中部RadioGroup显示
				radioGroupCenter.setVisibility(View.VISIBLE);
				viewRadioGroup.setVisibility(View.VISIBLE);

				// 2.中部RadioButton显示
				if (radioFirstText != null) {
					// A null text keeps whatever label the layout gives the button.
					radioLeft.setText(radioFirstText);
				}

				if (radioSecondText != null) {
					radioRight.setText(radioSecondText);
				}
			} else {
				radioGroupCenter.setVisibility(View.GONE);
				viewRadioGroup.setVisibility(View.GONE);
			}
		}
	}
	
	
	// --------------------------------------- Public --------------------------------------- //
	
	public void setTextStringCenter(String title) {
		// Ignored while the centre title is hidden; on success centerText keeps the new title.
		if (textCenter != null && showCenterText) {
			textCenter.setText(title);
			centerText = title;
		}
	}
	
	public void setTextStringLeft(String leftText) {
		if (textLeft != null && showLeftText) {
			textLeft.setText(leftText);	
			this.leftText = leftText;
		}
	}
	
	public void setTextStringRight(String rightText) {
		if (textRight != null && showRightText) {
			textRight.setText(rightText);
			this.rightText = rightText;
		}
	}
	
	/**
	 * A listener passed while showLeftText is false is dropped rather than kept, so
	 * setTextVisibleLeft(true) must come first.
	 */
	public void setTextOnclickListenerLeft(OnClickListener onclickListener) {
		if (textLeft != null && showLeftText) {
			textLeft.setOnClickListener(onclickListener);
		}
	}
	
	public void setTextOnclickListenerRight(OnClickListener onclickListener) {
		if (textRight != null && showRightText) {
			textRight.setOnClickListener(onclickListener);
		}
	}
	
	public void setTextClickableLeft(boolean isClickable) {
		if (textLeft != null && showLeftText) {
			textLeft.setClickable(isClickable);
		}
	}
	
	public void setTextClickableRight(boolean isClickable) {
		if (textRight != null && showRightText) {
			textRight.setClickable(isClickable);
		}
	}
	
	/**
	 * Rewrites showLeftText as well as the view, which is what lets the other left-text setters
	 * take effect afterwards.
	 */
	public void setTextVisibleLeft(boolean isVisible) {
		showLeftText = isVisible;
		if (textLeft != null) {
			textLeft.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setTextVisibleRight(boolean isVisible) {
		showRightText = isVisible;
		if (textRight != null) {
			textRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setImgBtnOnclickListenerLeft(OnClickListener onclickListener) {
		if (imgBtnLeft != null && showLeftImgBtn) {
			imgBtnLeft.setOnClickListener(onclickListener);
		}
	}
	
	public void setImgBtnOnclickListenerRight(OnClickListener onclickListener) {
		if (imgBtnRight != null && showRightImgBtn) {
			imgBtnRight.setOnClickListener(onclickListener);
		}
	}
	
	/**
	 * Like the text visibility setters, this updates showLeftImgBtn, which the listener and
	 * drawable setters for this button check.
	 */
	public void setImgBtnVisibleLeft(boolean isVisible) {
		showLeftImgBtn = isVisible;
		if (imgBtnLeft != null) {
			imgBtnLeft.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setImgBtnVisibleRight(boolean isVisible) {
		showRightImgBtn = isVisible;
		if (imgBtnRight != null) {
			imgBtnRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * resId 0 is skipped as no resource; the new drawable is kept in leftIcon as well as shown.
	 */
	public void setImgBtnDrawableResIdLeft(int resId) {
		if (mContext != null && resId != 0 && showLeftImgBtn &&  imgBtnLeft != null) {
			leftIcon = mContext.get().getResources().getDrawable(resId);
			imgBtnLeft.setImageDrawable(leftIcon);
		}
	}
	
	public void setImgBtnDrawableResIdRight(int resId) {
		if (mContext != null && resId != 0 && showRightImgBtn &&  imgBtnRight != null) {
			rightIcon = mContext.get().getResources().getDrawable(resId);
			imgBtnRight.setImageDrawable(rightIcon);
		}
	}
	
	/**
	 * Each button reports only its own change to checked, so switching from left to right gives
	 * one onCheckedChange(1) and no call for the left button unchecking; does nothing when the
	 * radio group is off.
	 */
	public void setOnCheckedChangeListener(final TopBarCheckedChangeListener topBarCheckedChangeListener) {
		if (showRadioButton && radioRight != null && radioLeft != null) {
			radioLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						topBarCheckedChangeListener.onCheckedChange(0);
					}
				}
			});
			radioRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						topBarCheckedChangeListener.onCheckedChange(1);
					}
				}
			});
		}
	}
	
	/**
	 * Acts only when the radio group is enabled; viewBadgeLeft is created by initView during
	 * onFinishInflate.
	 */
	public void setRadioBadgeLeft(boolean isShow) {
		if (showRadioButton) {
			if (isShow) {
				viewBadgeLeft.show();
			} else {
				viewBadgeLeft.hide();
			}
		}
	}
	
	public void setRadioBadgeRight(boolean isShow) {
		if (showRadioButton) {
			if (isShow) {
				viewBadgeRight.show();
			} else {
				viewBadgeRight.hide();
			}
		}
	}
	
	/**
	 * Checking an unchecked button fires the listeners installed by setOnCheckedChangeListener, so
	 * a switch made here is reported like a tap; positions other than 0 or 1 are ignored.
	 */
	public void setRadioChecked(int position) {
		if (showRadioButton) {
			switch (position) {
			case 0:
				if (radioLeft != null && !radioLeft.isChecked()) {
					radioLeft.setChecked(true);
				}
				break;
				
			case 1:
				if (radioRight != null && !radioRight.isChecked()) {
					radioRight.setChecked(true);
				}
				break;
	
			default:
				break;
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		textLeft = (TextView) findViewById(R.id.textleft);
		textRight = (TextView) findViewById(R.id.textRight);
		textCenter = (TextView) findViewById(R.id.textCenter);
		imgBtnLeft = (ImageButton) findViewById(R.id.imgBtnLeft);
		imgBtnRight = (ImageButton) findViewById(R.id.imgBtnRight);
		radioLeft = (RadioButton) findViewById(R.id.radioLeft);
		radioRight = (RadioButton) findViewById(R.id.radioRight);
		radioGroupCenter = (RadioGroup) findViewById(R.id.radioGroupCenter);
		viewRadioGroup = findViewById(R.id.viewRadioGroup);
		viewRadioLeft = findViewById(R.id.viewRadioLeft);
		// Each badge is bound to its anchor view here, so the badge setters depend on initView
		// having run.
		viewBadgeLeft = new BadgeView(getContext(), viewRadioLeft, true);
		viewBadgeLeft.setBadgeMargin(30, 10);
		viewRadioRight = findViewById(R.id.viewRadioRight);
		viewBadgeRight = new BadgeView(getContext(), viewRadioRight, true);
		viewBadgeRight.setBadgeMargin(30, 10);
	}
	
	// --------------------------------------- Interface --------------------------------------- //
	
	public interface TopBarCheckedChangeListener {
		/**
		 * Position is 0 for the left button and 1 for the right, the same numbering
		 * setRadioChecked accepts.
		 */
		void onCheckedChange(final int position);
	}
}
