/*
 * Lets the user edit a circle's join rule (open, verification, or a four-digit password) and, for
 * circles that are not small, who may create sub-circles, then returns the choices as the activity
 * result. onCreate reads the current values from Intent extras, binds the views, then checks the
 * matching buttons, so onCheckedChanged keeps joinRule and createRule in step with the UI from
 * then on. A hidden EditText takes the password, and a TextWatcher copies its characters one by
 * one into four display cells. The back key and the top bar's left button both go through goBack,
 * which stays on screen while a password rule lacks four characters and otherwise returns the
 * values under the same keys it read.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.CircleItemEntity.CreateRule;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 小组权限设置Activity
 */
public class CirclePermissionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {

    /** 加群权限 */
    public static final String KEY_JOIN_RULE = "joinRule";
    /** 加群密码 */
    public static final String KEY_JOIN_PASSWORD = "joinPassword";
    /**
     * Boolean extra, false when absent; when true the create-rule section is hidden and createRule
     * is neither read from the Intent nor returned.
     */
    public static final String KEY_IS_SMALL = "isSmall";
    /** 创建子圈权限 */
    public static final String KEY_CREATE_RULE = "createRule";

    /**
     * Each join-rule button changes joinRule only when it becomes checked; unchecking leaves
     * joinRule to whichever button is checked next.
     */
    private RadioButton radioAllowAll;
    private RadioButton radioNeedVerify;
    private RadioButton radioNeedPsd;
    /**
     * The two checkboxes together encode createRule: neither checked is CREATOR, admin only is
     * MANAGER, and both is MEMBER; onCheckedChanged never leaves member checked without admin.
     */
    private CheckBox radioAdmin;
    private CheckBox radioMember;
    /** 密码输入框的布局 */
    private View viewNeedPsd;
    /** 第一位数密码 */
    private TextView textJoinPsd1;
    /** 第二位数密码 */
    private TextView textJoinPsd2;
    /** 第三位数密码 */
    private TextView textJoinPsd3;
    /** 第四位数密码 */
    private TextView textJoinPsd4;
    /** 输入密码框 */
    private EditText editJoinPsd;
    /** 状态指示ImageView */
    private ImageView imgNeedPsd;

    /** 加群权限 */
    private JoinRule joinRule = JoinRule.UNRESERVED;
    /** 加群密码 */
    private String joinPassword = "";
    /** 是否是小组 */
    private boolean isSmall;
    /** 创建子圈权限 */
    private CreateRule createRule = CreateRule.CREATOR;

    /**
     * getIntentData must run before initView, which reads isSmall to show or hide the create-rule
     * section, and initView before initData, whose setChecked calls fire onCheckedChanged and need
     * the widget fields bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_group_permissions);
	getIntentData();
	initView();
	initData();
    }

    /** RadioButton或CheckBox状态改变事件 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch (buttonView.getId()) {
	case R.id.radioAllowAll:
	    if (isChecked) {
		joinRule = JoinRule.UNRESERVED;
		hideSystemKeyBoard(editJoinPsd);
	    }
	    break;
	case R.id.radioNeedVerify:
	    if (isChecked) {
		joinRule = JoinRule.CONFIRM;
		hideSystemKeyBoard(editJoinPsd);
	    }
	    break;
	case R.id.radioNeedPsd:
	    // Visibility follows both checking and unchecking, so picking another join rule hides the
	    // digit row; no other case touches it.
	    viewNeedPsd.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	    if (isChecked) {
		joinRule = JoinRule.PASSWORD;
		// This also runs from initData when the stored rule is PASSWORD, so the keyboard opens on
		// entry.
		showSystemKeyBoard(editJoinPsd);
	    }
	    break;
	case R.id.radioAdmin:
	    if (isChecked) {
		// Checking admin while member is already checked keeps MEMBER rather than lowering it to
		// MANAGER.
		if (!radioMember.isChecked()) {
		    // 仅管理员可创建
		    createRule = CreateRule.MANAGER;
		}
	    } else {
		// 取消管理员选项时，同时取消成员选项
		radioMember.setChecked(false);
		// setChecked(false) on the line above fires the member callback, which sets MANAGER, when
		// member was checked; this assignment comes after it, so the final value is CREATOR.
		createRule = CreateRule.CREATOR;
	    }
	    break;
	case R.id.radioMember:
	    if (isChecked) {
		// Checking admin here fires the admin branch, which sees member already checked and leaves
		// createRule alone; MEMBER is then set.
		radioAdmin.setChecked(true);
		createRule = CreateRule.MEMBER;
	    } else {
		// When this is triggered by unchecking admin, the admin branch then overwrites MANAGER
		// with CREATOR.
		createRule = CreateRule.MANAGER;
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// Tapping the digit row focuses the hidden EditText again and reopens the keyboard, since the
	// cells themselves take no input.
	case R.id.viewNeedPsd:
	    showSystemKeyBoard(editJoinPsd);
	    break;

	default:
	    break;
	}
    }

    /** 按下返回键或物理键盘时分别作不同的处理 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed and sent to goBack, so the activity never closes by back without setting a
	// result, and stays open while the password is incomplete.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    goBack();
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    /**
     * 显示系统键盘
     * 
     * @param v
     *            获取焦点的View
     */
    private void showSystemKeyBoard(View v) {
	// The view must gain focus before showSoftInput, or the keyboard has no target.
	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	v.requestFocus();
	imm.showSoftInput(v, 0);
    }

