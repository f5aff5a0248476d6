/*
 * Robolectric tests for the circle feed screen. A base-class helper logs users in, creates circles
 * and posts shares, and `openFeed` returns the feed's RecyclerView inside its hosting activity.
 * Each test then drives taps, scrolls, pulls and broadcasts on that list and polls with `await` or
 * `waitFor` until the adapter, the views or the share data reach the expected state. Paging is
 * seen through the adapter: a page holds ten rows, and an extra loading row is counted while the
 * next page is on its way.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CircleFeedItemEntity;
import com.norrotra.jihequan.ui.circle.fragment.FeedListFragment;
import com.norrotra.jihequan.ui.friend.UserShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedListFragmentTest extends ShareTestBase {

    @Test
    public void feedShowsPicturesVoiceLikersCommentsAndPages() throws Exception {
        // The author's posts, like and comment are all made under this login, before the second
        // user sees them.
        logIn("13800000611", "阿甲", "secret");
        long authorId = MyApplication.getUserEntity().getUserId();
        long circle = createCircle("读书圈");
        // Ten text posts, then the media post last, so it is the newest: eleven shares fill page
        // one with ten rows and leave "第1条" alone on page two.
        for (int i = 1; i <= 10; i++) {
            post(circle, "第" + i + "条", null);
        }
        post(circle, "带图带声", clip("a.mp4"), picture("p.png", 64));
        // Page 0, index 0 is the newest share, the one with the picture and the clip.
        final long dataId = background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication())
                .getFeedsByCircleId(circle, 0)).get(0).getDataId();
        // A like and a comment from the author give the second user exactly one liker and one
        // comment line to check.
        background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).toLike(dataId));
        background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).toComment(dataId, "好看"));

        // A second account joins before opening the feed, so the row is seen by someone other than
        // the author.
        logIn("13800000612", "阿乙", "secret");
        join(circle);
        RecyclerView feed = openFeed(circle);
        View first = row(feed, 0);
        assertEquals("带图带声", text(first, R.id.textContent));
        assertEquals(1, ((GridView) first.findViewById(R.id.gridHallImg)).getAdapter().getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.viewVoice).getVisibility());
        assertEquals(1, ((AdapterView<?>) first.findViewById(R.id.listPraise)).getAdapter().getCount());
        assertEquals("阿甲: 好看", text(first, R.id.textReviewContent));
        // The four leading spaces are part of the text the row sets.
        assertEquals("    来自 读书圈", text(first, R.id.textBeFromCircleName));

        // Eleven shares but ten rows: only the first page is loaded.
        assertEquals(10, feed.getAdapter().getItemCount());
        // A scroll far past the end reaches the bottom and asks for the next page.
        feed.scrollBy(0, 100000);
        // The count of 11 can be met by the loading row alone, so view type 1 at index 10 is
        // checked as well, to wait for the real row.
        await(() -> feed.getAdapter().getItemCount() == 11 && feed.getAdapter().getItemViewType(10) == 1);
        // The row at 10 may lie outside the laid-out area, so the list is scrolled there and the
        // test waits until it has a bound holder.
        feed.scrollToPosition(10);
        await(() -> feed.findViewHolderForAdapterPosition(10) != null);
        assertEquals("第1条", text(row(feed, 10), R.id.textContent));

        // the same list, of one user's shares
        UserShareActivity mine = Robolectric.buildActivity(UserShareActivity.class, new Intent()
                .putExtra("userId", authorId).putExtra("userName", "阿甲")).setup().get();
        RecyclerView shares = (RecyclerView) mine.findViewById(android.R.id.list);
        await(() -> shares.getChildCount() > 0);
        assertEquals("带图带声", text(row(shares, 0), R.id.textContent));
    }

    @Test
    public void likeTogglesAndCommentShowsFromTheFeed() throws Exception {
        logIn("13800000613", "阿甲", "secret");
        long circle = createCircle("美食圈");
        post(circle, "晚饭", null);
        logIn("13800000614", "阿乙", "secret");
        join(circle);
        RecyclerView feed = openFeed(circle);
        // The count is asserted right after the click, with no wait; only the stored share is
        // awaited afterwards.
        row(feed, 0).findViewById(R.id.textPraise).performClick();
        assertEquals("1", text(row(feed, 0), R.id.textPraise));
        await(() -> firstShare(circle).isCurrentUserIsPraise());
        // A second tap on the same row takes the like back, and both the shown and the stored
        // count return to 0.
        row(feed, 0).findViewById(R.id.textPraise).performClick();
        assertEquals("0", text(row(feed, 0), R.id.textPraise));
        await(() -> firstShare(circle).getPraiseCount() == 0);

        // The feed's context is the activity holding it, which owns the comment bar.
        Activity great = (Activity) feed.getContext();
        row(feed, 0).findViewById(R.id.textReview).performClick();
        // A comment of two spaces is not sent, so the bar stays open.
        type(great, R.id.editReview, "  ");
        click(great, R.id.btnReview);
        assertEquals(View.VISIBLE, great.findViewById(R.id.bottomBar).getVisibility());
        type(great, R.id.editReview, "真香");
        click(great, R.id.btnReview);
        // A comment shows as "name: text" once it is accepted.
        await(() -> "阿乙: 真香".equals(text(row(feed, 0), R.id.textReviewContent)));
        assertEquals("1", text(row(feed, 0), R.id.textReview));
        assertEquals(1, firstShare(circle).getCommentCount());

        // a second comment goes on top, and stays there after a reload
        row(feed, 0).findViewById(R.id.textReview).performClick();
        type(great, R.id.editReview, "再来一碗");
        click(great, R.id.btnReview);
        // The newer comment comes first, one comment per line.
        String shown = "阿乙: 再来一碗\n阿乙: 真香";
        await(() -> shown.equals(text(row(feed, 0), R.id.textReviewContent)));
        // openFeed is called again, so the order is checked on a freshly loaded list.
        assertEquals(shown, text(row(openFeed(circle), 0), R.id.textReviewContent));
    }

    @Test
    public void failedLoadsLetTheNextPullAndPageThroughAndAPostRefreshesOnlyTheShownFeed() throws Exception {
        logIn("13800000616", "阿甲", "secret");
        long circle = createCircle("电影圈");
        // Eleven posts: one more than a page, so paging can be tried later.
        for (int i = 1; i <= 11; i++) {
            post(circle, "第" + i + "部", null);
        }
        RecyclerView feed = openFeed(circle);
        GreatActivity great = (GreatActivity) feed.getContext();
        FeedListFragment fragment = null;
        // Only FeedListFragment pages are kept; the last one found wins.
        for (Fragment page : great.getSupportFragmentManager().getFragments()) {
            fragment = page instanceof FeedListFragment ? (FeedListFragment) page : fragment;
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refreshView);

        // a pull that fails stops spinning, and the next one loads
        network(false);
        // onRefresh is called directly instead of pulling, with the network off.
        fragment.onRefresh();
        await(() -> !refresh.isRefreshing());
        network(true);
        // Posted after the network is back, so a successful pull is proven by this share being on
        // top.
        post(circle, "新片", null);
        fragment.onRefresh();
        await(() -> !refresh.isRefreshing());
        assertEquals("新片", text(row(feed, 0), R.id.textContent));

        // a page that fails drops its loading row, and the next scroll loads it
        network(false);
        feed.scrollBy(0, 100000);
        // The loading row is added at once, 10 rows plus 1.
        assertEquals(11, feed.getAdapter().getItemCount());
        // The failed page takes the loading row away again.
        await(() -> feed.getAdapter().getItemCount() == 10);
        network(true);
        // A small scroll is enough to ask again once the first try has failed; 12 = 10 rows plus
        // the 2 oldest of 12 shares.
        feed.scrollBy(0, -10);
        await(() -> feed.getAdapter().getItemCount() == 12 && feed.getAdapter().getItemViewType(11) == 1);

        // a post refreshes the feed while its page is shown, and leaves the view it had before alone
        ViewPager pager = (ViewPager) great.findViewById(R.id.viewpager);
        // Page 2 of the pager, not the feed's page 0.
        pager.setCurrentItem(2, false);
        // The broadcast names this circle by its id extra.
        Intent posted = new Intent("com.norrotra.jihequan.new_idea_posted")
                .putExtra("com.norrotra.jihequan.circle_id", circle);
        LocalBroadcastManager.getInstance(great).sendBroadcastSync(posted);
        // sendBroadcastSync delivers before returning, so a refresh would already show here; while
        // another page is shown none starts.
        assertFalse(refresh.isRefreshing());
        pager.setCurrentItem(0, false);
        // The refresh layout is read again from the fragment's current view, not reused from
        // before the page switch.
        SwipeRefreshLayout shown = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refreshView);
        await(() -> !shown.isRefreshing());
        LocalBroadcastManager.getInstance(great).sendBroadcastSync(posted);
        // With the feed's page shown, the same broadcast starts a refresh at once.
        assertTrue(shown.isRefreshing());
        await(() -> !shown.isRefreshing());
    }

    @Test
    public void voiceClipIsDownloadedThenAnimatesUntilItEnds() throws Exception {
        logIn("13800000615", "阿甲", "secret");
        long circle = createCircle("音乐圈");
        post(circle, "听听", clip("song.mp4"));
        RecyclerView feed = openFeed(circle);
        // 500 is passed here; the clock is later moved 600 ms, past it.
        clipsLast(500);
        row(feed, 0).findViewById(R.id.viewVoice).performClick();
        // The progress bar shows while the clip is fetched.
        View loading = row(feed, 0).findViewById(R.id.progressVoiceLoad);
        assertEquals(View.VISIBLE, loading.getVisibility());
        ImageView icon = (ImageView) row(feed, 0).findViewById(R.id.imgVoiceIcon);
        // The icon turns into a running animation once playback begins, and the progress bar is
        // gone by then.
        waitFor(() -> icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the clip has run out, the icon goes back to the still ic_voice3 drawable.
        assertEquals(R.drawable.ic_voice3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clipPickedWhileAnotherDownloadsKeepsPlaying() throws Exception {
        logIn("13800000616", "阿乙", "secret");
        long circle = createCircle("歌圈");
        post(circle, "旧歌", clip("old.mp4"));
        post(circle, "新歌", clip("new.mp4"));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created is recorded, so the last one is the player in use.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RecyclerView feed = openFeed(circle);
        clipsLast(500);
        // the newer clip once, so it is kept
        row(feed, 0).findViewById(R.id.viewVoice).performClick();
        // An empty background call lets the earlier background work complete first; the test in
        // GreatActivityTest does the same.
        background(() -> null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the older clip is still downloading when the kept one is picked
        row(feed, 1).findViewById(R.id.viewVoice).performClick();
        row(feed, 0).findViewById(R.id.viewVoice).performClick();
        // The data source the newest player holds right after the newer clip is picked again.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        DataSource newer = player.getDataSource();
        // The older clip's download now completes, and the player must still hold the newer clip.
        background(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newer, player.getDataSource());
    }
}
