/*
 * Shows each Selectable reward amount as a button whose background and text colour follow
 * isSelected, with the value followed by a fixed unit suffix.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.Selectable;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.ResourceUtils;

public class RewardAmountAdapter<T extends Selectable> extends BaseRecyclerAdapter<T> {

    @Override
    public void bindItem(BaseViewHolder2 holder, T item, int position) {
        TextView view = (TextView) holder.getView(R.id.btn_reward);
        if (item.isSelected()) {
            view.setBackgroundResource(R.drawable.aigc_dialog_reward_item_selected);
            view.setTextColor(ResourceUtils.getColor(R.color.white));
        } else {
            view.setBackgroundResource(R.drawable.aigc_dialog_reward_item_un_selected);
            view.setTextColor(ResourceUtils.getColor(R.color.black));
        }
        // The value goes in through %s, so whatever type getValue returns is turned into text.
        view.setText(String.format("%s金豆", item.getValue()));
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_aigc_dialog_reward;
    }

}
