package com.norrotra.jihequan.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

//中文名称排序
public class LanguageComparator_CN implements Comparator<String> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    /**
     * Chinese collation: Chinese text by its pinyin, Latin letters alphabetically. A null
     * argument throws.
     */
    public int compare(String ostr1, String ostr2) {
        return collator.compare(ostr1, ostr2);
    }
}
