/*
 * Binds a CircleInfo's icon and name through the holder's tag lookups and shows the joined badge
 * for one status value.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.bean.CircleInfo;

public class CircleInfoAdapter extends BaseRecyclerAdapter<CircleInfo> {

    @Override
    public void bindItem(BaseViewHolder2 holder, CircleInfo item, int position) {
        holder.getViewWithTag(R.id.img_circle_head, item.icon);
        holder.getViewWithTag(R.id.tv_circle_name, item.name);

        ImageView imgJoined = (ImageView) holder.getView(R.id.img_joined);
        // Only apply_status 2 shows the badge and every other value hides it, so a recycled row
        // never keeps a stale badge.
        imgJoined.setVisibility(2 == item.apply_status ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_circle_img_text;
    }
}
