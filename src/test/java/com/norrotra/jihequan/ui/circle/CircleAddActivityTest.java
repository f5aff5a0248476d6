/*
 * Tests the screen that finds and joins circles, and the join flow of a circle's introduction,
 * driving both through the UI against the stub server. Each test creates circles as one user and
 * joins as another. Open circles must join on one tap, confirm circles must send a request with a
 * message, and password circles must have the code checked by the server. Dialogs are also
 * recreated, as on rotation, to check that a tap still closes them. Helpers find a row's join
 * button by title, wait for its label, and find a dialog's view by tag once it is shown.
 */
package com.norrotra.jihequan.ui.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleAddActivityTest extends CircleTestBase {

    /** The join button of the row named name, as the list draws it now. */
    private TextView joinButton(CircleAddActivity add, String name) {
        // Each row is built afresh through the adapter, so the current data is read even before
        // the list lays out its children.
        ListView list = (ListView) add.findViewById(R.id.listCircles);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.textCircleTitle)).getText().toString())) {
                return (TextView) row.findViewById(R.id.btnJoinCircle);
            }
        }
        // No row with that title: a waiting caller then fails with an exception on getText instead
        // of waiting on.
        return null;
    }

    private void waitForButton(final CircleAddActivity add, final String name, final String text) throws Exception {
        // contentEquals compares with the label as a CharSequence, which need not be a String.
        waitFor(() -> text.contentEquals(joinButton(add, name).getText()));
    }

    /** The view of the dialog shown under tag, once it is shown. */
    private View dialog(final FragmentActivity activity, final String tag) throws Exception {
        // Checks the view too, so a fragment that is added but has no view yet is not returned.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private CircleAddActivity openAddFromGrid(final MainActivity main) throws Exception {
        // The second tile is bound before it is tapped; its tap opens a dialog whose add entry
        // leads to the add screen.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        dialog(main, "DialogSelectFragment").findViewById(R.id.viewAddCircle).performClick();
        final CircleAddActivity add = next(main, CircleAddActivity.class);
        // Three rows: every caller creates three top-level circles before opening this screen.
        waitFor(() -> ((ListView) add.findViewById(R.id.listCircles)).getAdapter().getCount() == 3);
        return add;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the button's label
    public void listsSearchesAndJoinsOpenAndConfirmCircles() throws Exception {
        MainActivity creator = logIn("13800000201", "圈主", "secret1");
        createCircle(creator, 0, "开放圈", JoinRule.UNRESERVED, null);
        createCircle(creator, 0, "审核圈", JoinRule.CONFIRM, null);
        createCircle(creator, 0, "密码圈", JoinRule.PASSWORD, "1234");
        final CircleAddActivity add = openAddFromGrid(logIn("13800000202", "新人", "secret2"));
        // The title bar of the add screen names it.
        assertEquals("添加大圈", ((TextView) add.findViewById(R.id.textCenter)).getText().toString());

        // Typing part of one name filters the list down to that circle's single row.
        type(add, R.id.editSearch, "审核");
        waitFor(() -> ((ListView) add.findViewById(R.id.listCircles)).getAdapter().getCount() == 1);
        // Clearing the search brings back the rows the next steps look up by title.
        type(add, R.id.editSearch, "");

        // Open circle: one tap joins, and the row's label turns to 已加入.
        joinButton(add, "开放圈").performClick();
        waitForToast("添加成功！");
        waitForButton(add, "开放圈", "已加入");

        // Confirm circle: the tap opens a dialog for a message, and sending it turns the label to
        // 等待审核.
        joinButton(add, "审核圈").performClick();
        ((EditText) dialog(add, "DialogConfirmFragment").findViewById(R.id.editInput)).setText("我是新人");
        dialog(add, "DialogConfirmFragment").findViewById(R.id.btnInputPositive).performClick();
        waitForToast("已发送申请！");
        waitForButton(add, "审核圈", "等待审核");
        // the whole label shows: the button's height, less its padding, holds a line
        TextView button = joinButton(add, "审核圈");
        assertTrue(button.getLayoutParams().height - button.getTotalPaddingTop() - button.getTotalPaddingBottom()
                >= button.getLineHeight());
    }

    @Test
    public void searchWithoutHitsEmptiesTheList() throws Exception {
        MainActivity main = logIn("13800000207", "圈主", "secret7");
        long id = createCircle(main, 0, "跑步团", JoinRule.UNRESERVED, null);
        // The add screen is built directly here, not reached from the grid; one circle exists, so
        // its list settles at one row.
        final CircleAddActivity add = Robolectric.buildActivity(CircleAddActivity.class).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.listCircles);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the summary changes after the list was loaded: the row still matches, the server's search not
        CircleApi.getInstance(main).modifyCircle(id, "", "每天五公里", "", JoinRule.UNRESERVED, "", "CREATOR");
        type(add, R.id.editSearch, "简介");
        ((EditText) add.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No rows: the list follows the server's answer, not the loaded row.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void passwordCircleShowsTheServersRefusalThenJoins() throws Exception {
        MainActivity creator = logIn("13800000203", "圈主", "secret3");
        createCircle(creator, 0, "开放圈", JoinRule.UNRESERVED, null);
        createCircle(creator, 0, "审核圈", JoinRule.CONFIRM, null);
        createCircle(creator, 0, "密码圈", JoinRule.PASSWORD, "1234");
        CircleAddActivity add = openAddFromGrid(logIn("13800000204", "新人", "secret4"));

        // Password circle: the tap opens the code dialog.
        joinButton(add, "密码圈").performClick();
        final View password = dialog(add, "DialogPasswordFragment");
        ((EditText) password.findViewById(R.id.editCirclePsd)).setText("0000");
        // Each digit box shows one typed character; the fourth shows the last 0 of 0000.
        assertEquals("0", ((TextView) password.findViewById(R.id.textCirclePsd4)).getText().toString());
        password.findViewById(R.id.btnPsdPositive).performClick();
        // After a refusal the dialog stays open with its title changed, so the same view takes the
        // right code next.
        waitFor(() -> "密码错误".contentEquals(((TextView) password.findViewById(R.id.textPsdTitle)).getText()));

        ((EditText) password.findViewById(R.id.editCirclePsd)).setText("1234");
        password.findViewById(R.id.btnPsdPositive).performClick();
        waitForToast("添加成功！");
        // The right code joins, and the row's label turns to 已加入 as for an open circle.
        waitForButton(add, "密码圈", "已加入");
    }

    /** Taps the button of the dialog shown under tag and waits for the dialog to close. */
    private void tapAndWaitForClose(final FragmentActivity activity, final String tag, int button) throws Exception {
        dialog(activity, tag).findViewById(button).performClick();
        // The dialog counts as closed once its tag no longer finds a fragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void dialogsShownAgainAfterARotationCloseOnATap() throws Exception {
        // Phone numbers may repeat across tests, since each test starts its own server. The
        // circles give one dialog each: the confirm circle the message dialog, the password circle
        // the code dialog, and the sub-circle the prompt to join its parent.
        MainActivity creator = logIn("13800000207", "圈主", "secret7");
        long club = createCircle(creator, 0, "审核圈", JoinRule.CONFIRM, null);
        long group = createCircle(creator, club, "小说组", JoinRule.UNRESERVED, null);
        createCircle(creator, 0, "密码圈", JoinRule.PASSWORD, "1234");
        createCircle(creator, 0, "开放圈", JoinRule.UNRESERVED, null);
        final MainActivity main = logIn("13800000208", "新人", "secret8");
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        dialog(main, "DialogSelectFragment");
        // The recreated activity must show the dialog again under the same tag, and its button
        // must still close it.
        MainActivity rotated = recreate(main);
        tapAndWaitForClose(rotated, "DialogSelectFragment", R.id.viewAddCircle);

        // The add screen is opened from the recreated main screen, so that screen's taps must work
        // after recreation.
        CircleAddActivity add = openAddFromGrid(rotated);
        joinButton(add, "审核圈").performClick();
        dialog(add, "DialogConfirmFragment");
        add = recreate(add);
        tapAndWaitForClose(add, "DialogConfirmFragment", R.id.btnInputPositive);
        // add was reassigned, so a final copy is taken for the lambdas below.
        final CircleAddActivity shown = add;
        // The recreated screen's list must be filled before its rows are read.
        waitFor(() -> ((ListView) shown.findViewById(R.id.listCircles)).getAdapter().getCount() == 3);
        joinButton(shown, "密码圈").performClick();
        dialog(shown, "DialogPasswordFragment");
        // The negative button of the code dialog must close it after recreation as well.
        tapAndWaitForClose(recreate(shown), "DialogPasswordFragment", R.id.btnPsdNegative);

        // The sub-circle's introduction asks to join the parent first; that prompt is recreated
        // and closed with its positive button.
        CircleIntroductionActivity intro = Robolectric.buildActivity(CircleIntroductionActivity.class,
                new android.content.Intent().putExtra("circleId", group)).setup().get();
        waitFor(() -> "小说组".contentEquals(((TextView) intro.findViewById(R.id.textGroupName)).getText()));
        click(intro, R.id.btnAddGroup);
        dialog(intro, "confirmJoinParentCircle");
        tapAndWaitForClose(recreate(intro), "confirmJoinParentCircle", R.id.btnMsgPositive);
    }

    @Test
    public void subCircleSendsTheJoinerToItsParentFirst() throws Exception {
        MainActivity creator = logIn("13800000205", "圈主", "secret5");
        long club = createCircle(creator, 0, "读书会", JoinRule.UNRESERVED, null);
        long group = createCircle(creator, club, "小说组", JoinRule.UNRESERVED, null);
        // The screens built after this act as the joiner, the application's current user.
        MainActivity joiner = logIn("13800000206", "新人", "secret6");

        CircleIntroductionActivity intro = Robolectric.buildActivity(CircleIntroductionActivity.class,
                new android.content.Intent().putExtra("circleId", group)).setup().get();
        final CircleIntroductionActivity sub = intro;
        waitFor(() -> "小说组".contentEquals(((TextView) sub.findViewById(R.id.textGroupName)).getText()));
        // The joiner is not in the parent, so the tap shows a prompt; accepting it opens the
        // parent's introduction.
        click(sub, R.id.btnAddGroup);
        dialog(sub, "confirmJoinParentCircle").findViewById(R.id.btnMsgPositive).performClick();
        final CircleIntroductionActivity parent = next(sub, CircleIntroductionActivity.class);
        // The parent's screen is started with the parent's id as circleId.
        assertEquals(club, parent.getIntent().getLongExtra("circleId", 0));
        waitFor(() -> "读书会".contentEquals(((TextView) parent.findViewById(R.id.textGroupName)).getText()));
        click(parent, R.id.btnAddGroup);
        waitForToast("添加成功！");
        // The join button hides once the user is in the circle.
        waitFor(() -> parent.findViewById(R.id.btnAddGroup).getVisibility() == View.GONE);

        // With the parent joined, a fresh introduction of the sub-circle joins on one tap and
        // hides its button.
        final CircleIntroductionActivity again = Robolectric.buildActivity(CircleIntroductionActivity.class,
                new android.content.Intent().putExtra("circleId", group)).setup().get();
        waitFor(() -> "小说组".contentEquals(((TextView) again.findViewById(R.id.textGroupName)).getText()));
        click(again, R.id.btnAddGroup);
        waitFor(() -> again.findViewById(R.id.btnAddGroup).getVisibility() == View.GONE);
    }
}
