/*
 * Orders strings alphabetically ignoring case, so "apple" sorts before "Banana".
 */
package com.norrotra.jihequan.utils;

import java.util.Comparator;

//英文名称排序
public class LanguageComparator_EN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {

        //忽略英文字符大小写!
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
