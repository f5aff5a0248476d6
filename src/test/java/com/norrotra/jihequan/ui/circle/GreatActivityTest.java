/*
 * Robolectric tests for a circle's screens: GreatActivity with its big-circle, sub-circle,
 * announcement and "more" tabs, and SmallActivity with its group chat. Users are made and logged
 * in through base-class helpers. Screens are reached by tapping tiles and rows and picking the
 * started activity with `next`, or are built directly with a `circleId` extra. Private helpers
 * read badges, tab titles and list rows straight from adapters and views. Each test then polls
 * with `waitFor` until data loaded in the background shows.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.widget.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GreatActivityTest extends CircleTestBase {

    /** The badge put beside target, in the container BadgeView wraps around it. */
    private static BadgeView badgeOf(View target) {
        ViewGroup container = (ViewGroup) target.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) container.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Tab titles joined by single spaces, with the trailing space trimmed off, e.g. "大圈 小圈 公告 更多".
     */
    private static String tabs(View activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /**
     * Asks the adapter for a fresh view with no recycled one, so it does not depend on what the
     * list has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The name the member list shows at position. */
    private static String memberName(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.textMemberName)).getText().toString();
    }

    /** Creates a circle as the signed in user and opens it from its tile, on the page given. */
    private GreatActivity openOwnCircle(final MainActivity main, String name, int page) throws Exception {
        // Tile 1 is where the new circle is expected, once the grid holds three items.
        createCircle(main, 0, name, JoinRule.UNRESERVED, null);
        // The broadcast makes the main screen load its circles again, so the new tile appears.
        CircleTools.sendCircleChangeBroadcast(main);
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        final GreatActivity great = next(main, GreatActivity.class);
        ((ViewPager) great.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Page 1 waits for the sub-circle list, page 2 for the announcement list, any other page
        // for the QR button.
        waitFor(() -> great.findViewById(page == 1 ? R.id.listSmallCircle : page == 2 ? R.id.listShare
                : R.id.btnQRCode) != null);
        return great;
    }

    @Test
    public void bigCircleShowsSubCircleNewsUntilTheSubCircleIsOpened() throws Exception {
        final MainActivity main = joinerWithSubCircleNews("13800000401", "13800000402");
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        final GreatActivity great = next(main, GreatActivity.class);
        assertEquals("读书会", ((TextView) great.findViewById(R.id.textCenter)).getText().toString());
        assertEquals("大圈 小圈 公告 更多", tabs(great.getWindow().getDecorView()));
        // The second tab's badge shows the news from the sub-circle.
        waitFor(() -> badgeOf(great.findViewById(R.id.viewBadgeSecond)).getVisibility() == View.VISIBLE);

        ((ViewPager) great.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> great.findViewById(R.id.listSmallCircle) != null);
        final ListView small = (ListView) great.findViewById(R.id.listSmallCircle);
        // Rows come from a background load, so the first item is awaited before a row is built.
        waitFor(() -> small.getAdapter().getItem(0) != null);
        View row = row(small, 0);
        assertEquals("小说组", ((TextView) row.findViewById(R.id.textCircleTitle)).getText().toString());
        assertEquals(View.VISIBLE, badgeOf(row.findViewById(R.id.imgCircle)).getVisibility());

        // Opening the sub-circle clears both the tab badge and the row badge; row(small, 0) is
        // rebuilt so the badge is read from a freshly bound view.
        small.performItemClick(row, 0, 0);
        SmallActivity sub = next(great, SmallActivity.class);
        assertEquals("小圈 群聊 公告 更多", tabs(sub.getWindow().getDecorView()));
        waitFor(() -> badgeOf(great.findViewById(R.id.viewBadgeSecond)).getVisibility() == View.GONE
                && badgeOf(row(small, 0).findViewById(R.id.imgCircle)).getVisibility() == View.GONE);
    }

    @Test
    public void readingTheGroupChatHidesItsBadgeUntilTheNextMessage() throws Exception {
        // logIn returns the main screen, passed as the context for creating the circle.
        long circle = createCircle(logIn("13800000406", "圈主", "secret6"), 0, "合唱团", JoinRule.UNRESERVED, null);
        CircleApi.getInstance(logIn("13800000407", "团员", "secret7")).joinCircle(circle, "", "");
        Intent open = new Intent().putExtra("circleId", circle);
        // Two rounds, so the badge must come back for a second message after being cleared once.
        for (String text : new String[]{"今晚排练", "改到明晚"}) {
            SmallActivity chat = Robolectric.buildActivity(SmallActivity.class, open).setup().get();
            ((ViewPager) chat.findViewById(R.id.viewpager)).setCurrentItem(1);
            waitFor(() -> chat.findViewById(R.id.editChat) != null);
            type(chat, R.id.editChat, text);
            click(chat, R.id.btnSend);
            // The creator opens a new screen: the badge shows until the chat page is chosen, then
            // the member logs back in for the next round.
            logInAs("13800000406", "secret6");
            SmallActivity small = Robolectric.buildActivity(SmallActivity.class, open).setup().get();
            BadgeView badge = badgeOf(small.findViewById(R.id.viewBadgeSecond));
            assertEquals(View.VISIBLE, badge.getVisibility());
            ((ViewPager) small.findViewById(R.id.viewpager)).setCurrentItem(1);
            assertEquals(View.GONE, badge.getVisibility());
            logInAs("13800000407", "secret7");
        }
    }

    @Test
    public void smallCircleThatIsNotStoredClosesItsScreen() throws Exception {
        Intent open = new Intent().putExtra("circleId", 999L);
        // No stored circle has id 999, so the screen is finishing right after create.
        assertTrue(Robolectric.buildActivity(SmallActivity.class, open).create().get().isFinishing());
    }

    @Test
    public void failedMemberFetchWaitsForTheNextFocus() throws Exception {
        MainActivity main = logIn("13800000408", "圈主", "secret8");
        long circle = createCircle(main, 0, "合唱团", JoinRule.UNRESERVED, null);
        CircleApi.getInstance(main).getMyCircle();
        ActivityController<SmallActivity> small = Robolectric.buildActivity(SmallActivity.class,
                new Intent().putExtra("circleId", circle)).setup();
        background(() -> null); // the screens' own calls end first
        server.stop(); // no network
        // the window's focus as the fetch's loading dialog takes it and, once it closes, gives it back
        small.windowFocusChanged(true).windowFocusChanged(false);
        waitForToast("网络不可用，请检查网络连接");
        // The toast count after the first failure, to tell a retry from none.
        final int failures = ShadowToast.shownToastCount();
        // The focus given back when the dialog closes must not start another fetch.
        small.windowFocusChanged(true);
        background(() -> null);
        // A condition true at once still lets waitFor run the pending work once.
        waitFor(() -> true);
        assertEquals(failures, ShadowToast.shownToastCount());
        // the user comes back to the screen: it tries again
        small.windowFocusChanged(false).windowFocusChanged(true);
        // Losing and regaining focus once more counts as a return, and the failing fetch adds one
        // toast.
        waitFor(() -> ShadowToast.shownToastCount() == failures + 1);
    }

    @Test
    public void announcePageCreatesAfterTheScreenIsRecreated() throws Exception {
        GreatActivity shown = openOwnCircle(logIn("13800000409", "圈主", "secret9"), "合唱团", 2);
        // recreate gives the new activity instance, which the rest of the test must use.
        final GreatActivity great = recreate(shown); // as on rotation
        waitFor(() -> great.findViewById(R.id.listShare) != null);
        // The right button on the announcement page still opens the create screen after
        // recreation.
        click(great, R.id.imgBtnRight);
        next(great, CircleAnnounceCreateActivity.class);
    }

    @Test
    public void groupChatNamesItsMembersAfterTheScreenIsRecreated() throws Exception {
        long circle = createCircle(logIn("13800000410", "圈主", "secret10"), 0, "合唱团", JoinRule.UNRESERVED, null);
        CircleApi.getInstance(logIn("13800000411", "团员", "secret11")).joinCircle(circle, "", "");
        Intent open = new Intent().putExtra("circleId", circle);
        SmallActivity sender = Robolectric.buildActivity(SmallActivity.class, open).setup().get();
        ((ViewPager) sender.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> sender.findViewById(R.id.editChat) != null);
        type(sender, R.id.editChat, "今晚排练");
        click(sender, R.id.btnSend);
        logInAs("13800000410", "secret10");
        // The screen is recreated before its chat page is chosen, and the member names come from
        // the fetch started by focus.
        ActivityController<SmallActivity> controller = Robolectric.buildActivity(SmallActivity.class, open).setup();
        final SmallActivity small = controller.recreate().get(); // as on rotation
        ((ViewPager) small.findViewById(R.id.viewpager)).setCurrentItem(1);
        controller.windowFocusChanged(true); // fetches the members
        final ListView chat = (ListView) small.findViewById(R.id.listChat);
        // Chat lines read as "member name：text", with a full-width colon.
        waitFor(() -> chat.getAdapter().getCount() == 1 && "团员：今晚排练".equals(chat.getAdapter().getItem(0)));
    }

    @Test
    public void creatorAddsASubCircleFromTheSmallTab() throws Exception {
        GreatActivity great = openOwnCircle(logIn("13800000403", "圈主", "secret3"), "乐队", 1);
        final ListView small = (ListView) great.findViewById(R.id.listSmallCircle);
        // For the creator, the first row of the sub-circle list holds the add link.
        row(small, 0).findViewById(R.id.linearAddSmallCircle).performClick();
        waitFor(() -> great.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment") != null);
        great.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment").getView()
                .findViewById(R.id.viewCreateCircle).performClick();

        // The dialog's create button opens the create screen, titled for a sub-circle.
        CircleCreateAndModifyActivity create = next(great, CircleCreateAndModifyActivity.class);
        assertEquals("创建小圈子", ((TextView) create.findViewById(R.id.textCenter)).getText().toString());
        type(create, R.id.editCircleName, "鼓手组");
        type(create, R.id.editCircleSummary, "练鼓");
        pickIcon(create);
        click(create, R.id.textRight);
        waitForToast("创建成功！");
        // The new sub-circle takes the first row.
        waitFor(() -> small.getAdapter().getItem(0) != null
                && "鼓手组".contentEquals(((TextView) row(small, 0).findViewById(R.id.textCircleTitle)).getText()));
    }

    @Test
    public void creatorPublishesAnAnnouncementThatShowsOnReturn() throws Exception {
        GreatActivity great = openOwnCircle(logIn("13800000404", "圈主", "secret4"), "合唱团", 2);
        final ListView list = (ListView) great.findViewById(R.id.listShare);
        // The circle starts with no announcements.
        assertEquals(0, list.getAdapter().getCount());
        click(great, R.id.imgBtnRight);
        CircleAnnounceCreateActivity create = next(great, CircleAnnounceCreateActivity.class);
        type(create, R.id.editAnnounce, "周五晚上排练");
        click(create, R.id.textRight);
        waitForToast("发起成功");
        // Robolectric does not hand results back between activities itself, so the create screen's
        // result is passed to great by hand.
        shadowOf(great).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 1 && "周五晚上排练".contentEquals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textContent)).getText()));
    }

    @Test
    public void moreTabOpensIntroductionPagedMembersAndQrCode() throws Exception {
        GreatActivity great = openOwnCircle(logIn("13800000405", "圈主", "secret5"), "合唱团", 3);
        long circleId = great.getIntent().getLongExtra("circleId", 0);
        for (int i = 1; i <= 21; i++) {
            // Phones 13900000401 to 13900000421 join as 成员01 to 成员21, making 22 members with the
            // creator.
            registerAndJoin(String.format("139000004%02d", i), String.format("成员%02d", i), circleId);
        }
        assertEquals("合唱团介绍", ((TextView) great.findViewById(R.id.textIntroduction)).getText().toString());
        click(great, R.id.btnIntroduction);
        assertEquals(circleId, next(great, CircleIntroductionActivity.class).getIntent().getLongExtra("circleId", 0));

        click(great, R.id.btnMember);
        CircleMemberActivity members = next(great, CircleMemberActivity.class);
        final RecyclerView list = (RecyclerView) members.findViewById(android.R.id.list);
        // The first page holds 20 members.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        // A scroll to the end loads the other 2 of 22.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        type(members, R.id.editSearch, "没有这个人");
        ((EditText) members.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match empties the list.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        type(members, R.id.editSearch, "成员");
        ((EditText) members.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "成员" matches 21 members; the first page shows 20 of them.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Back to the top and a settling pass, so the next scroll to the end reaches the bottom.
        list.scrollToPosition(0);
        waitFor(() -> true);
        list.scrollBy(0, 100000);
        // The 21st match arrives with the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // a search sent while the next page of the last one is on its way shows its own rows only
        type(members, R.id.editSearch, "");
        ((EditText) members.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search lists everyone again, with the creator first.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && "圈主".equals(memberName(list, 0)));
        list.scrollToPosition(0);
        waitFor(() -> true);
        // This scroll asks for the next page of the empty search, and the "成员" search goes out
        // before it lands.
        list.scrollBy(0, 100000);
        type(members, R.id.editSearch, "成员");
        ((EditText) members.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 20 rows led by 成员01: the late page of the earlier search is not added.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && "成员01".equals(memberName(list, 0)));

        click(great, R.id.btnQRCode);
        final CircleQRCodeActivity qr = next(great, CircleQRCodeActivity.class);
        waitFor(() -> "合唱团".contentEquals(((TextView) qr.findViewById(R.id.textGroupName)).getText()));
        // 22 is the creator plus the 21 who joined.
        assertEquals("22", ((TextView) qr.findViewById(R.id.textGroupSize)).getText().toString());
        // Picasso hands the loaded picture over after a delay, so the clock has to move on
        waitFor(() -> {
            // Each try moves the main clock 300 ms before reading the image; the drawable is
            // checked by its class's simple name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((ImageView) qr.findViewById(R.id.imgQrcode)).getDrawable().getClass().getSimpleName()
                    .equals("PicassoDrawable");
        });
    }
}
