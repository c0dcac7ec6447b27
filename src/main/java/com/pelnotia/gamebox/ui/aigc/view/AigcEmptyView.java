/*
 * Displays an empty-state placeholder: the constructor stores the tip text, then inflates the
 * empty layout and writes that text into its label.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

public class AigcEmptyView extends FrameLayout {

    private String tipText;

    public AigcEmptyView(Context context, String tipText) {
        super(context);
        // Assigned before initView runs, because initView reads it once; later changes would not
        // reach the label.
        this.tipText = tipText;
        initView(context);
    }

    void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_aigc_empty, this);

        TextView tv = view.findViewById(R.id.tv_empty_tip);
        tv.setText(tipText);
    }

}
