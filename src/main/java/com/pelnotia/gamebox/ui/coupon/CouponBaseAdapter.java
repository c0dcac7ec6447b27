/*
 * Binds one coupon row and lets at most one row in the list show its description at a time. Each
 * bind fills the value, condition, name, time and description, then reads the shared
 * expandedPosition to decide whether this row is open. Tapping the arrow changes expandedPosition
 * and calls notifyItemChanged on the affected rows, so RecyclerView rebinds them and this method
 * draws the new state.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.bean.CouponInfo;

public abstract class CouponBaseAdapter extends BaseRecyclerAdapter<CouponInfo> {
    /**
     * Adapter position of the one expanded row; -1 means every row is collapsed.
     */
    private int expandedPosition = -1;

    public void bindItem(BaseViewHolder2 holder, CouponInfo item, int position) {
        TextView tagRmb = (TextView) holder.getView(R.id.tv_tag_rmb);
        TextView tagRebate = (TextView) holder.getView(R.id.tv_tag_rebate);
        TextView value = (TextView) holder.getView(R.id.tv_coupon_value);
        TextView condition = (TextView) holder.getView(R.id.tv_condition);
        TextView couponName = (TextView) holder.getView(R.id.tv_coupon_name);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView detail = (TextView) holder.getView(R.id.tv_detail);

        ImageView openDetail = (ImageView) holder.getView(R.id.iv_open_detail);
        // Type 3 shows the rebate tag and the discount text; every other type shows the money tag
        // and the amount.
        if (item.type == 3) {
            tagRebate.setVisibility(View.VISIBLE);
            tagRmb.setVisibility(View.GONE);
            value.setText(item.discount);
        } else {
            tagRebate.setVisibility(View.GONE);
            tagRmb.setVisibility(View.VISIBLE);
            value.setText(item.amount);
        }
        condition.setText(item.condition);
        couponName.setText(item.title);
        time.setText(item.between);
        detail.setText(item.describe);
        // The arrow turns 180 degrees when open and returns to 0 when closed, because rows are
        // recycled and must be reset on each bind.
        if (expandedPosition == position) {
            detail.setVisibility(View.VISIBLE);
            openDetail.setRotation(180);
        } else {
            detail.setVisibility(View.GONE);
            openDetail.setRotation(0);
        }
        // The bound position travels to the click listener through the view's tag.
        openDetail.setTag(position);
        // Toggles the clicked item's description and collapses the one expanded before
        openDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (expandedPosition == position) {
                    // Tapping the row that is already open collapses it, and only that row needs a
                    // rebind.
                    expandedPosition = -1;
                    notifyItemChanged(position);

                } else {
                    // Example: row 2 is open and row 5 is tapped. expandedPosition becomes 5 and
                    // rows 5 and 2 are both rebound, so row 2 closes. Without the second notify,
                    // row 2 would stay drawn open.
                    int tempPosition = expandedPosition;
                    expandedPosition = position;
                    notifyItemChanged(position);
                    if (tempPosition >= 0) {
                        notifyItemChanged(tempPosition);
                    }
                }
            }
        });
    }
}
