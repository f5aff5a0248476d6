/*
 * Shows which of the phone's address-book contacts already use the app and which do not. It reads
 * every phone row from the contacts provider and uploads the numbers with the device UUID. Each
 * time the screen resumes, UploadTask reads the contacts off the main thread and sends them
 * through FriendApi. On return it fills two lists: in-app users go to a LocalContactsAdapter, and
 * non-app users go to a PhoneBookPinyinAdapter shown in an expandable list with every group
 * opened. The in-app adapter calls back into this activity to open the add-friend page with
 * request code 0, and a successful result marks that user as VALIDATING.
 */
package com.norrotra.jihequan.ui.friend;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.ContactLocalEntity;
import com.norrotra.jihequan.model.ContactsRequestEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.friend.adapter.PhoneBookPinyinAdapter;
import com.norrotra.jihequan.utils.Installation;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.NoScrollExpandableListView;
import com.norrotra.jihequan.widget.NoScrollListView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalContactsActivity extends BaseActivity{
    private TextView inAppCountView;
    /**
     * Holds the users the server reports as already in the app. It must be built with this
     * activity as its context, because its button handler casts the context back to
     * LocalContactsActivity.
     */
    private LocalContactsAdapter inAppAdapter;
    private PhoneBookPinyinAdapter outAppAdapter;
    private NoScrollExpandableListView outAppListView;

    // 查询通讯录电话时要取的列：0 姓名，1 号码，2 头像ID，3 联系人ID
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contacts);
        // The UUID is fetched once and kept in MyApplication.uuid, so it is set before UploadTask
        // sends it.
        if (TextUtils.isEmpty(MyApplication.uuid)) {
            // 获取UUID
            MyApplication.uuid = Installation.getID(context);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the whole read-and-upload on every resume, so returning from the add-friend page or
        // the SMS app reloads both lists. Android delivers onActivityResult before onResume, so a
        // VALIDATING mark lasts only until the new server data is set.
        loadLocalContacts();
    }

    public void initView() {
        TopBar topBar = (TopBar) this.findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inAppAdapter = new LocalContactsAdapter(LocalContactsActivity.this);
        outAppAdapter = new PhoneBookPinyinAdapter(context);
        inAppCountView = (TextView) findViewById(R.id.inAppCountView);
        NoScrollListView inAppListView = (NoScrollListView) findViewById(R.id.inAppListView);
        inAppListView.setAdapter(inAppAdapter);
        outAppListView = (NoScrollExpandableListView) this.findViewById(R.id.outAppListView);
        outAppListView.setAdapter(outAppAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK marks the returned userId as VALIDATING in the
        // in-app list.
        if (requestCode == 0) {
            switch (resultCode) {
            case RESULT_OK:
                // A missing userId extra reads as 0, which would mark any entry whose userId is 0.
                inAppAdapter.updateStatusValidating(data.getLongExtra("userId", 0));
                break;
            default:
                break;
            }
        }
    }

    public void startAddFriendRequestPage(long userId){
        // Request code 0 here is the code onActivityResult checks before applying the VALIDATING
        // mark.
        UITools.jumpAddFriendAuthActivity(this, 0, userId, MyApplication.getUserEntity().getName());
    }

    private void loadLocalContacts(){
        new UploadTask().execute();
    }

    /**
     * 上传本地通讯录
     *
     */
    private class UploadTask extends AsyncTask<Void, Void, ContactsRequestEntity> {

        /**
         * Set only when the API call throws; onPostExecute uses it to choose between a toast and
         * filling the lists.
         */
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadingDialog(context, "正在获取好友信息");
        }

        @Override
        protected ContactsRequestEntity doInBackground(Void... params) {
            ContactsRequestEntity result = null;
            // 得到手机通讯录联系人信息
            List<ContactLocalEntity> contactLocalEntities = new ArrayList<ContactLocalEntity>();
            ContentResolver resolver = context.getContentResolver();

            // 获取手机联系人
            Cursor phoneCursor = resolver
                    .query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
            if (phoneCursor != null) {
                // Each row is one phone number, so a contact with two numbers yields two entries.
                // Only the name and number columns, indices 0 and 1, are read.
                while (phoneCursor.moveToNext()) {
                    // 获取手机号码
                    String phoneNumber = phoneCursor.getString(1);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    // Spaces are removed, so "123 456" is sent as "123456". A number made only of
                    // spaces becomes empty here and is skipped by the second check.
                    phoneNumber = phoneNumber.replace(" ", "");
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    String name = phoneCursor.getString(0);
                    contactLocalEntities.add(new ContactLocalEntity(phoneNumber, name, "0"));
                }
                phoneCursor.close();
            }

            try {
                // Sends the device UUID with the collected list, which is empty if the cursor was
                // null or held no usable numbers.
                result = FriendApi.getInstance(context).uploadLocalContacts(MyApplication.uuid,
                        contactLocalEntities);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ContactsRequestEntity result) {
            super.onPostExecute(result);
            DialogUtil.dismissLoadingDialog();
            // A non-empty errorMessage means the API call threw, so only the toast is shown and
            // both lists keep their previous contents.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                inAppCountView.setText("已经有" + result.getInappUsers().size()
                        + "位好友正在使用集合圈");
                Log.d(LocalContactsActivity.class.getSimpleName(), result.toString());
                inAppAdapter.setData(result.getInappUsers());
                outAppAdapter.setData(result.getNonappUsers());
                // Every group is expanded after setData, so all non-app contacts are listed
                // without the user tapping the group headers.
                int groupCount = outAppAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    outAppListView.expandGroup(i);
                }
            }
        }

    }
}
