package com.pelnotia.gamebox.ui.aigc.adapter;

import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.Selectable;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;

/**
 * Draws Selectable items as text chips. Selection changes only the background, never the text
 * colour.
 */
public class WorksItemAdapter<T extends Selectable> extends BaseRecyclerAdapter<T> {
    @Override
    public void bindItem(BaseViewHolder2 holder, T item, int position) {
        TextView textView = (TextView) holder.getView(R.id.btn_works_item);
        if (item.isSelected()) {
            textView.setBackgroundResource(R.drawable.aigc_works_item_selected);
        } else {
            textView.setBackgroundResource(R.drawable.aigc_works_item_un_selected);
        }
        textView.setText(item.getValue());
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_argc_works_create;
    }
}
