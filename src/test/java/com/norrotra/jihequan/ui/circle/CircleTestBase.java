package com.norrotra.jihequan.ui.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Circles made through the app's own CircleApi, and users signing in again, for the circle tests. */
abstract class CircleTestBase extends AppTestBase {

    /** Signs an already registered user in through the login screen. */
    protected MainActivity signIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhoneNum, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        return next(login, MainActivity.class);
    }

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

    protected RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(android.R.id.list);
    }

    /** The grid's tile names, in order, once it has the expected count. */
    protected CircleFragment.CircleShortcutAdapter.CircleShortcutHolder tile(MainActivity main, int position) {
        return (CircleFragment.CircleShortcutAdapter.CircleShortcutHolder)
                grid(main).findViewHolderForAdapterPosition(position);
    }
}
