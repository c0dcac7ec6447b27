/*
 * Shows each keyword string as a text button with the keyword background in an item_argc_keywords
 * row. No click handling is set up here.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;

public class KeywordAdapter extends BaseQuickAdapter<String, KeywordAdapter.ViewHolder> {

    public KeywordAdapter(Context context) {
        super(R.layout.item_argc_keywords);
    }

    @Override
    protected void convert(ViewHolder holder, String item) {
        TextView keyworBtn = holder.getView(R.id.btn_works_item);
        keyworBtn.setBackgroundResource(R.drawable.aigc_works_keyword_bg);
        keyworBtn.setText(item);
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }

}
