/*
 * Renders Selectable items as circle chips whose background and text colour follow the selection
 * state, but only when the adapter was built with selectable true. Otherwise every chip uses the
 * unselected look whatever isSelected returns. The chip text always comes from getValue.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.widget.TextView;

import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.Selectable;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;

public class CircleSelectAdapter<T extends Selectable> extends BaseRecyclerAdapter<T> {

    /**
     * Fixed at construction with no setter, so switching modes needs a new adapter.
     */
    private boolean selectable;

    public CircleSelectAdapter(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, T item, int position) {
        TextView circleView = (TextView) holder.getView(R.id.btn_circle);
        if (selectable) {
            if (item.isSelected()) {
                holder.itemView.setBackgroundResource(R.drawable.aigc_circle_red_to_orange_selected);
                circleView.setTextColor(ResourceUtil.getColor(circleView.getContext(), R.color.white));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.aigc_circle_red_to_orange_un_selected);
                circleView.setTextColor(ResourceUtil.getColor(circleView.getContext(), R.color.black));
            }
        } else {
            // With selection off, isSelected is never read.
            holder.itemView.setBackgroundResource(R.drawable.aigc_circle_red_to_orange_un_selected);
            circleView.setTextColor(ResourceUtil.getColor(circleView.getContext(), R.color.black));
        }
        circleView.setText(item.getValue());
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_argc_circle;
    }

}
