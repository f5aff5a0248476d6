/*
 * Tests of the share composer and of FeedApi.createShare, built on ShareTestBase helpers. @Config
 * installs ShareTestBase.Microphone, and the recording test inspects the last recorder it made.
 * Screen tests go from the feed to the composer, add a picture, a voice clip and text, then post.
 * After posting they check the top of the feed. API tests call createShare in background() and
 * read the result back with firstShare.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.gallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShareTestBase.Microphone.class)
public class CircleSharePicActivityTest extends ShareTestBase {

    /**
     * The feed's own activity owns the right title button that opens the composer.
     */
    private CircleSharePicActivity openShare(RecyclerView feed) throws Exception {
        Activity great = (Activity) feed.getContext();
        click(great, R.id.imgBtnRight);
        return next(great, CircleSharePicActivity.class);
    }

    @Test
    public void textPictureAndVoiceShareHeadsTheFeed() throws Exception {
        logIn("13800000601", "阿发", "secret");
        long circle = createCircle("摄影圈");
        // An older share is posted first, so the new one must land above it for the test to pass.
        post(circle, "旧的分享", null);
        RecyclerView feed = openFeed(circle);
        CircleSharePicActivity share = openShare(feed);
        type(share, R.id.editIdeaInfo, "今天的晚霞");

        // a picture from the gallery: its folder, then the picture
        showPictures(picture("sunset.png", 200));
        ((GridView) share.findViewById(R.id.gridViewPic)).getChildAt(0)
                .findViewById(R.id.imageSelect).performClick();
        // Item 1 of the picture dialog chooses the gallery; the started gallery intent is then
        // built as a real activity.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(share).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        GridView folders = (GridView) gallery.findViewById(R.id.gridGallery);
        folders.performItemClick(null, 0, 0);
        folders.performItemClick(null, 0, 0);
        // Returns the gallery's result code and intent to the composer, as a return from the
        // gallery would.
        shadowOf(share).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        await(() -> ((GridView) share.findViewById(R.id.gridViewPic)).getAdapter().getCount() == 2);

        // a voice clip, played back: the icon animates until the clip ends
        recordASecond(share);
        click(share, R.id.viewVoice);
        // Running the main looper lets playback start before the animation is checked.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable playing = (AnimationDrawable) share.findViewById(R.id.imgVoiceIcon).getBackground();
        assertTrue(playing.isRunning());
        // 600 ms passes the clip's 500 ms length, so the end of playback has stopped the
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(playing.isRunning());

        click(share, R.id.textRight);
        await(share::isFinishing);
        // Two items means the older share plus the new one, which sits at child 0.
        await(() -> feed.getAdapter().getItemCount() == 2);
        TextView first = (TextView) feed.getChildAt(0).findViewById(R.id.textContent);
        assertEquals("今天的晚霞", first.getText().toString());
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.viewVoice).getVisibility());
        assertEquals(1, ((GridView) feed.getChildAt(0).findViewById(R.id.gridHallImg)).getAdapter().getCount());
    }

    /** Records for a second through the screen's buttons; played back, the clip lasts 500 ms. */
    private void recordASecond(CircleSharePicActivity share) throws Exception {
        click(share, R.id.viewAddVoice);
        click(share, R.id.btnRecordingStart);
        // The second click on the same button stops the recording once the timer shows one second.
        waitFor(() -> "00:01".equals(((TextView) share.findViewById(R.id.textRecordingTime)).getText().toString()));
        click(share, R.id.btnRecordingStart);
        // The recorded clip is then set to last 500 ms on playback.
        clipsLast(500);
    }

    @Test
    public void recordingEndedAtOnceOrLeftRunningIsReleased() throws Exception {
        CircleSharePicActivity share = Robolectric.buildActivity(CircleSharePicActivity.class).setup().get();
        click(share, R.id.viewAddVoice);
        click(share, R.id.btnRecordingStart);
        // Stopping right after starting gives a recording too short to keep: a failure toast, no
        // voice view, and the recorder is released.
        click(share, R.id.btnRecordingStart);
        waitForToast("录音失败");
        assertEquals(View.GONE, share.findViewById(R.id.viewVoice).getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());

        // left through the home key while recording, then destroyed
        ActivityController<CircleSharePicActivity> left = Robolectric.buildActivity(CircleSharePicActivity.class).setup();
        click(left.get(), R.id.viewAddVoice);
        click(left.get(), R.id.btnRecordingStart);
        // Pausing and stopping the screen leaves the recorder running; only destroying it releases
        // the recorder.
        left.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());
        left.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
    }

    @Test
    public void voicePlayedAgainWhilePlayingRestarts() throws Exception {
        CircleSharePicActivity share = Robolectric.buildActivity(CircleSharePicActivity.class).setup().get();
        recordASecond(share);
        click(share, R.id.viewVoice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The second click comes 300 ms into the first clip and restarts playback. At 600 ms the
        // first clip would have ended at 500 ms, yet the animation still runs. At 900 ms the
        // second clip, started at 300 ms and lasting 500 ms, has ended.
        click(share, R.id.viewVoice);
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable again = (AnimationDrawable) share.findViewById(R.id.imgVoiceIcon).getBackground();
        // the first clip's end, 500 ms in, no longer stops the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(again.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(again.isRunning());
    }

    @Test
    public void itemsWithNothingToUploadPostTheText() throws Exception {
        logIn("13800000604", "阿字", "secret");
        long circle = createCircle("文字圈");
        // Neither item has a file to upload: one is plain text and the other an image with an
        // empty path and size "0,0". The share is expected to carry just the text as its first
        // content item.
        background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).createShare(circle, "只有字",
                null, Arrays.asList(new DataItemEntity("text"), new DataItemEntity("image", "", "0,0"))));
        assertEquals("只有字", firstShare(circle).getContentItems().get(0).getValue());
    }

    @Test
    public void shareRefusedByTheServerCanBeSentAgain() throws Exception {
        logIn("13800000605", "阿主", "secret");
        long circle = createCircle("重发圈");
        // The second user is not yet a member, so the first call fails with an ExecutionException
        // whose cause carries the server's message.
        logIn("13800000606", "阿再", "secret");
        DataItemEntity voice = new DataItemEntity("voice", clip("again.mp4").getPath(), "2");
        List<DataItemEntity> items = Arrays.asList(new DataItemEntity("image", picture("again.png", 64).getPath(), "64,64"));
        Callable<String> share = () -> FeedApi.getInstance(RuntimeEnvironment.getApplication())
                .createShare(circle, "再发一次", voice, items);
        try {
            background(share);
            fail("not a member yet");
        } catch (ExecutionException e) {
            assertEquals("你还不是该圈成员", e.getCause().getMessage());
        }
        join(circle);
        // After joining, the same Callable succeeds, and the share holds three content items, as
        // many as the text, the voice clip and the picture.
        background(share);
        assertEquals(3, firstShare(circle).getContentItems().size());
    }

    @Test
    public void emptyShareRefused() throws Exception {
        logIn("13800000602", "阿空", "secret");
        long circle = createCircle("空圈");
        CircleSharePicActivity share = openShare(openFeed(circle));
        // Text of only spaces, with no picture or voice, counts as an empty share.
        type(share, R.id.editIdeaInfo, "   ");
        click(share, R.id.textRight);
        waitForToast("输入一段文字或者选择一张照片或者输入一段语音吧");
        assertFalse(share.isFinishing());
    }
}
