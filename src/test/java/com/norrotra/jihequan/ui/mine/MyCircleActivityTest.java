/*
 * Follows a member through the My Circles list. An owner creates a circle through the API, and a
 * second user joins it and drops its home shortcut before opening the list from the Mine tab. The
 * test re-adds the shortcut from the row's label, opens the circle by tapping the row, then swipes
 * the row left and taps the revealed menu item to quit. The swipe is built from synthesized
 * MotionEvents so the list's own gesture handling runs.
 */
package com.norrotra.jihequan.ui.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.circle.GreatActivity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.widget.swipelistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyCircleActivityTest extends AppTestBase {

    /**
     * Reads the shortcut label of the first visible row, which is the only row in this test.
     */
    private static TextView shortcut(SwipeMenuListView list) {
        return (TextView) list.getChildAt(0).findViewById(R.id.txtShortcut);
    }

    @Test
    public void rowsOpenGoHomeAndQuitBySwipe() throws Exception {
        MainActivity main = logIn("13800000051", "圈主", "secret51");
        // The cover only needs to exist as a file, so three bytes are enough.
        File cover = Files.write(Files.createTempFile("cover", ".jpg"), new byte[] {1, 2, 3}).toFile();
        // The new circle's id is read from data.circle.circleId in the create call's JSON answer.
        long circleId = new JSONObject(CircleApi.getInstance(main).createCircle(0, "读书会", cover.getPath(), "每周一书",
                "", CircleItemEntity.JoinRule.UNRESERVED, "", "CREATOR")).getJSONObject("data")
                .getJSONObject("circle").getLong("circleId");
        MainActivity member = logIn("13800000052", "书友", "secret52");
        CircleApi.getInstance(member).joinCircle(circleId, "", "");
        // Dropping the shortcut first means the row starts without it, so the tap below has
        // something to add.
        CircleApi.getInstance(member).deleteCircleShortcut(circleId);
        click(member, R.id.radioMine);
        waitFor(() -> member.findViewById(R.id.viewMineCircle) != null);
        click(member, R.id.viewMineCircle);
        MyCircleActivity mine = next(member, MyCircleActivity.class);
        SwipeMenuListView list = (SwipeMenuListView) mine.findViewById(R.id.swipeCircleList);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("读书会", ((TextView) list.getChildAt(0).findViewById(R.id.textCircleName)).getText().toString());

        shortcut(list).performClick();
        waitFor(() -> "已添加到首页".equals(shortcut(list).getText().toString()));

        // Position 0 and id 0 stand for the single row; the click must start GreatActivity with
        // that circle's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(GreatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(circleId, open.getLongExtra("circleId", 0));

        View row = list.getChildAt(0);
        // The touch starts at the row's vertical middle, 10 px from the list's right edge.
        int y = row.getTop() + row.getHeight() / 2;
        int x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Down, moves of 100 and 400 px to the left, then up at the last point. Every event shares
        // downTime and eventTime t.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 100},
                {MotionEvent.ACTION_MOVE, x - 400}, {MotionEvent.ACTION_UP, x - 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
        }
        waitFor(() -> true);
        // The row's second child holds the swipe menu, and its first child is the quit item.
        View exit = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        // The menu counts as fully open when its left edge sits one item width in from the list's
        // right edge.
        assertEquals(list.getWidth() - exit.getWidth(), ((View) exit.getParent()).getLeft());
        exit.performClick();
        waitFor(() -> list.getChildCount() == 0);
    }
}
