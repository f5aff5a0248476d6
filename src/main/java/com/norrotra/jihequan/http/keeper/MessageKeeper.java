/*
 * Stores system notices in the provider's messages table. keepMessages treats page 1 as a refresh:
 * the list is bulk-inserted in one call, or the table is cleared when the list is null or empty.
 * Any other page is merged: notices flagged deleted are removed by message_id and the rest are
 * inserted one at a time. Both paths write the same eighteen columns, so a new field has to be
 * added to both.
 */
package com.norrotra.jihequan.http.keeper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.norrotra.jihequan.model.NoticeEntity;
import com.norrotra.jihequan.provider.JihequanContract;

import java.util.List;

/**
 * 帮助存储请求得到的消息
 */
public class MessageKeeper {
    public static void keepMessages(final Context mContext, final List<NoticeEntity> messageEntities, int page) {
        // Only page 1 replaces the stored set. Page 2, and also 0 or a negative page, go to the
        // merge.
        if (page == 1) {
            bulkInsertMessages(mContext, messageEntities);
        } else {
            filterUpdateMessage(mContext, messageEntities);
        }
    }

    private static void bulkInsertMessages(final Context mContext, final List<NoticeEntity> messageEntities) {
        ContentResolver mCr = mContext.getContentResolver();
        // An empty or null first page deletes every stored message. An empty later page writes
        // nothing.
        if (messageEntities != null && messageEntities.size() > 0) {
            final int len = messageEntities.size();
            NoticeEntity message;
            ContentValues cv;
            ContentValues[] insertValues = new ContentValues[len];
            for (int i = 0; i < len; i++) {
                cv = new ContentValues();

                message = messageEntities.get(i);

                // The column names must match the messages table in the provider; the merge path
                // below repeats this list.
                cv.put("message_id", message.getMessageId());
                cv.put("create_time", message.getCreateTime());
                cv.put("from_id", message.getFromId());
                cv.put("to_id", message.getToId());
                cv.put("deal_id", message.getDealId());
                cv.put("message_type", message.getMessageType());
                cv.put("message_mode", message.getMessageMode());
                cv.put("message_title", message.getMessageTitle());
                cv.put("message_title_light", message.getMessageTitleLight());
                cv.put("message_content", message.getMessageContent());
                cv.put("message_deal", message.getMessageDeal());
                cv.put("message_deal_name", message.getMessageDealName());
                cv.put("message_deal_icon", message.getMessageDealIcon());
                cv.put("content_data_id", message.getContentDataId());
                cv.put("content_title", message.getContentTitle());
                cv.put("content_user_count", message.getContentUserCount());
                cv.put("content_icon", message.getContentIcon());
                cv.put("content_summary", message.getContentSummary());

                insertValues[i] = cv;
            }

            mCr.bulkInsert(JihequanContract.Messages.CONTENT_URI, insertValues);

        } else {
            mCr.delete(JihequanContract.Messages.CONTENT_URI, null, null);
        }
    }

    private static void filterUpdateMessage(final Context mContext, final List<NoticeEntity> messageEntities) {

        if (messageEntities != null && messageEntities.size() > 0) {
            ContentResolver mCr = mContext.getContentResolver();
            NoticeEntity noticeEntity;
            for (NoticeEntity messageEntity : messageEntities) {
                // A deleted notice is removed by putting its message_id into the selection, and it
                // is not inserted.
                if (messageEntity.isDeleted()) {
                    mCr.delete(JihequanContract.Messages.CONTENT_URI,
                            "message_id=" + messageEntity.getMessageId(), null);

                } else {
                    ContentValues cv;
                    cv = new ContentValues();
                    noticeEntity = messageEntity;

                    cv.put("message_id", noticeEntity.getMessageId());
                    cv.put("create_time", noticeEntity.getCreateTime());
                    cv.put("from_id", noticeEntity.getFromId());
                    cv.put("to_id", noticeEntity.getToId());
                    cv.put("deal_id", noticeEntity.getDealId());
                    cv.put("message_type", noticeEntity.getMessageType());
                    cv.put("message_mode", noticeEntity.getMessageMode());
                    cv.put("message_title", noticeEntity.getMessageTitle());
                    cv.put("message_title_light", noticeEntity.getMessageTitleLight());
                    cv.put("message_content", noticeEntity.getMessageContent());
                    cv.put("message_deal", noticeEntity.getMessageDeal());
                    cv.put("message_deal_name", noticeEntity.getMessageDealName());
                    cv.put("message_deal_icon", noticeEntity.getMessageDealIcon());
                    cv.put("content_data_id", noticeEntity.getContentDataId());
                    cv.put("content_title", noticeEntity.getContentTitle());
                    cv.put("content_user_count", noticeEntity.getContentUserCount());
                    cv.put("content_icon", noticeEntity.getContentIcon());
                    cv.put("content_summary", noticeEntity.getContentSummary());

                    // One insert per notice, unlike the single bulkInsert on page 1.
                    mCr.insert(JihequanContract.Messages.CONTENT_URI, cv);
                }

            }
        }
    }
}
