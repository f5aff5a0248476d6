/*
 * Hosts the four main tabs as fragments in one container and swaps them when the bottom
 * RadioGroup's selection changes. Each fragment is added once and afterwards only hidden and
 * shown, so it keeps its state between switches. The circle tab also has an edit mode, tracked
 * only by whether the finish button is visible, which that button or Back ends.
 */
package com.norrotra.jihequan.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.CircleFragment;
import com.norrotra.jihequan.ui.friend.ContactFragment;
import com.norrotra.jihequan.ui.message.NewsNoticeFragment;
import com.norrotra.jihequan.ui.mine.MineFragment;

/**
 * 主界面: the circle, contacts, messages and mine tabs, switched by the bar at the bottom.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private CircleFragment circleFragment;
	private Fragment[] fragments;
	private Fragment current;
	private View textFinishEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		circleFragment = new CircleFragment();
		// The order must match the order of the radio buttons among the RadioGroup's children,
		// since onCheckedChanged picks the fragment by child index.
		fragments = new Fragment[]{circleFragment, new ContactFragment(), new NewsNoticeFragment(), new MineFragment()};
		textFinishEdit = findViewById(R.id.textFinishEdit);
		textFinishEdit.setOnClickListener(this);
		RadioGroup radioGroupTab = (RadioGroup) findViewById(R.id.radioGroupTab);
		// The listener is set before the circle tab is checked so that this first selection is
		// handled by onCheckedChanged like a tap.
		radioGroupTab.setOnCheckedChangeListener(this);
		radioGroupTab.check(R.id.radioCircle);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, the third button (messages) gives index 2, which picks NewsNoticeFragment.
		int index = group.indexOfChild(group.findViewById(checkedId));
		Fragment next = fragments[index];
		if (next == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		// Adding only on the first visit keeps a second copy of the fragment out of the container.
		if (next.isAdded()) {
			transaction.show(next);
		} else {
			transaction.add(R.id.fragmentContent, next);
		}
		transaction.commit();
		current = next;
	}

	/** 圈子编辑模式: the circle tab shows its delete marks until the user taps 完成 or Back */
	public void startCircleEdit() {
		textFinishEdit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textFinishEdit) {
			finishCircleEdit();
		}
	}

	private void finishCircleEdit() {
		textFinishEdit.setVisibility(View.GONE);
		circleFragment.finishEdit();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode, and closes the activity only when the user is not editing.
		if (textFinishEdit.getVisibility() == View.VISIBLE) {
			finishCircleEdit();
		} else {
			super.onBackPressed();
		}
	}
}
