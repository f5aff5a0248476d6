/*
 * Sending feedback from the Mine tab. Blank text is refused, and a real message is accepted,
 * listed, and cleared from the editor. A newly opened feedback screen lists it again.
 */
package com.norrotra.jihequan.ui.settings;

import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FeedBackActivityTest extends AppTestBase {

    private MainActivity main;

    /**
     * main must already show the Mine tab, or the feedback row is not there.
     */
    private FeedBackActivity openFeedback() throws Exception {
        click(main, R.id.viewFeedBack);
        return next(main, FeedBackActivity.class);
    }

    private static ListView list(FeedBackActivity feedback) {
        return (ListView) feedback.findViewById(R.id.listview);
    }

    @Test
    public void sentFeedbackIsListedThenAndLater() throws Exception {
        main = logIn("13800000041", "小反", "secret41");
        click(main, R.id.radioMine);
        waitFor(() -> main.findViewById(R.id.viewFeedBack) != null);
        FeedBackActivity feedback = openFeedback();
        // Text made only of spaces counts as no content.
        type(feedback, R.id.feedback_editor, "  ");
        click(feedback, R.id.send_btn);
        waitForToast("请先输入内容");
        type(feedback, R.id.feedback_editor, "希望能发视频");
        click(feedback, R.id.send_btn);
        waitForToast("反馈成功！");
        waitFor(() -> list(feedback).getAdapter().getCount() == 1);
        // A successful send empties the editor.
        assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_editor)).getText().toString());
        FeedBackActivity later = openFeedback();
        waitFor(() -> list(later).getAdapter().getCount() == 1);
        // The child count follows layout and can lag the adapter's count, so both waits come
        // before reading row 0.
        waitFor(() -> list(later).getChildCount() == 1);
        assertEquals("希望能发视频", ((TextView) list(later).getChildAt(0)
                .findViewById(R.id.feedback_content)).getText().toString());
    }
}
