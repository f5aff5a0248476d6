/*
 * Tests of the main screen's circle grid: which tiles it shows, the edit mode entered by a long
 * press, opening the friends feed, and the QR scanner sending the user to a circle or a person.
 * names() turns the grid into labels, and waitForTiles polls until those labels equal the expected
 * list exactly, in order. That way a test can assert both which tiles are present and which are
 * gone. showCode feeds a QR image from the server into the scanner's camera as a single preview
 * frame.
 */
package com.norrotra.jihequan.ui.circle;

import android.hardware.Camera;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.circle.friend.FriendActivity;
import com.norrotra.jihequan.ui.friend.UserHomePagerActivity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CircleFragmentTest extends CircleTestBase {

    /**
     * Lists one label per adapter position: null for a tile not yet laid out, "+" for a tile whose
     * name is hidden, otherwise the tile's name. A null entry never matches an expected list, so
     * waiting also covers layout.
     */
    private List<String> names(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid(main).getAdapter().getItemCount(); i++) {
            CircleFragment.CircleShortcutAdapter.CircleShortcutHolder tile = tile(main, i);
            names.add(tile == null ? null : tile.name.getVisibility() == View.VISIBLE ? tile.name.getText().toString() : "+");
        }
        return names;
    }

    /**
     * For example, expecting "好友圈", "+" only succeeds once the adapter holds exactly two items and
     * both are laid out with those labels.
     */
    private void waitForTiles(final MainActivity main, final String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        waitFor(() -> want.equals(names(main)));
    }

    @Test
    public void gridShowsJoinedCirclesAndSubCircleNewsOnTheirTile() throws Exception {
        MainActivity joiner = joinerWithSubCircleNews("13800000101", "13800000102");
        // The sub-circle 小说组 gets no tile of its own; the post made in it shows instead as the
        // update hint on its parent's tile.
        waitForTiles(joiner, "好友圈", "读书会", "+");
        final CircleFragment.CircleShortcutAdapter.CircleShortcutHolder tile = tile(joiner, 1);
        waitFor(() -> tile.updateHint.getVisibility() == View.VISIBLE);
    }

    @Test
    public void longPressEditsAndDeleteMarkRemovesTheShortcut() throws Exception {
        MainActivity main = logIn("13800000103", "圈主", "secret3");
        long team = createCircle(main, 0, "登山队", JoinRule.UNRESERVED, null);
        // The circle-change broadcast is sent so that the grid picks up the circle created through
        // the API.
        CircleTools.sendCircleChangeBroadcast(main);
        waitForTiles(main, "好友圈", "登山队", "+");

        // A long press enters edit mode, which drops the add tile and shows the finish-edit text.
        tile(main, 1).cover.performLongClick();
        waitForTiles(main, "好友圈", "登山队");
        assertEquals(View.VISIBLE, main.findViewById(R.id.textFinishEdit).getVisibility());
        // The delete mark removes only the shortcut; the toast says where it can be found again.
        tile(main, 1).delete.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已删除\"登山队\"快捷图标\n你可以在\"我的圈子\"中找回", ShadowToast.getTextOfLatestToast());
        waitForTiles(main, "好友圈");

        // Leaving edit mode restores the add tile and hides the finish-edit text again.
        click(main, R.id.textFinishEdit);
        waitForTiles(main, "好友圈", "+");
        assertEquals(View.GONE, main.findViewById(R.id.textFinishEdit).getVisibility());
        // The user is still a member after the shortcut was removed.
        assertEquals(1, (int) CircleApi.getInstance(main).getCircleDetailByCircleId(team).getCurrentUserIsJoin());
    }

    @Test
    public void gridWithoutStoredCirclesKeepsOnlyTheAddTile() throws Exception {
        MainActivity main = logIn("13800000107", "新人", "secret7");
        waitForTiles(main, "好友圈", "+");
        // the stored circles are emptied, as signing out does
        main.getContentResolver().delete(JihequanContract.Circles.CONTENT_URI, null, null);
        // Even the friends tile goes, leaving the add tile alone.
        waitForTiles(main, "+");
    }

    @Test
    public void friendTileOpensTheFriendsCircleFeed() throws Exception {
        MainActivity main = logIn("13800000104", "小友", "secret4");
        // The share is posted to circle 1, whose feed the friends tile is then expected to open.
        FeedApi.getInstance(main).createShare(1L, "朋友们好", null, null);
        waitForTiles(main, "好友圈", "+");
        tile(main, 0).cover.performClick();
        final FriendActivity friends = next(main, FriendActivity.class);
        waitFor(() -> friends.findViewById(R.id.textContent) != null
                && "朋友们好".contentEquals(((android.widget.TextView) friends.findViewById(R.id.textContent)).getText()));
    }

    /** Shows the camera the server's QR image as one NV21 preview frame, on a white ground. */
    private void showCode(CaptureActivity capture, String qrUrl) throws Exception {
        // The scanner's camera is read from its private field named "camera".
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage image = ImageIO.read(new URL(qrUrl));
        // An NV21 frame holds width × height luma bytes followed by half as many chroma bytes,
        // hence the factor 3/2; a 640×480 preview, for example, needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < image.getHeight() && y < size.height; y++) {
            for (int x = 0; x < image.getWidth() && x < size.width; x++) {
                // Only the luma plane is written, using the low byte of each RGB pixel, which for
                // a black and white code is its grey level. Pixels outside the preview size are
                // dropped.
                frame[y * size.width + x] = (byte) (image.getRGB(x, y) & 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanOpensTheCircleOrTheUserTheCodeNames() throws Exception {
        // makes the scanner user 1002, whose code has a finder-like pattern in its data
        registerUser("13800000106", "路人", "secret6");
        MainActivity main = logIn("13800000105", "扫码人", "secret5");
        long circle = createCircle(main, 0, "摄影社", JoinRule.UNRESERVED, null);
        click(main, R.id.imgBtnRight);
        CaptureActivity capture = next(main, CaptureActivity.class);
        // The circle's code leads to that circle's introduction screen, carrying its id as
        // circleId.
        showCode(capture, CircleApi.getInstance(main).getCircleDetailByCircleId(circle).getQrcodeUrl());
        CircleIntroductionActivity intro = next(capture, CircleIntroductionActivity.class);
        assertEquals(circle, intro.getIntent().getLongExtra("circleId", 0));

        // A second scanner is built because the first has already moved on to the introduction
        // screen.
        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The signed-in user's own code leads to that user's home page.
        showCode(capture, MyApplication.getUserEntity().getQrcodeUrl());
        UserHomePagerActivity home = next(capture, UserHomePagerActivity.class);
        assertEquals(MyApplication.getUserEntity().getUserId(), home.getIntent().getLongExtra("userId", 0));
    }
}
