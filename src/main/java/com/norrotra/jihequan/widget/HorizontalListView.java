/*
 * Every adapter item becomes one child, laid out end to end from the left padding, and the row is
 * moved with the view's own scrollX instead of recycling children. setAdapter and the data
 * observer rebuild all children through fillChildren, which then requests measuring and layout. A
 * GestureDetector fed from dispatchTouchEvent turns touches into drags, flings and taps; flings
 * run on the OverScroller, advanced frame by frame in computeScroll. Drag, fling, selection and
 * layout positions all pass through clampScrollX, whose limit comes from the laid-out right edge
 * of the last child.
 */
package com.norrotra.jihequan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A short list whose rows are laid out left to right, one child per adapter item, and scrolled
 * sideways by dragging or flinging. It follows the adapter's data changes. A tap on a row goes to
 * the OnItemClickListener when there is one, otherwise to the OnClickListener, which
 * AdapterView itself does not support.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private OnClickListener onClickListener;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch holds the row still; returning true lets
				// the detector go on to report scroll, fling and tap for this gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getMaxScrollX() > 0) {
					// Keeps a list parent from taking a sideways drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, so adding it moves content
				// with the finger: scrollX 100 and a 30 px leftward drag give 130, then clamped to
				// the maximum.
				scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocityX but must
				// raise scrollX; postInvalidate starts the computeScroll loop.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its later changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// The old position belongs to the old content.
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// AdapterView throws here; the listener is kept and called on taps instead.
		this.onClickListener = l;
	}

	@Override
	public View getSelectedView() {
		// Rows are never selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Position works as a child index because fillChildren adds one child per item in adapter
		// order; before layout every getLeft is 0.
		if (position >= 0 && position < getChildCount()) {
			// Subtracting the left padding puts the child's left edge at the padding edge: child
			// left 250, padding 10 gives scrollX 240.
			scrollTo(clampScrollX(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	/**
	 * Builds one child per adapter item again.
	 */
	private void fillChildren() {
		// The in-layout variants skip a layout request per child; the single requestLayout below
		// covers them all.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// onMeasure reads params.width and params.height, so every child needs params.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childrenWidth = 0;
		int maxChildHeight = 0;
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed pixel width is kept exactly; wrap or match widths get an unbounded spec so
			// each child takes its natural width regardless of this view's width.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			childrenWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Children 3 × 100 plus padding 10 + 10 want 320; under an AT_MOST 300 spec the view is
		// 300 wide and can scroll 20 px.
		int width = resolveSize(childrenWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// Fewer or narrower rows may leave the old scroll position past the end.
		scrollTo(clampScrollX(getScrollX()), 0);
	}

	private int getMaxScrollX() {
		// Maximum scroll is how far the last child's right edge plus right padding passes the
		// width: right 310, padding 10, width 300 gives 20; no children or narrower content gives
		// 0.
		int childrenRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		return Math.max(0, childrenRight + getPaddingRight() - getWidth());
	}

	private int clampScrollX(int x) {
		return Math.max(0, Math.min(getMaxScrollX(), x));
	}

	@Override
	public void computeScroll() {
		// True while the fling runs; each frame is clamped and schedules the next.
		if (scroller.computeScrollOffset()) {
			scrollTo(clampScrollX(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, also those a clickable row consumes.
		boolean handled = gestureDetector.onTouchEvent(ev);
		// super still runs so rows receive the events too.
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming the touch keeps later events of a gesture that began on empty space coming to
		// this view.
		return true;
	}

	private void onTap(MotionEvent e) {
		// Touch x is in view coordinates and children in content coordinates: a tap at 50 with
		// scrollX 120 hits content x 170; y needs no shift since scrollY stays 0.
		int x = (int) e.getX() + getScrollX();
		int y = (int) e.getY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// A hit row with an item listener ends here; a hit without one, or a miss, falls
				// through to the click listener.
				if (getOnItemClickListener() != null) {
					performItemClick(child, i, adapter.getItemId(i));
					return;
				}
				break;
			}
		}
		if (onClickListener != null) {
			onClickListener.onClick(this);
		}
	}
}
