/*
 * Covers the profile screen opened from the Mine tab. Nickname, sex and signature are edited on
 * their own sub-screens, and bad nicknames must be refused. An avatar is picked in the gallery and
 * cropped before upload, the camera is not opened when no picture file can be made, and the upload
 * call reports a missing file. Gallery and crop results are fed back through the activity's
 * shadow, and small PNGs written with ImageIO serve as the picked and cropped pictures.
 */
package com.norrotra.jihequan.ui.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.ui.gallery.GalleryActivity;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static android.app.Activity.RESULT_OK;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MineInfoActivityTest extends AppTestBase {

    private MainActivity main;

    /** Logs in and opens the profile from the Mine tab. */
    private MineInfoActivity openProfile() throws Exception {
        main = logIn("13800000011", "老王", "secret11");
        click(main, R.id.radioMine);
        // The profile row exists only after the Mine tab has built its views.
        waitFor(() -> main.findViewById(R.id.viewModifyInfo) != null);
        click(main, R.id.viewModifyInfo);
        return next(main, MineInfoActivity.class);
    }

    /**
     * Every profile row reuses the id textRight for its value, so the lookup is scoped to the row
     * with the given id. Searching the whole activity would return the first row's text instead.
     */
    private static String right(MineInfoActivity info, int id) {
        return ((TextView) info.findViewById(id).findViewById(R.id.textRight)).getText().toString();
    }

    @Test
    public void editsSaveAndShowOnReturn() throws Exception {
        MineInfoActivity info = openProfile();
        // The phone number used to log in is shown read-only on the profile.
        assertEquals("13800000011", right(info, R.id.viewTel));
        click(info, R.id.viewNickName);
        ModifyNicknameActivity nick = next(info, ModifyNicknameActivity.class);
        type(nick, R.id.editNickname, "王老五");
        click(nick, R.id.textRight);
        // Waiting until the nickname screen is finishing before opening the next sub-screen keeps
        // one edit in flight at a time.
        waitFor(nick::isFinishing);
        click(info, R.id.viewSex);
        ModifySexActivity sex = next(info, ModifySexActivity.class);
        ((RadioButton) sex.findViewById(R.id.radioGirl)).setChecked(true);
        click(sex, R.id.textRight);
        waitFor(sex::isFinishing);
        click(info, R.id.viewSignature);
        ModifySignatureActivity sign = next(info, ModifySignatureActivity.class);
        type(sign, R.id.editSignature, "读书");
        click(sign, R.id.textRight);
        waitFor(sign::isFinishing);
        // Under Robolectric the sub-screens never paused info, so its resume is driven by hand.
        // The three checks below rely on onResume showing the edited values.
        getInstrumentation().callActivityOnResume(info);
        assertEquals("王老五", right(info, R.id.viewNickName));
        assertEquals("女", right(info, R.id.viewSex));
        assertEquals("读书", ((TextView) info.findViewById(R.id.textSignature)).getText().toString());
        // The same pause and resume on main lets the Mine tab show the new nickname. It may arrive
        // later, hence a wait rather than an assert.
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor(() -> "王老五".equals(((TextView) main.findViewById(R.id.textNickName)).getText().toString()));
    }

    @Test
    public void invalidNicknameRefused() throws Exception {
        MineInfoActivity info = openProfile();
        click(info, R.id.viewNickName);
        ModifyNicknameActivity nick = next(info, ModifyNicknameActivity.class);
        // A lone space must count as empty, so the nickname is checked after trimming.
        type(nick, R.id.editNickname, " ");
        click(nick, R.id.textRight);
        waitForToast("昵称不能为空");
        // Seventeen characters, one over the limit named in the toast.
        type(nick, R.id.editNickname, "一二三四五六七八九十一二三四五六七");
        click(nick, R.id.textRight);
        waitForToast("昵称不能超过16个字");
        // Neither refusal closes the screen or changes the cached user's name.
        assertFalse(nick.isFinishing());
        assertEquals("老王", MyApplication.getUserEntity().getName());
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndShown() throws Exception {
        MineInfoActivity info = openProfile();
        File dir = Files.createTempDirectory("avatar").toFile();
        // Red is used for the picked picture and green for the cropped one, so their files differ
        // and the byte check below can tell which was uploaded.
        File picked = png(new File(dir, "picked.png"), 0xff0000);
        click(info, R.id.viewAvatar);
        // Item 1 of the avatar dialog leads to the gallery, as asserted next; item 0 is the
        // camera, used in the test below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        GalleryPicEntity pic = new GalleryPicEntity();
        pic.imagePath = picked.getPath();
        // The gallery's answer carries a GalleryPicEntity under "selectPic" whose imagePath is the
        // picked file. The activity then starts the crop intent read next.
        shadowOf(info).receiveResult(gallery.intent, RESULT_OK, new Intent().putExtra("selectPic", pic));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The test plays the crop app's part by writing a picture to the Uri the activity placed
        // in the crop intent's "output" extra.
        File cropped = png(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 0x00ff00);
        // The result has no data, so the activity has to take the cropped picture from the output
        // path it chose.
        shadowOf(info).receiveResult(crop.intent, RESULT_OK, null);
        waitForToast("修改成功");
        String avatar = MyApplication.getUserEntity().getAvatar();
        // The stored avatar URL is fetched, and its bytes must equal the cropped file, not the
        // picked one.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), new URL(avatar).openStream().readAllBytes());
        ImageView img = (ImageView) info.findViewById(R.id.imgAvatar);
        waitFor(() -> {
            // Picasso hands its results over after a delay of the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return img.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void photoWithNowhereToSaveItOpensNoCamera() throws Exception {
        MineInfoActivity info = openProfile();
        // a file where the app keeps its pictures' folder: no picture file can be made there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = new File(Environment.getExternalStorageDirectory(), "norrotra/jihequan/image");
        images.getParentFile().mkdirs();
        // An empty file takes the path of the image folder, so no folder, and no picture file
        // inside it, can be created there.
        Files.write(images.toPath(), new byte[0]);
        click(info, R.id.viewAvatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the camera must start no activity at all.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /**
     * Writes a 40×40 RGB PNG whose pixel (0,0) has the given colour and whose other pixels stay
     * black; returns the same file.
     */
    private static File png(File file, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void missingFileGivesFileMessage() {
        try {
            // The call must throw for a path that does not exist; fail() is reached only if it
            // returns.
            UserApi.getInstance(RuntimeEnvironment.getApplication()).modifyAvatar("/no/such/avatar.jpg");
            fail();
        } catch (ApiException e) {
            // The message has to be the app's string error_20003, not the underlying exception
            // text.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_20003), e.getMessage());
        }
    }
}
