package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CircleFeedShareDetailEntity;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.DataItemEntity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Circles, shares and device stand-ins for the share screens' tests. */
public abstract class ShareTestBase extends AppTestBase {

    /**
     * Stand-in for the microphone: a recording leaves a short clip in the recorder's output file. One
     * stopped within half a second holds no audio, and stop throws, as a device's does.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /** The recorder that started last. */
        static Microphone last;
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.nanoTime();
            last = this;
        }

        @Implementation
        @Override
        protected void stop() {
            if (System.nanoTime() - started < 500_000_000L) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stand-in for the device's MediaStore: one folder "Camera" holding the picture given. */
    public static class Pictures extends DeviceProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/images/media")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals("_id") ? 1 : column.equals("bucket_id") ? "b1"
                            : column.equals("_size") ? picture.length() : column.equals("_data")
                            ? picture.getPath() : "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    protected void showPictures(File picture) {
        Pictures.picture = picture;
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    /** Every clip plays for the given time on Robolectric's media player. */
    protected void clipsLast(int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The network goes down (each call fails as the app's network error) or comes back. */
    protected void network(boolean up) {
        System.setProperty(HttpUtils.SERVER_SETTING, up ? server.baseUrl() : "http://127.0.0.1:1");
    }

    /** Runs the main looper's clock on while waiting, so posted delays and layout passes run. */
    protected void await(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    protected File picture(String name, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    protected File clip(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return file;
    }

    /** Creates a circle as the user logged in, through the app's call; the app's circle cache then has it. */
    protected long createCircle(final String name) throws Exception {
        final String icon = picture(name + ".png", 64).getPath();
        String reply = background(() -> CircleApi.getInstance(RuntimeEnvironment.getApplication())
                .createCircle(0, name, icon, "简介", "描述", CircleItemEntity.JoinRule.UNRESERVED, "", "CREATOR"));
        background(() -> CircleApi.getInstance(RuntimeEnvironment.getApplication()).getMyCircle());
        return new JSONObject(reply).getJSONObject("data").getJSONObject("circle").getLong("circleId");
    }

    protected void join(final long circleId) throws Exception {
        background(() -> CircleApi.getInstance(RuntimeEnvironment.getApplication()).joinCircle(circleId, "", ""));
    }

    /** Posts a share as the user logged in, through the app's call: text, a voice clip or null, pictures. */
    protected void post(final long circleId, final String text, final File voice, File... pictures)
            throws Exception {
        final DataItemEntity[] images = new DataItemEntity[pictures.length];
        for (int i = 0; i < pictures.length; i++) {
            images[i] = new DataItemEntity("image", pictures[i].getPath(), "64,64");
        }
        background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).createShare(circleId, text,
                voice == null ? null : new DataItemEntity("voice", voice.getPath(), "2"), Arrays.asList(images)));
    }

    /** Opens the circle's screen; its first tab is the circle's feed, returned once it shows rows. */
    protected RecyclerView openFeed(long circleId) throws Exception {
        GreatActivity great = Robolectric.buildActivity(GreatActivity.class,
                new Intent().putExtra("circleId", circleId)).setup().get();
        final RecyclerView list = (RecyclerView) great.findViewById(android.R.id.list);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) great.findViewById(R.id.refreshView);
        await(() -> !refresh.isRefreshing());
        return list;
    }

    /** The row the feed shows at the adapter position. */
    protected View row(RecyclerView feed, int position) {
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The detail of the share heading the circle's feed, as the server now has it. */
    protected CircleFeedShareDetailEntity firstShare(final long circleId) throws Exception {
        final long dataId = background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication())
                .getFeedsByCircleId(circleId, 0)).get(0).getDataId();
        return background(() -> FeedApi.getInstance(RuntimeEnvironment.getApplication()).getShareDetailByDataId(dataId));
    }

    /** Opens the detail of the share at the feed's position by tapping its row. */
    protected CircleSharePicDetailActivity openDetail(RecyclerView feed, int position) throws Exception {
        row(feed, position).performClick();
        return next((Activity) feed.getContext(), CircleSharePicDetailActivity.class);
    }

    /** Picks an entry of the detail's menu (textToCircle, textToFriend, textRefresh, textReport). */
    protected void menu(CircleSharePicDetailActivity detail, int entry) throws Exception {
        await(() -> detail.findViewById(R.id.viewReviewCount) != null
                && ((ListView) detail.findViewById(android.R.id.list)).getVisibility() == View.VISIBLE);
        click(detail, R.id.textRight);
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("DialogMenuFragment") != null);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DialogMenuFragment")).getView()
                .findViewById(entry).performClick();
    }
}
