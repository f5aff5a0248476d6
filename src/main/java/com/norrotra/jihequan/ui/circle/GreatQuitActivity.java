/*
 * Screen for leaving a circle: it reads the circle id and name from the launching intent, titles
 * the page with the name, records which of three radio buttons is checked, and when the top bar's
 * right text is tapped shows a toast of the typed reason and the chosen option. onCreate binds
 * views before reading the intent and calls initData last, because initData writes into
 * textQuitTitle using circleName.
 */
package com.norrotra.jihequan.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

public class GreatQuitActivity extends BaseActivity implements View.OnClickListener,
        RadioButton.OnCheckedChangeListener {

    /**
     * Intent extra key for the circle name shown in the title.
     */
    private static final String KEY_CIRCLE_NAME = "circleName";
    private TopBar topBar;
    private TextView textQuitTitle;
    private RadioButton radioQuitGoon;
    private RadioButton radioQuitNone;
    private RadioButton radioQuitOther;
    private EditText editOtherReason;

    private long circleId;
    private String circleName;

    /**
     * Starts as OTHER, so with no radio change the toast reports OTHER.
     */
    private QuitReason quitReason = QuitReason.OTHER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_quit);

        initView();
        getIntentArgs();
        initData();
    }

    private void initView() {
        topBar = (TopBar)findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);

        textQuitTitle = (TextView)findViewById(R.id.textQuitTitle);
        radioQuitGoon = (RadioButton)findViewById(R.id.radioQuitGoon);
        radioQuitNone = (RadioButton)findViewById(R.id.radioQuitNone);
        radioQuitOther = (RadioButton)findViewById(R.id.radioQuitOther);
        // All three buttons share onCheckedChanged, which switches on the button id.
        radioQuitGoon.setOnCheckedChangeListener(this);
        radioQuitNone.setOnCheckedChangeListener(this);
        radioQuitOther.setOnCheckedChangeListener(this);

        editOtherReason = (EditText)findViewById(R.id.editOtherReason);
    }

    private void initData() {
        textQuitTitle.setText("申请退出 “" + circleName + "” 圈");
    }

    private void getIntentArgs() {
        circleId = getIntent().getLongExtra(CircleTools.KEY_CIRCLE_ID, 0);
        // A missing id reads as the default 0.
        if (circleId == 0) {
            // 未传递circleId, 结束页面
            finish();
        }
        circleName = getIntent().getStringExtra(KEY_CIRCLE_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.textRight:
                toQuitCircle();
                break;
        }
    }

    private void toQuitCircle() {
        String reason = editOtherReason.getText().toString().trim();
        // Does nothing for blank text, whatever option is chosen; otherwise shows the trimmed text
        // followed by the enum constant's name, e.g. "moved GOON".
        if (reason != null && !reason.isEmpty()) {
            ToastMsg.show(context, reason + " " + quitReason);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radioQuitGoon:
                // Only the check event updates the field; the matching uncheck of the previous
                // button is ignored, so the last checked button wins.
                if (isChecked) {
                    quitReason = QuitReason.GOON;
                }
                break;
            case R.id.radioQuitNone:
                if (isChecked) {
                    quitReason = QuitReason.NONE;
                }
                break;
            case R.id.radioQuitOther:
                if (isChecked) {
                    quitReason = QuitReason.OTHER;
                }
                break;
        }
    }

    private enum QuitReason {
        GOON,
        NONE,
        OTHER
    }
}
