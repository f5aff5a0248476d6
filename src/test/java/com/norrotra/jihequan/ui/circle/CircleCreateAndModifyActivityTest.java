package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.gallery.GalleryActivity;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleCreateAndModifyActivityTest extends CircleTestBase {

    private CircleCreateAndModifyActivity openCreateFromGrid(final MainActivity main) throws Exception {
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment") != null);
        main.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment").getView()
                .findViewById(R.id.viewCreateCircle).performClick();
        return next(main, CircleCreateAndModifyActivity.class);
    }

    /** Picks a picture in the gallery and plays the system crop, which writes where it is asked. */
    private void pickIcon(CircleCreateAndModifyActivity create) throws Exception {
        click(create, R.id.imgCircle);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(create).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File picture = new File(create.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        GalleryPicEntity picked = new GalleryPicEntity();
        picked.imagePath = "file://" + picture.getPath();
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("selectPic", picked));
        Intent crop = shadowOf(create).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        File cropped = new File(output.getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{4, 5, 6});
        }
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void createsAPasswordCircleThatAppearsOnTheGrid() throws Exception {
        final MainActivity main = logIn("13800000301", "圈主", "secret1");
        CircleCreateAndModifyActivity create = openCreateFromGrid(main);
        type(create, R.id.editCircleName, "跑步团");
        type(create, R.id.editCircleSummary, "每天五公里");
        type(create, R.id.editCircleDescription, "周末一起跑");
        pickIcon(create);

        click(create, R.id.viewGroupPermissions);
        CirclePermissionsActivity permissions = next(create, CirclePermissionsActivity.class);
        click(permissions, R.id.radioNeedPsd);
        type(permissions, R.id.editJoinPsd, "2468");
        assertEquals("8", ((TextView) permissions.findViewById(R.id.textJoinPsd4)).getText().toString());
        click(permissions, R.id.imgBtnLeft);
        assertTrue(permissions.isFinishing());
        shadowOf(create).receiveResult(permissions.getIntent(), Activity.RESULT_OK,
                shadowOf(permissions).getResultIntent());

        click(create, R.id.textRight);
        waitForToast("创建成功！");
        assertTrue(create.isFinishing());
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null
                && "跑步团".contentEquals(tile(main, 1).name.getText()));
        CircleItemEntity circle = CircleApi.getInstance(main).getMyCircle().get(0);
        assertEquals("PASSWORD", circle.getJoinRule());
        assertEquals("2468", circle.getJoinPassword());
        assertTrue(circle.getIcon().startsWith("http"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        CircleCreateAndModifyActivity create = openCreateFromGrid(logIn("13800000302", "圈主", "secret2"));
        type(create, R.id.editCircleName, "  ");
        type(create, R.id.editCircleSummary, "没有名字");
        click(create, R.id.textRight);
        waitForToast("请输入圈子名称");
        assertFalse(create.isFinishing());
    }

    @Test
    public void creatorModifiesTheSummaryFromTheIntroduction() throws Exception {
        MainActivity main = logIn("13800000303", "圈主", "secret3");
        final long id = createCircle(main, 0, "棋社", JoinRule.UNRESERVED, null);
        CircleApi.getInstance(main).getMyCircle();
        final CircleIntroductionActivity intro = Robolectric.buildActivity(CircleIntroductionActivity.class,
                new Intent().putExtra("circleId", id)).setup().get();
        waitFor(() -> intro.findViewById(R.id.imgBtnRight).isShown());
        click(intro, R.id.imgBtnRight);
        CircleCreateAndModifyActivity modify = next(intro, CircleCreateAndModifyActivity.class);
        assertEquals("棋社", ((EditText) modify.findViewById(R.id.editCircleName)).getText().toString());
        assertFalse(modify.findViewById(R.id.editCircleName).isEnabled());
        type(modify, R.id.editCircleSummary, "每周六下棋");
        click(modify, R.id.textRight);
        waitForToast("修改成功！");
        assertEquals("每周六下棋", CircleApi.getInstance(main).getCircleDetailByCircleId(id).getSummary());
    }
}
