package com.pelnotia.gamebox.common.text;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（ICU 的 Han-Latin 转写，去掉声调），用于联系人按首字母排序
 */
public class PinyinConverter {
    private static volatile PinyinConverter instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static PinyinConverter getInstance() {
        if (instance == null) {
            synchronized (PinyinConverter.class) {
                if (instance == null) {
                    instance = new PinyinConverter();
                }
            }
        }
        return instance;
    }

    /**
     * E.g. "张三" gives "zhang san"; characters that are not Han are kept.
     */
    public synchronized String convert(String text) {
        return transliterator.transliterate(text);
    }
}
