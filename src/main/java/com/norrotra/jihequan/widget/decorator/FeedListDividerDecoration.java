package com.norrotra.jihequan.widget.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the rows of a vertical RecyclerView, indented from the left by
 * paddingLeft. Optionally a divider also goes above the first row and below the last one.
 */
public class FeedListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int paddingLeft;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    /**
     * @param dividerRes       drawable of the divider; its intrinsic height is the divider height
     * @param paddingLeftRes   dimension resource for the divider's left indent
     * @param showFirstDivider also draw a divider above the first row
     * @param showLastDivider  also draw a divider below the last row
     */
    public FeedListDividerDecoration(Context context, int dividerRes, int paddingLeftRes,
                                     boolean showFirstDivider, boolean showLastDivider) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.paddingLeft = context.getResources().getDimensionPixelSize(paddingLeftRes);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    private int dividerHeight() {
        // A drawable without a size (e.g. a plain colour) still gets one pixel.
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && showFirstDivider) {
            outRect.top = dividerHeight();
        }
        if (!isLast(parent, position) || showLastDivider) {
            outRect.bottom = dividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int translation = Math.round(child.getTranslationY());
            if (position == 0 && showFirstDivider) {
                int bottom = child.getTop() - params.topMargin + translation;
                divider.setBounds(left, bottom - dividerHeight(), right, bottom);
                divider.draw(c);
            }
            if (!isLast(parent, position) || showLastDivider) {
                int top = child.getBottom() + params.bottomMargin + translation;
                divider.setBounds(left, top, right, top + dividerHeight());
                divider.draw(c);
            }
        }
    }

    private boolean isLast(RecyclerView parent, int position) {
        return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
    }
}
