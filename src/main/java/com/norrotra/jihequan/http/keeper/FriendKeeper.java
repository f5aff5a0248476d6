/*
 * Copies contact lists from the server into the provider's contacts table. keepContact picks the
 * mode from isRefresh. A refresh bulk-inserts the whole list in one call, or clears the table when
 * the list is null or empty. A merge deletes each contact flagged deleted by user_id and inserts
 * each other one as a full row, so both paths must write the same eleven columns.
 */
package com.norrotra.jihequan.http.keeper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.norrotra.jihequan.model.ContactorEntity;
import com.norrotra.jihequan.provider.JihequanContract;

import java.util.List;

/**
 * 帮助存储请求得到的联系人
 */
public class FriendKeeper {

    private static final String TAG = FriendKeeper.class.getSimpleName();

    /**
     * A merge with a null or empty list writes nothing, whereas a refresh with one wipes every
     * stored contact.
     */
    public static void keepContact(final Context mContext, final List<ContactorEntity> contacts, boolean isRefresh) {
        if (isRefresh) {
            bulkInsertContact(mContext, contacts);
        } else {
            filterUpdateContact(mContext, contacts);
        }

    }

    private static void bulkInsertContact(final Context mContext, final List<ContactorEntity> contacts) {
        ContentResolver mCr = mContext.getContentResolver();
        // The empty check decides between a bulk insert and clearing all contacts.
        if (contacts != null && contacts.size() > 0) {
            final int len = contacts.size();
            ContactorEntity contact;
            ContentValues cv;
            ContentValues[] insertValues = new ContentValues[len];
            for (int i = 0; i < len; i++) {
                contact = contacts.get(i);
                cv = new ContentValues();

                cv.put("user_id", contact.getUserId());
                cv.put("name", contact.getName());
                cv.put("nickname", contact.getNickname());
                cv.put("create_time", contact.getCreateTime());
                cv.put("last_update", contact.getLastUpdate());
                cv.put("avatar", contact.getAvatar());
                cv.put("phone", contact.getPhone());
                cv.put("sex", contact.getSex());
                cv.put("qrcode_url", contact.getQrcodeUrl());
                cv.put("emchat_key", contact.getEmchatKey());
                // In this path a contact flagged deleted is still stored, with deleted set to 1.
                cv.put("deleted", contact.isDeleted() ? 1 : 0);

                insertValues[i] = cv;
            }

            mCr.bulkInsert(JihequanContract.Contacts.CONTENT_URI, insertValues);

        } else {
            mCr.delete(JihequanContract.Contacts.CONTENT_URI, null, null);
        }
    }

    private static void filterUpdateContact(final Context mContext, final List<ContactorEntity> contacts) {
        if (contacts != null && contacts.size() > 0) {
            ContentResolver mCr = mContext.getContentResolver();
            ContactorEntity contact;
            for (ContactorEntity contactorEntity : contacts) {
                // Flagged contacts are removed here instead of being stored. Because of that, this
                // path only ever writes deleted as 0.
                if (contactorEntity.isDeleted()) {
                    mCr.delete(JihequanContract.Contacts.CONTENT_URI,
                            "user_id=" + contactorEntity.getUserId(), null);

                } else {

                    ContentValues cv;
                    contact = contactorEntity;
                    cv = new ContentValues();


                    cv.put("user_id", contact.getUserId());
                    cv.put("name", contact.getName());
                    cv.put("nickname", contact.getNickname());
                    cv.put("create_time", contact.getCreateTime());
                    cv.put("last_update", contact.getLastUpdate());
                    cv.put("avatar", contact.getAvatar());
                    cv.put("phone", contact.getPhone());
                    cv.put("sex", contact.getSex());
                    cv.put("qrcode_url", contact.getQrcodeUrl());
                    cv.put("emchat_key", contact.getEmchatKey());
                    // Always 0 here, because flagged contacts took the branch above.
                    cv.put("deleted", contact.isDeleted() ? 1 : 0);

                    mCr.insert(JihequanContract.Contacts.CONTENT_URI, cv);
                }
            }
        }
    }
}
