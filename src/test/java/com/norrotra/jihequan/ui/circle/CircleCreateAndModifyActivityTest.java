/*
 * Robolectric tests that drive the circle create and modify screen against the test server. A
 * signed-in user reaches the screen from the main grid's add tile, fills the fields, picks an icon
 * through CircleTestBase's gallery-and-crop helpers and submits with the right title text. next()
 * returns the activity the previous screen started, so each step has to follow the one that
 * launched it. Outcomes are checked on the grid and also by reading the circle back through
 * CircleApi.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleCreateAndModifyActivityTest extends CircleTestBase {

    /**
     * The grid holds the friends tile at position 0 and the add tile at position 1, so a count of
     * 2 means the user has joined no circle yet. The dialog fragment is looked up only after a
     * wait, because it need not be attached at once after the click. Its create view is what
     * starts the create screen.
     */
    private CircleCreateAndModifyActivity openCreateFromGrid(final MainActivity main) throws Exception {
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment") != null);
        main.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment").getView()
                .findViewById(R.id.viewCreateCircle).performClick();
        return next(main, CircleCreateAndModifyActivity.class);
    }

    @Test
    public void createsAPasswordCircleThatAppearsOnTheGrid() throws Exception {
        final MainActivity main = logIn("13800000301", "圈主", "secret1");
        CircleCreateAndModifyActivity create = openCreateFromGrid(main);
        type(create, R.id.editCircleName, "跑步团");
        type(create, R.id.editCircleSummary, "每天五公里");
        type(create, R.id.editCircleDescription, "周末一起跑");
        pickIcon(create, false); // the crop screen is left: still no icon
        // With the cropped icon still missing, submitting is refused with a toast and the screen
        // stays open.
        click(create, R.id.textRight);
        waitForToast("请添加一个圈子图标");
        pickIcon(create);
        pickIcon(create, false); // so is a second picture's: the first icon stays

        click(create, R.id.viewGroupPermissions);
        CirclePermissionsActivity permissions = next(create, CirclePermissionsActivity.class);
        // Choosing the password rule brings up the soft keyboard so that the code can be typed at
        // once.
        click(permissions, R.id.radioNeedPsd);
        assertTrue(shadowOf((InputMethodManager) permissions.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
        type(permissions, R.id.editJoinPsd, "2468");
        // Each typed digit lands in its own box, so for "2468" the fourth box shows "8".
        assertEquals("8", ((TextView) permissions.findViewById(R.id.textJoinPsd4)).getText().toString());
        click(permissions, R.id.imgBtnLeft);
        assertTrue(permissions.isFinishing());
        // Hands the permissions screen's result intent back to the create screen, as a return from
        // that screen would.
        shadowOf(create).receiveResult(permissions.getIntent(), Activity.RESULT_OK,
                shadowOf(permissions).getResultIntent());

        click(create, R.id.textRight);
        waitForToast("创建成功！");
        assertTrue(create.isFinishing());
        // Three items means the friends tile, the new circle at position 1 and the add tile.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null
                && "跑步团".contentEquals(tile(main, 1).name.getText()));
        CircleItemEntity circle = CircleApi.getInstance(main).getMyCircle().get(1); // after the friends circle
        assertEquals("PASSWORD", circle.getJoinRule());
        assertEquals("2468", circle.getJoinPassword());
        // The local icon file was uploaded, so the stored icon is a server URL rather than a local
        // path.
        assertTrue(circle.getIcon().startsWith("http"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        CircleCreateAndModifyActivity create = openCreateFromGrid(logIn("13800000302", "圈主", "secret2"));
        // A name made only of spaces counts as empty.
        type(create, R.id.editCircleName, "  ");
        type(create, R.id.editCircleSummary, "没有名字");
        // a touch on Back reaches Back, not the right text lying beside it: it asks to give up
        ImageButton back = (ImageButton) create.findViewById(R.id.imgBtnLeft);
        assertTrue(back.getDrawable() instanceof BitmapDrawable); // a picture with its word, 返回
        // The touch goes through the decor view at a quarter of Back's width and half its height,
        // so that hit testing, and not a direct click, decides which view gets it.
        int[] at = new int[2];
        back.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            create.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + back.getWidth() / 4f, at[1] + back.getHeight() / 2f, 0));
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("是否放弃创建大圈？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Dismissing the dialog keeps the screen open, so the empty-name check can be reached
        // next.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(create, R.id.textRight);
        waitForToast("请输入圈子名称");
        assertFalse(create.isFinishing());
    }

    @Test
    public void creatorModifiesTheSummaryFromTheIntroduction() throws Exception {
        MainActivity main = logIn("13800000303", "圈主", "secret3");
        // A parent id of 0 makes a top-level circle with no join rule to satisfy.
        final long id = createCircle(main, 0, "棋社", JoinRule.UNRESERVED, null);
        CircleApi.getInstance(main).getMyCircle();
        // The introduction screen is built directly, with the new circle's id passed as the
        // circleId extra.
        final CircleIntroductionActivity intro = Robolectric.buildActivity(CircleIntroductionActivity.class,
                new Intent().putExtra("circleId", id)).setup().get();
        waitFor(() -> "棋社".contentEquals(((TextView) intro.findViewById(R.id.textGroupName)).getText()));
        // The creator's right title button opens the same screen in modify mode, filled from the
        // circle.
        click(intro, R.id.imgBtnRight);
        CircleCreateAndModifyActivity modify = next(intro, CircleCreateAndModifyActivity.class);
        assertEquals("棋社", ((EditText) modify.findViewById(R.id.editCircleName)).getText().toString());
        // In modify mode the name is shown but cannot be edited.
        assertFalse(modify.findViewById(R.id.editCircleName).isEnabled());
        type(modify, R.id.editCircleSummary, "每周六下棋");
        click(modify, R.id.textRight);
        waitForToast("修改成功！");
        // The summary is read back from the server, so this checks that the change was sent and
        // not only shown.
        assertEquals("每周六下棋", CircleApi.getInstance(main).getCircleDetailByCircleId(id).getSummary());
    }
}
