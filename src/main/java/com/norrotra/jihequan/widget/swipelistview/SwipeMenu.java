package com.norrotra.jihequan.widget.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when one row of a SwipeMenuListView is swiped to the left, in order from
 * left to right. A SwipeMenuCreator fills one menu per row.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
