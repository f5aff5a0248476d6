package com.norrotra.jihequan.widget.swipelistview;

/**
 * Implementations fill the given SwipeMenu with the items of the left-swipe menu.
 */
public interface SwipeMenuCreator {

	/**
	 * 创建左滑菜单
	 * @param menu
	 */
	public void create(SwipeMenu menu);
}
