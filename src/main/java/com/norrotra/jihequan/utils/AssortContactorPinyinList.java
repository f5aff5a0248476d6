/*
 * Works out a one-character group key from a name and supplies it as the KeySort of a
 * HashContactorList of ContactRequestEntity, returned by getHashContactorList. A Chinese first
 * character maps to the upper-case first letter of its first pinyin reading, a Latin letter to
 * itself upper-cased, and any other character to "#".
 */
package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactRequestEntity;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 手机通讯录分组
 */
public class AssortContactorPinyinList {

    /**
     * Groups phone-book entries by the first-letter key of the user name.
     */
    private HashContactorList<String, ContactRequestEntity> hashContactorList = new HashContactorList<String, ContactRequestEntity>(
            new KeySort<String, ContactRequestEntity>() {

                @Override
                public String getKey(String userName) {

                    return getFirstChar(userName);
                }
            });


    /**
     * The name must be non-empty, since charAt(0) throws on "". Example: "zhang" gives "Z"; "李"
     * reads as "li" and gives "L".
     */
    public String getFirstChar(String chinese) {
        String head = null;
        char c = chinese.charAt(0); //获取首个字符
        //处理字符串
        String[] pinYin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinYin == null) {
            if (c >= 'a' && c <= 'z') {
                c -= 32;//a-z的ASCII码比A-Z大32
            }
            if (c >= 'A' && c <= 'Z') {
                head = String.valueOf(c);
            } else {
                head = "#";
            }
        } else {
            //得到拼音
            head = String.valueOf((char) (pinYin[0].charAt(0) - 32));
        }
        if (head == null) {
            head = "?";//"?"会排在字母和#的前面，认为是特殊符号吧
        }
        return head;
    }


    public HashContactorList<String, ContactRequestEntity> getHashContactorList() {
        return this.hashContactorList;
    }

}
