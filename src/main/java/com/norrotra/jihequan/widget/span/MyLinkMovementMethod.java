package com.norrotra.jihequan.widget.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Sends taps to the ClickableSpan under the finger. Unlike LinkMovementMethod, a tap beside the
 * end of a line does not reach the line's last span, the text never scrolls, and the link
 * highlight is cleared once the finger lifts.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

	private static MyLinkMovementMethod instance;

	public static MyLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new MyLinkMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			if (action == MotionEvent.ACTION_CANCEL) {
				Selection.removeSelection(buffer);
			}
			return false;
		}

		ClickableSpan span = findSpan(widget, buffer, event);
		if (span == null) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
		} else {
			Selection.removeSelection(buffer);
			span.onClick(widget);
		}
		return true;
	}

	private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
		return spans.length == 0 ? null : spans[0];
	}
}
