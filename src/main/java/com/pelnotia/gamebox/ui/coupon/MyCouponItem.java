/*
 * Binds one row of the user's own coupon list in one of two modes, fixed by the constructor flag.
 * In selection mode, each row with status 1 shows a visible check box. The row whose id equals
 * selectedId is checked and stored in selectedCoupon while it is bound. In browsing mode the check
 * box is hidden, and the head background, action box and state icon follow status: status 0 shows
 * the overdue icon and any other non-1 value shows the used icon. Both modes attach the same
 * navigation handler to the use button.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

public class MyCouponItem extends CouponBaseAdapter {
    private boolean useMode;
    /**
     * -99 means nothing is chosen, since no row is checked unless its id matches. selectedCoupon
     * is written only inside bindItem, so it stays null until a matching row has been bound.
     */
    public int selectedId = -99;
    public CouponInfo selectedCoupon;

    public MyCouponItem(boolean useMode) {
        this.useMode = useMode;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo item, int position) {
        super.bindItem(holder, item, position);
        TextView tvTag = (TextView) holder.getView(R.id.tv_tag);
        CheckedTextView ctvCheck = (CheckedTextView) holder.getView(R.id.ctv_check);
        View boxHead = holder.getView(R.id.box_head);
        View boxAction = holder.getView(R.id.box_action);
        Button btnUse = (Button) holder.getView(R.id.btn_use_now);
        ImageView iconState = (ImageView) holder.getView(R.id.iv_state);

        tvTag.setText(item.status_text);
        tvTag.setVisibility(View.VISIBLE);

        if (useMode) {
            // 使用模式
            btnUse.setVisibility(View.GONE);
            iconState.setVisibility(View.GONE);
            boxAction.setVisibility(View.VISIBLE);
            boxHead.setBackgroundResource(R.drawable.bg_coupon_head);

            // Rows not in status 1 keep their layout space but hide the box, so they never look
            // selectable.
            ctvCheck.setVisibility(item.status == 1 ? View.VISIBLE : View.INVISIBLE);
            if (item.id == selectedId) {
                ctvCheck.setChecked(true);
                selectedCoupon = item;
            } else ctvCheck.setChecked(false);
        } else {
            ctvCheck.setVisibility(View.GONE);
            btnUse.setVisibility(View.VISIBLE);

            if (item.status == 1) {
                // 未使用状态
                boxHead.setBackgroundResource(R.drawable.bg_coupon_head);
                boxAction.setVisibility(View.VISIBLE);
                iconState.setVisibility(View.GONE);
            } else {
                // 已过期或已使用
                tvTag.setVisibility(View.INVISIBLE);
                boxHead.setBackgroundResource(R.drawable.bg_coupon_head_gray);
                boxAction.setVisibility(View.INVISIBLE);
                iconState.setVisibility(View.VISIBLE);
                iconState.setImageResource(item.status == 0 ? R.drawable.ic_overdue : R.drawable.ic_used);
            }
        }
        // The coupon rides on the button's tag, so the click reads the item the row was last bound
        // to.
        btnUse.setTag(item);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponInfo item = (CouponInfo) v.getTag();
                // A positive belong_game_id opens that game's detail page; zero or a negative
                // value opens the general game area.
                if (item.belong_game_id > 0) {
                    GameDetailActivity.start(item.belong_game_id);
                } else {
                    MainActivity.startGameArea();
                }
            }
        });
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_mycoupon;
    }
}
