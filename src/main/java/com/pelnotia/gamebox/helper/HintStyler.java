/*
 * Sets an EditText hint whose whole text is drawn at a given size in dip. An empty or null hint
 * returns early and leaves the existing hint alone.
 */
package com.pelnotia.gamebox.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class HintStyler {
    public static void setHintSize(EditText et, String hintStr, int size){
        if(TextUtils.isEmpty(hintStr)) return;

        SpannableString ss = new SpannableString(hintStr);
        // true makes size a dip value rather than pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size,true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et.setHint(new SpannedString(ss));
    }
}
