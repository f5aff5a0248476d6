package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.gallery.GalleryActivity;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Circles made through the app's own CircleApi, and users signing in again, for the circle tests. */
abstract class CircleTestBase extends AppTestBase {

    /** Lets the screens' background calls end against this test's server, so none posts into the next test. */
    /** Creates a circle as the signed in user, with a made-up icon file; returns its id. */
    protected long createCircle(Context context, long parentId, String name, JoinRule rule, String password)
            throws Exception {
        File icon = new File(context.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        String reply = CircleApi.getInstance(context).createCircle(parentId, name, icon.getPath(), name + "的简介",
                "", rule, password, "CREATOR");
        return new JSONObject(reply).getJSONObject("data").getJSONObject("circle").getLong("circleId");
    }

    /** Registers a user in a session of its own and joins the circle in it. */
    protected void registerAndJoin(String phone, String nickname, long circleId) throws Exception {
        CookieManager cookies = new CookieManager();
        call(cookies, "/x1371/login/sendAuthCode?phone=" + phone, null);
        call(cookies, "/x1371/register/step2", new JSONObject().put("phone", phone).put("nickname", nickname)
                .put("password", "secret").put("sex", "女").put("authCode", server.lastAuthCode(phone)).toString());
        call(cookies, "/x1371/circle/join", new JSONObject().put("circleId", circleId).toString());
    }

    protected long club;
    protected long group;

    /**
     * A creator's circle 读书会 with its sub-circle 小说组, both joined by a second user, who signs in
     * again after the creator posted in the sub-circle; returns the joiner's main screen.
     */
    protected MainActivity joinerWithSubCircleNews(String creatorPhone, String joinerPhone) throws Exception {
        MainActivity creator = logIn(creatorPhone, "圈主", "secret1");
        club = createCircle(creator, 0, "读书会", JoinRule.UNRESERVED, null);
        group = createCircle(creator, club, "小说组", JoinRule.UNRESERVED, null);
        MainActivity joiner = logIn(joinerPhone, "新人", "secret2");
        waitFor(() -> grid(joiner).getAdapter().getItemCount() == 2);
        CircleApi.getInstance(joiner).joinCircle(club, "", "");
        CircleApi.getInstance(joiner).joinCircle(group, "", "");

        // the creator's own check of news must be done before the post, or it would count as seen
        final long seen = SharedPreferencesHelper.getInstance(joiner).getCircleUpdateTs();
        creator = logInAs(creatorPhone, "secret1");
        waitFor(() -> SharedPreferencesHelper.getInstance(MyApplication.mContext).getCircleUpdateTs() != seen);
        FeedApi.getInstance(creator).createShare(group, "第一章读完了", null, null);
        return logInAs(joinerPhone, "secret2");
    }

    /** Picks a picture in the gallery and plays the system crop, which writes where it is asked. */
    protected void pickIcon(CircleCreateAndModifyActivity create) throws Exception {
        pickIcon(create, true);
    }

    /** As above; unless the user crops, the crop screen is left and writes nothing. */
    protected void pickIcon(CircleCreateAndModifyActivity create, boolean crops) throws Exception {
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
        if (!crops) {
            shadowOf(create).receiveResult(crop, Activity.RESULT_CANCELED, null);
            return;
        }
        Uri output = crop.getParcelableExtra("output");
        File cropped = new File(output.getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{4, 5, 6});
        }
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
    }

    protected RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(android.R.id.list);
    }

    /** The grid's tile at position, once it is laid out (else null). */
    protected CircleFragment.CircleShortcutAdapter.CircleShortcutHolder tile(MainActivity main, int position) {
        return (CircleFragment.CircleShortcutAdapter.CircleShortcutHolder)
                grid(main).findViewHolderForAdapterPosition(position);
    }
}
