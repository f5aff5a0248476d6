/*
 * Lets the user pick up to ten contacts and send them a shared item through the chat library.
 * onCreate reads the item's extras, builds the top bar and an expandable list, then starts a
 * CursorLoader on the contacts provider. Each load result is turned into ContactorEntity objects
 * and handed to FriendShareListAdapter, whose checked ids hold the selection. Taps on list rows
 * toggle those ids. The top bar's right text opens a confirmation dialog, and its positive button
 * sends the text to the checked contacts; the screen closes on a reported success.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ExpandableListView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.ContactorEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.adapter.FriendShareListAdapter;
import com.norrotra.jihequan.ui.message.ChatUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogShareFragment;
import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.List;

public class ShareIdeaToFriendActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ShareIdeaToFriendActivity.class.getSimpleName();

    private ExpandableListView listContacts;
    private FriendShareListAdapter adapter;

    /**
     * Id of the shared item. 0 means the extra was missing, and getIntentData then finishes the
     * screen. circleId and actionId also default to 0 and are passed on unchanged to the send
     * call.
     */
    private long dataId;
    private long circleId;
    private long actionId;
    private String shareContent;
    private String sharePic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_idea_to_friend);
        getIntentData();
        initView();
        // Loader id 0 is the only loader here, and passing this routes onCreateLoader,
        // onLoadFinished and onLoaderReset to this activity. A re-created activity reconnects to
        // the existing loader instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }


    /**
     * Columns requested from the contacts provider. onContactQueryComplete looks each column up by
     * its name, so renaming one here means renaming it there as well.
     */
    interface ContactsQuery {
        String[] PROJECTION = {
                "_id",
                "user_id",
                "name",
                "nickname",
                "create_time",
                "last_update",
                "avatar",
                "phone",
                "sex",
                "qrcode_url",
                "emchat_key"};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = JihequanContract.Contacts.CONTENT_URI;
        // There is no selection, no arguments and no sort order, so every stored contact is loaded
        // in the provider's order. CursorLoader queries again when the content URI is notified of
        // a change.
        return new CursorLoader(this, contentUri, ContactsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onContactQueryComplete(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is no longer valid at this point, so the adapter is given null in
        // place of its data.
        adapter.setData(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.textRight:
                showDialog();
        }
    }

    /**
     * Reads the shared text, picture and ids that the starting intent supplies. A missing dataId
     * counts as 0 and closes the screen.
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        this.shareContent = intent.getStringExtra("shareContent");
        this.sharePic = intent.getStringExtra("sharePic");
        this.dataId = intent.getLongExtra("dataId", 0);
        this.circleId = intent.getLongExtra("circleId", 0);
        this.actionId = intent.getLongExtra("actionId", 0);
        if (this.dataId == 0) {
            finish();
        }
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);

        listContacts = (ExpandableListView) findViewById(R.id.listView);
        adapter = new FriendShareListAdapter(context);
        listContacts.setAdapter(adapter);
        listContacts.setOnChildClickListener(this);
    }

    /**
     * Refuses to open the dialog when nothing is checked, whether getCheckIds returns null or an
     * empty list. The dialog shows the shared content and picture. The checked ids are read again
     * at click time, so the send uses the selection as it stands when the positive button is
     * pressed.
     */
    private void showDialog() {
        if (adapter.getCheckIds() == null || adapter.getCheckIds().size() == 0) {
            ToastMsg.show(context, "请选择好友！");
            return;
        }

        DialogShareFragment.newInstance(this.shareContent, this.sharePic, new DialogButtonClickCallBack<String>() {
            @Override
            public void onPositiveClick(String text) {
                shareToFriends(text, adapter.getCheckIds());
            }

            @Override
            public void onNegativeClick(String text) {

            }
        }).show(getSupportFragmentManager(), "DialogShareFragment");
    }

    /**
     * Turns each contact id into a chat user name by prefixing user_; for example, ids [42, 7]
     * become user_42 and user_7. It then makes one send call carrying the typed text, the shared
     * content, the picture and the three ids. The callback can run off the UI thread, so each
     * branch posts its UI work through runOnUiThread.
     */
    protected void shareToFriends(String text, List<Long> listId) {
        final String[] toChatUsername = new String[listId.size()];
        for (int i = 0; i < listId.size(); i++) {
            toChatUsername[i] = "user_" + listId.get(i);
        }
        ChatUtil.getInstance(context).sendShareText(text, shareContent, sharePic, 1, toChatUsername, this.dataId,
                this.circleId, this.actionId, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Called once per friend; the first success tells the user.
                        if (!isFinishing()) {
                            ToastMsg.show(context, "已发送");
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failure only shows the message and leaves the screen open with its
                        // selection, so the user can send again through the dialog.
                        ToastMsg.show(context, "发送失败：" + message);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Toggles the tapped contact. A checked id is removed even when the limit is reached,
        // while an unchecked id is added only while fewer than 10 are checked. With 10 checked,
        // tapping an eleventh contact shows the limit toast and changes nothing.
        if (adapter.getCheckIds().contains(adapter.getChildId(groupPosition, childPosition))) {
            adapter.removeCheckId(adapter.getChildId(groupPosition, childPosition));
        } else {
            if (adapter.getCheckIds().size() < 10) {
                adapter.putNewCheckId(adapter.getChildId(groupPosition, childPosition));
            } else {
                ToastMsg.show(context, "一次最多可以分享给10个好友！");
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    /**
     * An empty cursor fails moveToFirst and clears the adapter. Otherwise each row becomes a
     * ContactorEntity filled from the named columns. Groups are expanded only after setData, so
     * getGroupCount counts the groups built from the new list.
     */
    private void onContactQueryComplete(Cursor cursor) {

        if (!cursor.moveToFirst()) {
            adapter.setData(null);
        } else {
            List<ContactorEntity> contacts = new ArrayList<ContactorEntity>();
            do {
                ContactorEntity contact = new ContactorEntity();
                contact.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                contact.setName(cursor.getString(cursor.getColumnIndex("name")));
                contact.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                contact.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                contact.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
                contact.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                contact.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                contact.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                contact.setQrcodeUrl(cursor.getString(cursor.getColumnIndex("qrcode_url")));
                contact.setEmchatKey(cursor.getString(cursor.getColumnIndex("emchat_key")));

                contacts.add(contact);
            } while (cursor.moveToNext());
            adapter.setData(contacts);
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                listContacts.expandGroup(i);// 初始化时，将ExpandableListView以展开的方式呈现
            }
        }
    }
}
