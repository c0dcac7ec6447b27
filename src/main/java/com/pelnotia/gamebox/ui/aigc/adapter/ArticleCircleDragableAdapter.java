/*
 * Shows each Circle as a text button in a list whose rows can be dragged to reorder through
 * BaseItemDraggableAdapter. Every row gets the same unselected background and black text, so no
 * selection state is drawn here.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.aigc.Circle;

public class ArticleCircleDragableAdapter extends BaseItemDraggableAdapter<Circle, ArticleCircleDragableAdapter.ViewHolder> {

    public ArticleCircleDragableAdapter() {
        // Passing null starts the adapter with an empty list, and circles are supplied later
        // through the base adapter's data methods.
        super(R.layout.item_argc_circle, null);
    }

    @Override
    protected void convert(ViewHolder holder, Circle item) {
        TextView circleBtn = holder.getView(R.id.btn_circle);
        holder.itemView.setBackgroundResource(R.drawable.aigc_circle_red_to_orange_un_selected);
        circleBtn.setTextColor(ResourceUtil.getColor(circleBtn.getContext(), R.color.black));
        circleBtn.setText(item.getName());
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }

}
