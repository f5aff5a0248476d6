/*
 * Tests of the share detail screen: comment paging, liking, commenting, the likers list, retrying
 * after network failures, and reporting a share. Data is seeded through FeedApi calls in
 * background() as one user. A second user then joins and opens the detail through openFeed and
 * openDetail. network() switches the test server's reachability on and off so that both failure
 * toasts and retries can be checked.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CirclePraiseEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubs.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleSharePicDetailActivityTest extends ShareTestBase {

    @Test
    public void detailPagesCommentsLikesCommentsAndListsLikers() throws Exception {
        logIn("13800000621", "阿甲", "secret");
        long circle = createCircle("旅行圈");
        post(circle, "春游", clip("v.mp4"), picture("1.png", 64), picture("2.png", 64));
        final long dataId = background(() -> FeedApi.getInstance(
                RuntimeEnvironment.getApplication()).getFeedsByCircleId(circle, 0)).get(0).getDataId();
        // Twelve comments make more than one page, since a page shows ten.
        for (int i = 1; i <= 12; i++) {
            final String comment = "评论" + i;
            background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).toComment(dataId, comment));
        }
        background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).toLike(dataId));
        logIn("13800000622", "阿乙", "secret");
        join(circle);
        CircleSharePicDetailActivity detail = openDetail(openFeed(circle), 0);

        // header + 10 comments + footer, then the next page once the list comes to rest
        ListView comments = (ListView) detail.findViewById(android.R.id.list);
        await(() -> comments.getAdapter().getCount() == 12);
        assertEquals("春游", text(detail, R.id.textContent));
        assertEquals(2, ((GridView) detail.findViewById(R.id.gridHallImg)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewVoice).getVisibility());
        // The count shows all 12 comments even though only ten are listed so far.
        assertEquals("已有 12 条评论", text(detail, R.id.textReviewCount));
        // Reporting the list at rest fetches the next page. 14 rows is the header, all 12 comments
        // and the footer.
        detail.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> comments.getAdapter().getCount() == 14);

        click(detail, R.id.textPraise);
        // The second user's like raises the count from the creator's 1 to 2.
        assertEquals("2", text(detail, R.id.textPraise));
        type(detail, R.id.editReview, "我也去");
        click(detail, R.id.btnReview);
        await(() -> "已有 13 条评论".equals(text(detail, R.id.textReviewCount)));
        assertEquals(13, firstShare(circle).getCommentCount());

        // a tap on the likers opens the list of who liked
        View likers = detail.findViewById(R.id.listPraise);
        // A down and an up at the same point 50 ms apart make a tap. The 400 ms idle then lets the
        // main looper run the tap's delayed handling before the likers screen is looked for.
        long now = SystemClock.uptimeMillis();
        likers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        likers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        CircleShareLikeActivity likes = next(detail, CircleShareLikeActivity.class);
        ListView names = (ListView) likes.findViewById(android.R.id.list);
        await(() -> names.getAdapter().getCount() == 2);
        // The latest liker is listed first.
        assertEquals("阿乙", ((CirclePraiseEntity) names.getAdapter().getItem(0)).getUserName());
        assertEquals("阿甲", ((CirclePraiseEntity) names.getAdapter().getItem(1)).getUserName());
    }

    @Test
    public void failedPageIsAskedAgainAndCommentAfterFailedDetailIsAdded() throws Exception {
        logIn("13800000624", "阿丁", "secret");
        long circle = createCircle("摄影圈");
        post(circle, "日落", null);
        final long dataId = background(() -> FeedApi.getInstance(
                RuntimeEnvironment.getApplication()).getFeedsByCircleId(circle, 0)).get(0).getDataId();
        for (int i = 1; i <= 12; i++) {
            final String comment = "评论" + i;
            background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).toComment(dataId, comment));
        }
        CircleSharePicDetailActivity detail = openDetail(openFeed(circle), 0);
        ListView comments = (ListView) detail.findViewById(android.R.id.list);
        await(() -> comments.getAdapter().getCount() == 12);

        // a page that fails while the network is down is asked for at the next rest
        network(false);
        detail.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failed page is not counted as loaded, so the next rest asks for it again once the
        // network is back.
        waitForToast(detail.getString(R.string.error_99999));
        network(true);
        detail.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> comments.getAdapter().getCount() == 14);

        // the detail fails to load; a comment sent once the network is back is added
        network(false);
        int toasts = ShadowToast.shownToastCount();
        CircleSharePicDetailActivity failed = Robolectric.buildActivity(CircleSharePicDetailActivity.class,
                new Intent().putExtra(CircleSharePicDetailActivity.KEY_DATA_ID, dataId)).setup().get();
        // With the network down, a freshly built detail screen shows two failure toasts.
        await(() -> ShadowToast.shownToastCount() == toasts + 2);
        network(true);
        type(failed, R.id.editReview, "真美");
        click(failed, R.id.btnReview);
        ListView list = (ListView) failed.findViewById(android.R.id.list);
        // Three rows means the header, the one new comment and the footer, even though the detail
        // never loaded.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(13, firstShare(circle).getCommentCount());
    }

    @Test
    public void reportThanksAndReachesServer() throws Exception {
        logIn("13800000623", "阿丙", "secret");
        long circle = createCircle("杂谈圈");
        post(circle, "广告", null);
        CircleSharePicDetailActivity detail = openDetail(openFeed(circle), 0);
        menu(detail, R.id.textReport);
        CircleShareReportActivity report = next(detail, CircleShareReportActivity.class);
        ListView reasons = (ListView) report.findViewById(android.R.id.list);
        // Choosing position 3 sends report type 3, which the server then records.
        reasons.performItemClick(null, 3, 3);
        waitForToast("集合有你更健康");
        assertTrue(report.isFinishing());
        await(() -> ServerState.reportTypes(server).equals(Arrays.asList(3)));
    }
}
