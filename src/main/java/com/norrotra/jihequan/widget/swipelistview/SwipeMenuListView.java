package com.norrotra.jihequan.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under a finger to reveal a menu of buttons on their right,
 * built for each row by the SwipeMenuCreator. A row left more than half open opens fully when
 * the finger lifts, otherwise it closes. One row is open at a time: touching anywhere but its
 * menu closes it. A tap on a menu button calls the OnMenuItemClickListener with the row's
 * position; when it returns false the row closes.
 */
public class SwipeMenuListView extends ListView {

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_UNDECIDED = 1;
	private static final int TOUCH_SWIPE = 2;
	private static final int TOUCH_SWALLOW = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;
	private int touchState = TOUCH_NONE;
	private float downX;
	private float downY;
	private int downOffset;
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				touchRow = rowAt(downX, downY);
				touchState = TOUCH_UNDECIDED;
				if (openRow != null && (openRow != touchRow || !openRow.isInMenu(downX - openRow.getLeft()))) {
					// The first touch outside the open menu only closes it.
					openRow.smoothClose();
					openRow = null;
					touchState = TOUCH_SWALLOW;
					return true;
				}
				downOffset = touchRow == null ? 0 : touchRow.offset;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_UNDECIDED && startsSwipe(ev)) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (touchState == TOUCH_SWALLOW) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchState = TOUCH_NONE;
			}
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_UNDECIDED) {
					startsSwipe(ev);
				}
				if (touchState == TOUCH_SWIPE) {
					touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_SWIPE) {
					touchState = TOUCH_NONE;
					if (action == MotionEvent.ACTION_UP && touchRow.offset > touchRow.menuWidth() / 2) {
						touchRow.smoothOpen();
						openRow = touchRow;
					} else {
						touchRow.smoothClose();
					}
					return true;
				}
				touchState = TOUCH_NONE;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Decides from a move whether this touch swipes a row. A sideways move past the touch slop on
	 * a row with a menu starts the swipe and cancels the list's own handling of the touch; a
	 * vertical one leaves the touch to the list.
	 */
	private boolean startsSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy && touchRow != null && touchRow.menuWidth() > 0) {
			touchState = TOUCH_SWIPE;
			getParent().requestDisallowInterceptTouchEvent(true);
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (dy > touchSlop) {
			touchState = TOUCH_NONE;
		}
		return false;
	}

	/**
	 * Wraps each row of the given adapter in a MenuRow; everything else is passed through.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// A recycled row shows another item, so it starts closed.
				row.setOffset(0);
				if (openRow == row) {
					openRow = null;
				}
				row.setContent(adapter.getView(position, row.content, parent));
			} else {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(getContext(), menu);
				row.setContent(adapter.getView(position, null, parent));
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * One list row: the adapter's view, and the menu laid right of it. offset is how far both are
	 * moved left, from 0 (closed) to the menu width (open).
	 */
	private class MenuRow extends ViewGroup {

		private final SwipeMenu menu;
		private final LinearLayout menuView;
		private final OverScroller scroller;
		private View content;
		private int offset;
		private int position;

		MenuRow(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			scroller = new OverScroller(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(context);
				button.setBackgroundDrawable(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		private void onMenuButtonClick(int index) {
			boolean keepOpen = onMenuItemClickListener != null
					&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
			if (!keepOpen) {
				smoothClose();
				if (openRow == this) {
					openRow = null;
				}
			}
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(content, 0);
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean isInMenu(float x) {
			return offset > 0 && x >= getWidth() - offset;
		}

		void setOffset(int offset) {
			scroller.forceFinished(true);
			moveTo(offset);
		}

		private void moveTo(int offset) {
			this.offset = Math.max(0, Math.min(menuWidth(), offset));
			placeChildren();
			invalidate();
		}

		void smoothOpen() {
			scroller.startScroll(offset, 0, menuWidth() - offset, 0);
			postInvalidate();
		}

		void smoothClose() {
			scroller.startScroll(offset, 0, -offset, 0);
			postInvalidate();
		}

		@Override
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrX());
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				LayoutParams params = content.getLayoutParams();
				content.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
						getChildMeasureSpec(heightMeasureSpec, 0, params.height));
				height = content.getMeasuredHeight();
			}
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getWidth();
			if (content != null) {
				content.layout(-offset, 0, -offset + content.getMeasuredWidth(), content.getMeasuredHeight());
			}
			menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(),
					menuView.getMeasuredHeight());
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's position in the adapter
		 * @param menu     the row's menu
		 * @param index    index of the tapped item in the menu
		 * @return true to keep the menu open, false to close it
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
