/*
 * Runs the friend screens against the test server. One user registers, others log in and send
 * requests through FriendApi, and the screens of the user who was asked are then checked. Each
 * test switches the logged-in user with logIn or logInAs, and the test relies on calls through
 * api() acting for whoever logged in last, so the order of those switches decides which side sends
 * or answers a request. Rows are read by having the adapters build fresh views, and background
 * calls re-read the server after each UI action.
 */
package com.norrotra.jihequan.ui.friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.ui.message.ChatActivity;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.dialog.DialogMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    /**
     * A new lookup on each call, from the application Robolectric provides.
     */
    static FriendApi api() {
        return FriendApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Registers and logs in a user who asks the given one to be friends; returns the asker. */
    UserEntity ask(final UserEntity to, String phone, final String nickname) throws Exception {
        // The asker stays logged in after this, which is why the return value is read from the
        // application's current user.
        logIn(phone, nickname, "secret");
        // The request goes through background, so it does not run on the main looper; null is
        // returned only because background expects a value.
        background(() -> {
            // The greeting is 我是 plus the asker's nickname, for example 我是王刚, which later
            // assertions match exactly.
            api().requestFriend(to.getUserId(), "我是" + nickname);
            return null;
        });
        return MyApplication.getUserEntity();
    }

    /**
     * The adapter is handed no view to reuse, so it builds a new row from its current data rather
     * than returning the on-screen row. Clicks on the returned view go to the listeners bound
     * during that build.
     */
    static TextView rowText(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void contactsBadgeAcceptedFriendUnderInitialThenDeleted() throws Exception {
        // a is the user being asked. b sends the request while logged in, and then a logs back in
        // to see it.
        UserEntity a = registerUser("13800000011", "小明", "secret");
        final UserEntity b = ask(a, "13800000012", "王刚");
        MainActivity main = logInAs("13800000011", "secret");
        click(main, R.id.radioContacts);
        // The contacts fragment only appears after the tab click, so the wait covers both its
        // creation and its view.
        waitFor(() -> contacts(main) != null && contacts(main).getView() != null);
        View header = contacts(main).getView().findViewById(R.id.badgeNewFriends);
        // The badge is a sibling of the new-friends header. The loop keeps the last BadgeView
        // among the parent's children, or null if the parent has none.
        View badge = null;
        for (int i = 0; i < ((ViewGroup) header.getParent()).getChildCount(); i++) {
            View child = ((ViewGroup) header.getParent()).getChildAt(i);
            badge = child instanceof BadgeView ? child : badge;
        }
        final View shownBadge = badge;
        // b's pending request is what makes the badge show.
        waitFor(() -> shownBadge.getVisibility() == View.VISIBLE);

        // a agrees outside the UI, so the contacts list has to pick up the new friend by itself.
        background(() -> {
            api().agreeFriendRequest(b.getUserId());
            return null;
        });
        final ExpandableListView list = (ExpandableListView) contacts(main).getView().findViewById(android.R.id.list);
        final ContactFragment.ContactAdapter adapter = (ContactFragment.ContactAdapter) list.getExpandableListAdapter();
        // With one friend there is one initial group, and for 王刚 its key is W.
        waitFor(() -> adapter.getGroupCount() == 1);
        assertEquals("W", adapter.getAssort().getHashList().getKeyIndex(0));
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("王刚", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        row.findViewById(R.id.friend_item).performClick();
        // Tapping the row opens the friend's home page, with b's id passed as userId.
        assertEquals(b.getUserId(), next(main, UserHomePagerActivity.class).getIntent().getLongExtra("userId", 0));

        // A long-press asks to delete the friend through a DialogMessageFragment, and its positive
        // button confirms.
        row.findViewById(R.id.friend_item).performLongClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DialogMessageFragment") != null);
        DialogMessageFragment dialog = (DialogMessageFragment) main.getSupportFragmentManager()
                .findFragmentByTag("DialogMessageFragment");
        dialog.getView().findViewById(R.id.btnMsgPositive).performClick();
        waitForToast("删除成功");
        waitFor(() -> adapter.getGroupCount() == 0);
        // Once the only friend is deleted, the server returns no list at all rather than an empty
        // one.
        assertNull(background(() -> api().getFriends()));
    }

    /**
     * Looks for the contacts tab among the fragments held by the main activity's manager. It
     * returns null until that tab has been created.
     */
    private static ContactFragment contacts(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactFragment) {
                return (ContactFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void newFriendRequestAgreedMakesFriendsAndDeletedOneGoes() throws Exception {
        // a receives two requests, from 王刚 first and 李四 second.
        UserEntity a = registerUser("13800000021", "小明", "secret");
        UserEntity b = ask(a, "13800000022", "王刚");
        ask(a, "13800000023", "李四");
        logInAs("13800000021", "secret");
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // The list has three rows. 李四's later request sits at position 1, above 王刚's at position
        // 2.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("李四", rowText(list, 1, R.id.textNickname).getText().toString());
        assertEquals("我是王刚", rowText(list, 2, R.id.content_tv).getText().toString());
        final TextView agree = rowText(list, 2, R.id.agree_add_btn);
        assertEquals("同意", agree.getText().toString());
        // Agreeing changes the button text in place, so the wait polls the same view.
        agree.performClick();
        waitFor(() -> "已同意".equals(agree.getText().toString()));
        // After agreeing, b is the first entry in a's friend list on the server.
        assertEquals(b.getUserId(), background(() -> api().getFriends()).get(0).getUserId());

        // The long-press on 李四's row is called directly on the activity's listener with no view.
        // Confirming the alert deletes that request.
        screen.onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list drops to two rows, 王刚's row moves up to position 1, and it keeps its 已同意 state.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("已同意", rowText(list, 1, R.id.agree_add_btn).getText().toString());
        // The server then holds one request, the one that was agreed.
        waitFor(() -> background(() -> api().getNewFriendRequests()).size() == 1);
    }

    @Test
    public void searchRefusesBadAndUnknownPhonesThenSendsRequest() throws Exception {
        final UserEntity a = registerUser("13800000031", "小明", "secret");
        logIn("13800000032", "王刚", "secret");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.editSearch);
        // The three numbers are searched in turn. 12345 is not a valid phone number and
        // 13900000039 belongs to nobody, so each gives its toast. Only 13800000031 finds a user
        // and fills the list.
        String[] phones = {"12345", "13900000039", "13800000031"};
        String[] toasts = {"请输入正确的手机号码", "找不到这个用户", null};
        for (int i = 0; i < phones.length; i++) {
            box.setText(phones[i]);
            // The search is triggered by the keyboard's search action, not by a button.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            if (toasts[i] != null) {
                waitForToast(toasts[i]);
            }
        }
        final ListView list = (ListView) search.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView add = rowText(list, 0, R.id.add_friend_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // The add button opens the request screen with the text prefilled as 我是 plus the sender's
        // nickname.
        AddFriendAuthActivity auth = next(search, AddFriendAuthActivity.class);
        assertEquals("我是王刚", ((EditText) auth.findViewById(R.id.content_et)).getText().toString());
        // The text has leading, trailing and doubled inner spaces. The copy read from the server
        // at the end is trimmed, and its inner runs of spaces are reduced to one.
        type(auth, R.id.content_et, " Hi  Lina, 周末打球&爬山 100%真心交友 ");
        click(auth, R.id.textRight);
        waitForToast("发送成功");
        // searched again, the reused row shows the request waiting and its button opens nothing
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Passing the old row as the view to reuse makes the adapter rebind it, so add is still
        // the button whose text is polled.
        final View row = (View) add.getParent();
        waitFor(() -> "验证中".equals(((TextView) list.getAdapter().getView(0, row, list)
                .findViewById(R.id.add_friend_btn)).getText().toString()));
        // A button in the waiting state starts no activity.
        add.performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        // a logs in to read the request as the receiver.
        logInAs("13800000031", "secret");
        assertEquals("Hi Lina, 周末打球&爬山 100%真心交友", background(() -> api().getNewFriendRequests()).get(0).getContent());
    }

    /** The device's phone book: one number of an app user (with spaces), one of someone else. */
    public static class PhoneBook extends DeviceProvider {
        /**
         * Every query gets the same two rows of four values each, so the screen's projection must
         * have exactly four columns or addRow throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number contains spaces and still has to match 王刚's registered 13800000042, which
            // is what the test's count of one app friend checks.
            cursor.addRow(new Object[]{"王刚", "138 0000 0042", 0, 1});
            cursor.addRow(new Object[]{"张三", "13900000049", 0, 2});
            return cursor;
        }
    }

    @Test
    public void phoneBookSplitsUsersFromOthersKeepsGroupsAndMarksRequestSent() throws Exception {
        registerUser("13800000042", "王刚", "secret");
        logIn("13800000041", "小明", "secret");
        // Registers the phone book under the contacts authority, so the screen's contacts queries
        // reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ActivityController<LocalContactsActivity> controller = Robolectric.buildActivity(LocalContactsActivity.class).setup();
        LocalContactsActivity screen = controller.get();
        final TextView count = (TextView) screen.findViewById(R.id.inAppCountView);
        ExpandableListView outApp = (ExpandableListView) screen.findViewById(R.id.outAppListView);
        ExpandableListAdapter others = outApp.getExpandableListAdapter();
        // The screen loads twice, through pause and resume. Clearing the count first makes each
        // wait depend on a fresh load, and the single child in the others group shows that
        // reloading does not duplicate it.
        for (int load = 0; load < 2; load++) {
            count.setText("");
            controller.pause().resume();
            waitFor(() -> count.getText().toString().equals("已经有1位好友正在使用集合圈"));
            assertEquals(1, others.getChildrenCount(0));
        }
        View other = others.getChildView(0, 0, true, null, outApp);
        assertEquals("张三", ((TextView) other.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("邀请", ((TextView) other.findViewById(R.id.add_friend_btn)).getText().toString());

        ListView inApp = (ListView) screen.findViewById(R.id.inAppListView);
        // The first in-app row's button starts the request screen for a result.
        rowText(inApp, 0, R.id.agree_add_btn).performClick();
        // The test builds the request screen itself from the same intent, then feeds its result
        // code and intent back to the contacts screen.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddFriendAuthActivity auth = Robolectric.buildActivity(AddFriendAuthActivity.class, asked).setup().get();
        click(auth, R.id.textRight);
        waitForToast("发送成功");
        // Delivering that result is what switches the row to 等待验证.
        shadowOf(screen).receiveResult(asked, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals("等待验证", rowText(inApp, 0, R.id.agree_add_btn).getText().toString());
    }

    @Test
    public void homePageWaitsThenChatsAndOpensCirclesAndShares() throws Exception {
        UserEntity a = registerUser("13800000051", "小明", "secret");
        final UserEntity b = ask(a, "13800000052", "王刚");
        // b is still logged in from ask, so this is a's page as b sees it while the request waits.
        UserHomePagerActivity page = homePage(a.getUserId());
        assertEquals("等待验证", ((Button) page.findViewById(R.id.btnAction)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewInfo).getVisibility());

        // a logs in and agrees, so the next page shows b as a friend.
        logInAs("13800000051", "secret");
        background(() -> {
            api().agreeFriendRequest(b.getUserId());
            return null;
        });
        page = homePage(b.getUserId());
        assertEquals("发送消息", ((Button) page.findViewById(R.id.btnAction)).getText().toString());
        click(page, R.id.btnAction);
        // The chat is opened with user_ plus b's id as its userId extra.
        assertEquals("user_" + b.getUserId(), next(page, ChatActivity.class).getIntent().getStringExtra("userId"));
        click(page, R.id.viewTACircle);
        assertEquals(b.getUserId(), next(page, UserCircleActivity.class).getIntent().getLongExtra("userId", 0));
        click(page, R.id.viewTAShare);
        UserShareActivity shares = next(page, UserShareActivity.class);
        assertEquals("王刚的分享", ((TextView) shares.findViewById(R.id.textCenter)).getText().toString());
    }

    /**
     * Opens the home page for the given user id.
     */
    private UserHomePagerActivity homePage(long userId) throws Exception {
        final UserHomePagerActivity page = Robolectric.buildActivity(UserHomePagerActivity.class,
                new Intent().putExtra("userId", userId)).setup().get();
        // The action button gets its text once the page knows the relation, so a non-empty text
        // marks the page as loaded.
        waitFor(() -> ((Button) page.findViewById(R.id.btnAction)).getText().length() > 0);
        return page;
    }
}
