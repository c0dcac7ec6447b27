/*
 * Binds one new-user coupon row. The condition text is always set, and the large number shows the
 * discount with the rebate tag for type 3, or the plain amount without the tag for any other type.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.bean.CouponInfo;

/**
 * <br> ClassName:   NoviceCouponItem
 * <br> Description: 新人专享券
 */
public class NoviceCouponItem extends BaseRecyclerAdapter<CouponInfo> {

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo item, int position) {
        TextView tvCondition = (TextView) holder.getView(R.id.tv_condition);
        TextView tvAmountCondition = (TextView) holder.getView(R.id.tv_condition_type);
        TextView tvDiscount = (TextView) holder.getView(R.id.tv_discount_amount);
        TextView tvTagRebate = (TextView) holder.getView(R.id.tv_tag_rebate);

        tvAmountCondition.setText(item.condition);
        // Type 3 reads discount instead of amount. Other types use GONE rather than INVISIBLE, so
        // the tag takes no space on their rows.
        if (item.type == 3) {
            tvDiscount.setText(String.valueOf(item.discount));
            tvTagRebate.setVisibility(View.VISIBLE);
        } else {
            tvDiscount.setText(String.valueOf(item.amount));
            tvTagRebate.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_novice_coupon;
    }
}
