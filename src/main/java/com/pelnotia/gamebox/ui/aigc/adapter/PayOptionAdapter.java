/*
 * Builds six fixed recharge options at construction and binds each with its price and coin amount.
 * The option set through setSelectedOption is highlighted, and options worth more coins than
 * coinBalance are greyed. Selection is compared by object identity, so setSelectedOption must
 * receive one of the items created here. It does not refresh rows by itself.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.PayOptionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PayOptionAdapter extends BaseRecyclerAdapter<PayOptionInfo> {
    private float pricePerUnit;
    private int coinBalance;
    private String yuanLabel;
    private String coinLabel;
    private PayOptionInfo selectedOption;

    public PayOptionAdapter(float pricePerUnit, int coinBalance) {
        this.pricePerUnit = pricePerUnit;
        this.coinBalance = coinBalance;
        yuanLabel = ResourceUtils.getString(R.string.x_Yuan);
        coinLabel = ResourceUtils.getString(R.string.x_coin);
        setData(createOptions());
    }

    private List<PayOptionInfo> createOptions() {
        List<PayOptionInfo> list = new ArrayList<>();
        // Coin amounts offered; each amount is used as both the option's id and its getGold.
        int[] optionArray = {10, 30, 50, 100, 300, 500};
        for (int i = 0; i < 6; i++) {
            int option = optionArray[i];
            PayOptionInfo info = new PayOptionInfo();
            info.id = option;
            // Example: with pricePerUnit 0.1, the 30 option costs 30 * 0.1 = 3.0.
            info.money = option * pricePerUnit;
            info.getGold = option;
            list.add(info);
        }

        return list;
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, PayOptionInfo item, int position) {
        TextView moneyView = (TextView) holder.getView(R.id.tv_money);
        TextView getGoldView = (TextView) holder.getView(R.id.tv_get_gold);
        if (selectedOption == item) {
            moneyView.setTextColor(Color.parseColor("#ff833b"));
            getGoldView.setTextColor(Color.parseColor("#ff833b"));
        } else {
            moneyView.setTextColor(Color.parseColor("#222222"));
            getGoldView.setTextColor(Color.parseColor("#8a8a8a"));
        }
        // The price goes into tv_get_gold through the yuan format string, and the coin count goes
        // into tv_money through the coin format.
        getGoldView.setText(String.format(Locale.getDefault(), yuanLabel, item.money));
        moneyView.setText(String.format(Locale.getDefault(), coinLabel, item.getGold));
        // Greying runs after the selection colours, so an unaffordable option stays grey even when
        // selected.
        if (item.getGold > coinBalance) {
            getGoldView.setTextColor(Color.parseColor("#d1d1d1"));
            moneyView.setTextColor(Color.parseColor("#d1d1d1"));
        }
        holder.itemView.setSelected(selectedOption == item);
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_recharge_option;
    }

    public void setSelectedOption(PayOptionInfo item) {
        selectedOption = item;
    }
}
