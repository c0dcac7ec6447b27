/*
 * Binds one row of the claimable coupon list on top of the shared coupon binding, and passes
 * claims to a CouponPurchaser built from the caller's HttpRequest. An is_coupon value of 1 reveals
 * the use button and the owned icon. A day_limit of 1 enables the claim button, labelled with a
 * coin price or as free. Any other day_limit value disables it with the daily-limit texts. A claim
 * click hands the purchaser this adapter, the row position and the item at that position.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.CouponPurchaser;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

/**
 * <br> ClassName:   UsableCouponItem
 * <br> Description: 可领取的优惠券列表项UI
 */
public class UsableCouponItem extends CouponBaseAdapter {
    /**
     * One purchaser per adapter, shared by every row's claim click.
     */
    private final CouponPurchaser couponPresenter;

    public UsableCouponItem(HttpRequest httpRequest) {
        couponPresenter = new CouponPurchaser(httpRequest);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo item, int position) {
        super.bindItem(holder, item, position);
        Button btnUse = (Button) holder.getView(R.id.btn_goto_use);
        ImageView iconHas = (ImageView) holder.getView(R.id.iv_get_state);
        Button btnGet = (Button) holder.getView(R.id.btn_get);
        TextView hasTip = (TextView) holder.getView(R.id.tv_state);
        btnUse.setTag(item);
        // Same navigation as the personal coupon list: a positive belong_game_id opens that game,
        // otherwise the game area opens.
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponInfo item = (CouponInfo) v.getTag();
                if (item.belong_game_id > 0) {
                    GameDetailActivity.start(item.belong_game_id);
                } else {
                    MainActivity.startGameArea();
                }
            }
        });

        if (item.is_coupon == 1) {
            btnUse.setVisibility(View.VISIBLE);
            iconHas.setVisibility(View.VISIBLE);
        } else {
            btnUse.setVisibility(View.GONE);
            iconHas.setVisibility(View.GONE);
        }

        if (item.day_limit == 1) {
            hasTip.setText(ResourceUtils.getFormattedString(R.string.tip_received_process, item.receive));
            hasTip.setTextColor(ResourceUtils.getColor(R.color.color_main));
            btnGet.setEnabled(true);
            // For example, coin 50 gives a label from tip_x_coin_get filled with
            // CoinUtils.formatCoin(50); coin 0 or less falls back to the free label.
            if (item.coin > 0) {
                btnGet.setText(ResourceUtils.getFormattedString(R.string.tip_x_coin_get, CoinUtils.formatCoin(item.coin)));
            } else {
                btnGet.setText(ResourceUtils.getString(R.string.free_to_get));
            }
        } else {
            hasTip.setText(R.string.tip_no_enough_today);
            hasTip.setTextColor(ResourceUtils.getColor(R.color.font_gray));
            btnGet.setEnabled(false);
            btnGet.setText(R.string.tip_no_enough);
        }

        // Only the position goes on the tag. The item is fetched with getItem at click time, so
        // the purchaser gets whatever the adapter holds at that position when tapped.
        btnGet.setTag(position);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                couponPresenter.purchase(UsableCouponItem.this, position, getItem(position));
            }
        });
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_coupon;
    }
}