    private void hideSystemKeyBoard(View v) {
	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	// Hiding works through the view's window token, so focus does not need to move.
	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** 返回上个界面 */
    private void goBack() {
	// With the PASSWORD rule the trimmed text must be exactly four characters; for example "12 "
	// trims to "12", length 2, so a toast is shown and the screen stays open.
	if ((joinRule == JoinRule.PASSWORD)
	    && (TextUtils.isEmpty(editJoinPsd.getText().toString().trim()) || (editJoinPsd.getText().toString()
		.trim().length() != 4))) {
	    ToastMsg.show(context, "请输入完整的4位密码");
	} else {
            // Read from the EditText whatever the rule, so text typed under an earlier password
            // choice is returned with other rules too.
            joinPassword = editJoinPsd.getText().toString().trim();
	    Intent intent = new Intent();
	    intent.putExtra(KEY_JOIN_RULE, joinRule.toString());
	    intent.putExtra(KEY_JOIN_PASSWORD, joinPassword);
	    // Small circles return no create-rule extra, matching getIntentData, which does not read
	    // it for them.
	    if (!isSmall)
		intent.putExtra(KEY_CREATE_RULE, createRule.toString());
	    setResult(RESULT_OK, intent);
	    finish();
	}
    }

    /** 获取Intent传来的数据 */
    private void getIntentData() {
	// The caller must pass a join-rule name that JoinRule.valueOf accepts; a missing extra gives
	// null, and valueOf rejects null with an exception.
	joinRule = JoinRule.valueOf(getIntent().getStringExtra(KEY_JOIN_RULE));
	// May be null when the extra is absent; initPassword treats null like any value that is not
	// four characters.
	joinPassword = getIntent().getStringExtra(KEY_JOIN_PASSWORD);
	isSmall = getIntent().getBooleanExtra(KEY_IS_SMALL, false);
	if (!isSmall)
	    createRule = CreateRule.valueOf(getIntent().getStringExtra(KEY_CREATE_RULE));
    }

    /** 初始化界面控件及添加事件监听器 */
    private void initView() {
	TopBar titleView = (TopBar) findViewById(R.id.topBar);
	titleView.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		goBack();
	    }
	});
	radioAllowAll = (RadioButton) findViewById(R.id.radioAllowAll);
	radioNeedVerify = (RadioButton) findViewById(R.id.radioNeedVerify);
	radioNeedPsd = (RadioButton) findViewById(R.id.radioNeedPsd);
	radioAllowAll.setOnCheckedChangeListener(this);
	radioNeedVerify.setOnCheckedChangeListener(this);
	radioNeedPsd.setOnCheckedChangeListener(this);

	viewNeedPsd = findViewById(R.id.viewNeedPsd);
	viewNeedPsd.setOnClickListener(this);
	findViewById(R.id.viewCreateRule).setVisibility(isSmall ? View.GONE : View.VISIBLE);

	textJoinPsd1 = (TextView) findViewById(R.id.textJoinPsd1);
	textJoinPsd2 = (TextView) findViewById(R.id.textJoinPsd2);
	textJoinPsd3 = (TextView) findViewById(R.id.textJoinPsd3);
	textJoinPsd4 = (TextView) findViewById(R.id.textJoinPsd4);
	editJoinPsd = (EditText) findViewById(R.id.editJoinPsd);
	// 添加文本改变事件，监听四位密码项
	editJoinPsd.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {

	    }

	    // All four cells are cleared first, so a deletion leaves no stale digits; text longer than
	    // four characters hits the default case and leaves every cell blank.
	    @Override
	    public void afterTextChanged(Editable s) {
		// 设置密码输入框的显示内容
		textJoinPsd1.setText("");
		textJoinPsd2.setText("");
		textJoinPsd3.setText("");
		textJoinPsd4.setText("");
		String text = editJoinPsd.getText().toString().trim();
		if (!TextUtils.isEmpty(text) && (text.length() > 0)) {
		    switch (text.length()) {
		    case 1:
			textJoinPsd1.setText(text.substring(0, 1));
			break;
		    case 2:
			textJoinPsd1.setText(text.substring(0, 1));
			textJoinPsd2.setText(text.substring(1, 2));
			break;
		    case 3:
			textJoinPsd1.setText(text.substring(0, 1));
			textJoinPsd2.setText(text.substring(1, 2));
			textJoinPsd3.setText(text.substring(2, 3));
			break;
		    case 4:
			textJoinPsd1.setText(text.substring(0, 1));
			textJoinPsd2.setText(text.substring(1, 2));
			textJoinPsd3.setText(text.substring(2, 3));
			textJoinPsd4.setText(text.substring(3, 4));
			break;
		    default:
			break;
		    }
		    // Only when the text is not empty; emptying the field clears the cells but leaves the
		    // icon and cursor as they were.
		    if (text.length() == 4) {
			// 4个位数都输入了隐藏键盘
			hideSystemKeyBoard(editJoinPsd);
			imgNeedPsd.setImageResource(R.drawable.ic_permission_need_psd_right);
		    } else {
			imgNeedPsd.setImageResource(R.drawable.ic_permission_need_psd_wait);
		    }
		    // 光标放在已输入密码的后面
		    editJoinPsd.setSelection(text.length());
		}
	    }
	});
	// Looked up after the watcher is attached; this works because the watcher first runs when
	// initData sets the text, after initView has finished.
	imgNeedPsd = (ImageView) findViewById(R.id.imgNeedPsd);

	radioAdmin = (CheckBox) findViewById(R.id.radioAdmin);
	radioMember = (CheckBox) findViewById(R.id.radioMember);
	radioAdmin.setOnCheckedChangeListener(this);
	radioMember.setOnCheckedChangeListener(this);
    }

    /** 初始化界面内容 */
    private void initData() {
	// 默认密码输入框是不显示
	viewNeedPsd.setVisibility(View.GONE);
	// Each setChecked here fires onCheckedChanged, which sets joinRule to the same value; the
	// PASSWORD case also opens the keyboard there.
	switch (joinRule) {
	case UNRESERVED:
	    radioAllowAll.setChecked(true);
	    break;
	case CONFIRM:
	    radioNeedVerify.setChecked(true);
	    break;
	case PASSWORD:
	    radioNeedPsd.setChecked(true);
	    viewNeedPsd.setVisibility(View.VISIBLE);
	    initPassword();
	    break;
	default:
	    break;
	}

	if (!isSmall) {
	    // setChecked(false) on a box that is already unchecked fires no callback, so the CREATOR
	    // case only resets the boxes.
	    switch (createRule) {
	    case CREATOR:
		radioAdmin.setChecked(false);
		radioMember.setChecked(false);
		break;
	    case MANAGER:
		radioAdmin.setChecked(true);
		radioMember.setChecked(false);
		break;
	    case MEMBER:
		radioAdmin.setChecked(true);
		radioMember.setChecked(true);
		break;
	    default:
		break;
	    }
	}
    }

    /**
     * Anything but exactly four characters, null included, is replaced by "" and shown with the
     * waiting icon; for example "123" is discarded.
     */
    private void initPassword() {
	textJoinPsd1.setText("");
	textJoinPsd2.setText("");
	textJoinPsd3.setText("");
	textJoinPsd4.setText("");
	if (TextUtils.isEmpty(joinPassword) || (joinPassword.length() != 4)) {
	    joinPassword = "";
	    imgNeedPsd.setImageResource(R.drawable.ic_permission_need_psd_wait);
	} else {
            textJoinPsd1.setText(joinPassword.substring(0, 1));
            textJoinPsd2.setText(joinPassword.substring(1, 2));
            textJoinPsd3.setText(joinPassword.substring(2, 3));
            textJoinPsd4.setText(joinPassword.substring(3, 4));
	    // setText fires the watcher, which fills the same cells again, hides the keyboard and sets
	    // the same icon.
	    editJoinPsd.setText(joinPassword);
	    imgNeedPsd.setImageResource(R.drawable.ic_permission_need_psd_right);
	}
    }
}
