/*
 * Robolectric tests for forwarding a share from its detail screen. A share is opened from the
 * feed; its menu leads either to a circle picker and a confirm dialog, or to a friend picker whose
 * confirm sends chat messages. Results are checked in the target circle's feed or in the receiving
 * friend's chat. The helpers wait for the confirm dialog by its fragment tag, fill in the words
 * and press its confirm button.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.message.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forwarding a share from its detail: to another circle, and to friends through chat. */
public class ShareIdeaTest extends ShareTestBase {

    /**
     * Waits for the dialog, since it is added asynchronously, then types the words and confirms.
     */
    private void confirmShare(BaseActivity activity, String words) throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogShareFragment") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogShareFragment")).getView();
        ((EditText) dialog.findViewById(R.id.editShare)).setText(words);
        dialog.findViewById(R.id.btnShareDetermine).performClick();
    }

    /** Opens the detail's 分享到圈子, picks the circle `to` among three and asks to share. */
    private ShareIdeaToCircleActivity forwardTo(CircleSharePicDetailActivity detail, long to) throws Exception {
        // The detail's menu entry leading to the circle picker.
        menu(detail, R.id.textToCircle);
        ShareIdeaToCircleActivity share = next(detail, ShareIdeaToCircleActivity.class);
        ListView circles = (ListView) share.findViewById(R.id.listView);
        // The test waits until exactly three circles are listed.
        await(() -> circles.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Rows are matched by item id; the click passes no view, only position and id.
            if (circles.getAdapter().getItemId(i) == to) {
                circles.performItemClick(null, i, to);
            }
        }
        // The right button asks to share, which opens the confirm dialog.
        click(share, R.id.textRight);
        return share;
    }

    @Test
    public void forwardedShareShowsInTheOtherCircle() throws Exception {
        logIn("13800000631", "阿甲", "secret");
        long from = createCircle("一圈");
        long to = createCircle("二圈");
        // A share with no text and one picture, so the forwarded row's quoted text is empty.
        post(from, "", null, picture("only.png", 64));
        post(to, "二圈自己的", null);
        logIn("13800000632", "阿乙", "secret");
        join(from);
        join(to);
        CircleSharePicDetailActivity detail = openDetail(openFeed(from), 0);
        ShareIdeaToCircleActivity share = forwardTo(detail, to);
        confirmShare(share, "推荐");
        waitForToast("分享成功！");

        RecyclerView feed = openFeed(to);
        // The forwarded row quotes the original author, "阿甲: " with nothing after it, and shows
        // the forwarding words as its own text.
        assertEquals("阿甲: ", text(row(feed, 0), R.id.textShareContent));
        assertEquals("推荐", text(row(feed, 0), R.id.textContent));
        // a row that showed a text, bound again to the forwarded picture, keeps none of it
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = feed.getAdapter();
        // The holder is made with row 1's view type, and row 1 is the text share posted in the
        // second circle.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(feed, rows.getItemViewType(1));
        rows.onBindViewHolder(holder, 1);
        // Rebinding to the forwarded share must replace everything row 1 left in the holder.
        rows.onBindViewHolder(holder, 0);
        assertEquals("阿甲: ", text(holder.itemView, R.id.textShareContent));
    }

    @Test
    public void menuAndShareDialogsShownAgainAfterARotationCloseOnATap() throws Exception {
        logIn("13800000634", "阿甲", "secret");
        long from = createCircle("一圈");
        long to = createCircle("二圈");
        post(from, "春游", null);
        CircleSharePicDetailActivity detail = openDetail(openFeed(from), 0);
        ShareIdeaToCircleActivity share = forwardTo(detail, to);
        await(() -> share.getSupportFragmentManager().findFragmentByTag("DialogShareFragment") != null);
        // recreate gives a new instance, and the dialog is looked up in it again.
        final ShareIdeaToCircleActivity rotated = recreate(share);
        ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("DialogShareFragment")).getView()
                .findViewById(R.id.btnShareCancel).performClick();
        // The cancel tap removes the dialog, so no tag lookup finds it.
        await(() -> rotated.getSupportFragmentManager().findFragmentByTag("DialogShareFragment") == null);

        // The right button on the detail opens its menu dialog.
        click(detail, R.id.textRight);
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("DialogMenuFragment") != null);
        final CircleSharePicDetailActivity again = recreate(detail);
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("DialogMenuFragment")).getView()
                .findViewById(R.id.textRefresh).performClick();
        await(() -> again.getSupportFragmentManager().findFragmentByTag("DialogMenuFragment") == null);
    }

    @Test
    public void shareGoesToTenFriendsAtMostThroughChat() throws Exception {
        Map<Long, String> phones = new HashMap<Long, String>();
        // Eleven friends, 13900000610 to 13900000620, one more than the limit.
        for (int i = 10; i <= 20; i++) {
            UserEntity friend = registerUser("139000006" + i, "友" + i, "secret");
            phones.put(friend.getUserId(), "139000006" + i);
        }
        logIn("13800000633", "阿甲", "secret");
        long me = MyApplication.getUserEntity().getUserId();
        for (long friend : phones.keySet()) {
            // Friendships are set on the server only, so the friend list is fetched afterwards.
            ServerState.befriend(server, me, friend);
        }
        background(() -> FriendApi.getInstance(RuntimeEnvironment.getApplication()).getFriends());
        long circle = createCircle("分享圈");
        post(circle, "一起看电影", null);
        CircleSharePicDetailActivity detail = openDetail(openFeed(circle), 0);
        menu(detail, R.id.textToFriend);
        ShareIdeaToFriendActivity share = next(detail, ShareIdeaToFriendActivity.class);
        ExpandableListView list = (ExpandableListView) share.findViewById(R.id.listView);
        await(() -> list.getExpandableListAdapter().getGroupCount() > 0);

        ExpandableListAdapter friends = list.getExpandableListAdapter();
        List<Long> tapped = new ArrayList<Long>();
        for (int g = 0; g < friends.getGroupCount(); g++) {
            for (int c = 0; c < friends.getChildrenCount(g); c++) {
                // onChildClick is called for every friend in every group, 11 in all; the 11th is
                // refused with the limit toast.
                share.onChildClick(list, null, g, c, friends.getChildId(g, c));
                tapped.add(friends.getChildId(g, c));
            }
        }
        assertEquals(11, tapped.size());
        waitForToast("一次最多可以分享给10个好友！");
        click(share, R.id.textRight);
        confirmShare(share, "快来");
        waitForToast("已发送");
        // A successful send closes the picker.
        assertTrue(share.isFinishing());

        // The first friend tapped receives the message; its chat is opened with the sender's chat
        // id "user_" plus the id.
        logInAs(phones.get(tapped.get(0)), "secret");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "user_" + me)).setup().get();
        ListView rows = (ListView) chat.findViewById(R.id.listChat);
        int last = rows.getAdapter().getCount() - 1;
        // The message is the words, then the shared text tagged 【分享】.
        assertTrue(rows.getAdapter().getItem(last).toString().endsWith("：快来\n【分享】一起看电影"));
        rows.performItemClick(null, last, 0);
        // Tapping the message opens the same share's detail, with the same dataId.
        assertEquals(detail.getIntent().getLongExtra("dataId", 0),
                next(chat, CircleSharePicDetailActivity.class).getIntent().getLongExtra("dataId", 0));
        logInAs(phones.get(tapped.get(10)), "secret");
        // The 11th friend, picked over the limit, gets no message.
        assertTrue(EMChatManager.getInstance().getConversation("user_" + me).getAllMessages().isEmpty());
    }

    @Test
    public void friendListReloadsInPlaceAndAFailedSendSaysSo() throws Exception {
        long[] friends = {registerUser("13900000641", "友一", "secret").getUserId(),
                registerUser("13900000642", "友二", "secret").getUserId(),
                registerUser("13900000643", "阿三", "secret").getUserId()};
        logIn("13800000640", "阿甲", "secret");
        long me = MyApplication.getUserEntity().getUserId();
        // Only two of the three are friends when the picker opens.
        ServerState.befriend(server, me, friends[0]);
        ServerState.befriend(server, me, friends[1]);
        background(() -> FriendApi.getInstance(RuntimeEnvironment.getApplication()).getFriends());
        long circle = createCircle("转发圈");
        post(circle, "好书", null);
        CircleSharePicDetailActivity detail = openDetail(openFeed(circle), 0);
        menu(detail, R.id.textToFriend);
        ShareIdeaToFriendActivity share = next(detail, ShareIdeaToFriendActivity.class);
        ExpandableListView list = (ExpandableListView) share.findViewById(R.id.listView);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);

        // a new friend arrives while the list shows: groups A (1) and Y (2), all open
        ServerState.befriend(server, me, friends[2]);
        // The list reloads while the picker is open.
        background(() -> FriendApi.getInstance(RuntimeEnvironment.getApplication()).getFriends());
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // 5 list items: 2 group headers plus 3 friends, with both groups open.
        assertEquals(5, list.getCount());

        // Group 0, child 0 is the friend who just arrived, 阿三.
        share.onChildClick(list, null, 0, 0, friends[2]);
        // Logging out of chat makes the send fail.
        EMChatManager.getInstance().logout();
        click(share, R.id.textRight);
        confirmShare(share, "看看");
        waitForToast("发送失败：not logged in");
        // After a failed send the picker stays open.
        assertFalse(share.isFinishing());
    }
}
