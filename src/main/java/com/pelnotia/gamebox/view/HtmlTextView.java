/*
 * Text view that parses every string passed to setText as HTML and shows the resulting styled
 * text.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * HTML文本显示
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // toString drops any existing spans before parsing; null passes through unparsed.
        super.setText(text == null ? null : Html.fromHtml(text.toString()), type);
    }
}
