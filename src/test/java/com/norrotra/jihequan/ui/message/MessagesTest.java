/*
 * Tests the message tab, the push notice list, circle join requests and chat against the test
 * server. Pushes arrive either as the JPush received broadcast or as values written to the push
 * preferences, followed by the local broadcast the tab listens for. Recycler rows are read by
 * creating and binding a fresh holder for each position, so what is checked does not depend on
 * layout. openJoinRequest prepares both join tests: a circle that needs approval, a request from
 * another user, and the creator's dialog left open on that request.
 */
package com.norrotra.jihequan.ui.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.circle.CircleSharePicDetailActivity;
import com.norrotra.jihequan.ui.friend.UserCircleActivity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.norrotra.jihequan.widget.dialog.DialogConfirmFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessagesTest extends AppTestBase {

    /** The texts of a view in each row of a recycler view, its rows made and bound by its adapter. */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder for each position, so rows that were never laid out are still read.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Builds and binds a fresh holder for the row, then clicks its android.R.id.primary view. The
     * listener that handles the click is the one set during that bind.
     */
    private static void clickRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list,
                list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(android.R.id.primary).performClick();
    }

    @Test
    public void pushShownWithCountThenNoticeListOpensShare() throws Exception {
        final long friend = registerUser("13800000062", "王刚", "secret").getUserId();
        logIn("13800000061", "小明", "secret");
        final long me = MyApplication.getUserEntity().getUserId();
        // 小明 asks 王刚 and posts a share in circle 1. The ideaId in the create reply is the share's
        // id, checked when the notice is opened.
        final long ideaId = new JSONObject(background(() -> {
            FriendApi.getInstance(RuntimeEnvironment.getApplication()).requestFriend(friend, "我是小明");
            return FeedApi.getInstance(RuntimeEnvironment.getApplication()).createShare(1, "春游", null, null);
        })).getJSONObject("data").getLong("ideaId");
        logInAs("13800000062", "secret");
        // 王刚 agrees and likes the share, which produces the notice 小明 will see.
        background(() -> {
            FriendApi.getInstance(RuntimeEnvironment.getApplication()).agreeFriendRequest(me);
            return FeedApi.getInstance(RuntimeEnvironment.getApplication()).toLike(ideaId);
        });
        MainActivity main = logInAs("13800000061", "secret");
        click(main, R.id.radioMessage);
        waitFor(() -> true);
        // A JPush message broadcast with a SHARE_PRAISE command. The tab shows its text and the
        // unread count rises to 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "集合圈").putExtra(JPushInterface.EXTRA_MESSAGE, "王刚赞了你的分享")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"commandType\":\"SHARE_PRAISE\"}"));
        waitFor(() -> ((TextView) main.findViewById(R.id.textContent)).getText().toString().equals("王刚赞了你的分享"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textTime).getVisibility());
        assertEquals(1, SharedPreferencesHelper.getInstance(main).getUnreadJPushCount());

        click(main, R.id.viewNoticeItem);
        SystemNoticeListActivity notices = next(main, SystemNoticeListActivity.class);
        // Opening the notice list clears the unread count.
        assertEquals(0, SharedPreferencesHelper.getInstance(main).getUnreadJPushCount());
        final RecyclerView list = (RecyclerView) notices.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowTexts(list, android.R.id.title).get(0).startsWith("王刚 赞了你的分享"));
        clickRow(list, 0);
        // Tapping the like notice opens the share detail, with dataId equal to the share's ideaId.
        assertEquals(ideaId, next(notices, CircleSharePicDetailActivity.class).getIntent().getLongExtra("dataId", 0));
    }

    @Test
    public void pushTimeCountsWholeWeeksAsDays() throws Exception {
        final MainActivity main = logIn("13800000064", "小明", "secret");
        click(main, R.id.radioMessage);
        waitFor(() -> main.findViewById(R.id.textTime) != null);
        // For 7 and for 10 days the label must read as a day count. Seven days is not turned into
        // a week.
        for (final int days : new int[]{7, 10}) {
            // an hour and a half more, so a change of summer time keeps the day
            main.getSharedPreferences(SharedPreferencesHelper.KEY_J_PUSH_DATA, 0).edit()
                    .putString(SharedPreferencesHelper.KEY_J_PUSH_CONTENT, "王刚赞了你的分享")
                    .putLong(SharedPreferencesHelper.KEY_J_PUSH_TIME,
                            System.currentTimeMillis() - (days * 24 * 60 + 90) * 60000L).commit();
            // The stored time for 7 days is 7 × 1440 + 90 = 10170 minutes back. This local
            // broadcast makes the tab re-read the preferences.
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION"));
            waitFor(() -> (days + "天前").equals(((TextView) main.findViewById(R.id.textTime)).getText().toString()));
        }
    }

    @Test
    public void noticeListStopsRefreshingOnError() throws Exception {
        logIn("13800000063", "小明", "secret");
        // With the server stopped, the list's load fails.
        server.stop();
        SystemNoticeListActivity notices = Robolectric.buildActivity(SystemNoticeListActivity.class).setup().get();
        waitForToast(notices.getString(R.string.error_99999));
        // The failed load still ends the refresh.
        assertFalse(((SwipeRefreshLayout) notices.findViewById(R.id.refreshView)).isRefreshing());
    }

    @Test
    public void confirmCircleJoinRequestApprovedShowsCircleToJoiner() throws Exception {
        final Fragment dialog = openJoinRequest();
        // In the join request dialog, button2 approves the request.
        dialog.getView().findViewById(android.R.id.button2).performClick();
        waitFor(() -> !dialog.isAdded());

        // The joiner logs in, and the circle grid on the main screen must come to list 读书会.
        final MainActivity main = logInAs("13800000072", "secret");
        final RecyclerView grid = (RecyclerView) main.findViewById(android.R.id.list);
        waitFor(() -> rowTexts(grid, android.R.id.title).contains("读书会"));
    }

    @Test
    public void circleJoinReplyThatFailsKeepsTheRequestOpen() throws Exception {
        final Fragment dialog = openJoinRequest();
        dialog.getView().findViewById(android.R.id.button2).performClick();
        // the status check has run when the server goes; the reply after it fails
        background(() -> {
            server.stop();
            return null;
        });
        // After the failed reply the dialog stays open, its action area stays visible and button2
        // stays enabled, so the request can be answered again.
        waitForToast(dialog.getString(R.string.error_99999));
        assertTrue(dialog.isAdded());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.handleAction).getVisibility());
        assertTrue(dialog.getView().findViewById(android.R.id.button2).isEnabled());
    }

    /** 小明's circle asks for approval, 王刚 asks to join, and 小明 opens the request from his notices. */
    private Fragment openJoinRequest() throws Exception {
        logIn("13800000071", "小明", "secret");
        final long creatorId = MyApplication.getUserEntity().getUserId();
        final File cover = File.createTempFile("cover", ".png");
        Files.write(cover.toPath(), new byte[]{1});
        // JoinRule.CONFIRM means a join request waits for the creator.
        background(() -> CircleApi.getInstance(RuntimeEnvironment.getApplication()).createCircle(0, "读书会",
                cover.getPath(), "一起读书", "每周一本", CircleItemEntity.JoinRule.CONFIRM, "", "CREATOR"));

        logIn("13800000072", "王刚", "secret");
        UserCircleActivity circles = Robolectric.buildActivity(UserCircleActivity.class, new Intent()
                .putExtra("userId", creatorId).putExtra("userName", "小明")).setup().windowFocusChanged(true).get();
        final ListView list = (ListView) circles.findViewById(R.id.listShare);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The join button opens a confirm dialog, and its positive button sends the request.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnAddAttention).performClick();
        waitFor(() -> circles.getSupportFragmentManager().findFragmentByTag("DialogConfirmFragment") != null);
        ((DialogConfirmFragment) circles.getSupportFragmentManager().findFragmentByTag("DialogConfirmFragment"))
                .getView().findViewById(R.id.btnInputPositive).performClick();
        waitForToast("已发送申请！");

        // The creator logs back in, and the request is his only notice.
        logInAs("13800000071", "secret");
        SystemNoticeListActivity notices = Robolectric.buildActivity(SystemNoticeListActivity.class).setup().get();
        final RecyclerView requests = (RecyclerView) notices.findViewById(android.R.id.list);
        waitFor(() -> requests.getAdapter().getItemCount() == 1);
        clickRow(requests, 0);
        // Clicking the row opens the request dialog, tagged circleRequest.
        waitFor(() -> notices.getSupportFragmentManager().findFragmentByTag("circleRequest") != null);
        final Fragment dialog = notices.getSupportFragmentManager().findFragmentByTag("circleRequest");
        // The dialog's action area appears only once the request's status has loaded, so it is
        // ready to answer after this wait.
        waitFor(() -> dialog.getView().findViewById(R.id.handleAction).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void chatMessageReachesTheOtherUserAndEmptyOneIsNotSent() throws Exception {
        long receiver = registerUser("13800000082", "王刚", "secret").getUserId();
        logIn("13800000081", "小明", "secret");
        long sender = MyApplication.getUserEntity().getUserId();
        ChatActivity chat = chatWith("user_" + receiver);
        ListView list = (ListView) chat.findViewById(R.id.listChat);
        int before = list.getAdapter().getCount();
        // A blank message is refused with a toast and adds no row.
        type(chat, R.id.editChat, "  ");
        click(chat, R.id.btnSend);
        waitForToast("不能发送空白消息");
        assertEquals(before, list.getAdapter().getCount());
        type(chat, R.id.editChat, "你好");
        click(chat, R.id.btnSend);
        // The sender's own line is prefixed with 我：.
        assertEquals("我：你好", list.getAdapter().getItem(list.getAdapter().getCount() - 1));

        logInAs("13800000082", "secret");
        list = (ListView) chatWith("user_" + sender).findViewById(R.id.listChat);
        // The receiver's last line ends with the same text after the separator.
        assertTrue(list.getAdapter().getItem(list.getAdapter().getCount() - 1).toString().endsWith("：你好"));
    }

    /**
     * The chat name is user_ plus an id. Every chat here is given the name 王刚.
     */
    private ChatActivity chatWith(String chatName) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", chatName)
                .putExtra("name", "王刚")).setup().get();
    }
}
