/*
 * Builds group keys for contacts: the KeySort handed to the HashList of ContactorEntity calls
 * getFirstChar on a user name, and getHashList returns that list. The key is one capital letter
 * taken from the name's first character or its first pinyin reading, or "#" for digits, symbols
 * and other characters.
 */
package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactorEntity;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 描述：通讯录
 */
public class AssortPinyinList {
    //做联系人分组
    public AssortPinyinList() {

    }

    private HashList<String, ContactorEntity> hashList = new HashList<String, ContactorEntity>(
            new KeySort<String, ContactorEntity>() {

                @Override
                public String getKey(String userName) {

                    return getFirstChar(userName);
                }
            });


    public String getFirstChar(String chinese) {
        String head = null;
        char c = chinese.charAt(0); //获取首个字符
        //处理字符串
        String[] pinYin = PinyinHelper.toHanyuPinyinStringArray(c);
        // pinyin4j returns null for a character it can't read as Chinese, so only ASCII letters
        // are handled here.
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


    public HashList<String, ContactorEntity> getHashList() {
        return this.hashList;
    }

}
