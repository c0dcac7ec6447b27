/*
 * Recharge screen. The user picks a preset amount from a three-column grid or types a custom
 * whole-number amount, chooses a payment method, and confirms to start PayManager.recharge.
 * selectedOption is the single choice both inputs share. A grid tap replaces it and clears the
 * typed amount, while typing replaces it with a fresh customOption and clears the grid highlight.
 * The coin balance is shown on creation, a refresh is requested on each resume, and the label is
 * rewritten on a VideoEvent whose what is 1. Any request error closes the screen.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.PayOptionInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.ui.aigc.adapter.PayOptionAdapter;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值
 */
public class RechargeActivity extends TitleActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private EditText otherAmountInput;
    private TextView otherMoneyText;
    private RadioButton alipayRadio;

    /**
     * The option confirm will pay for. It is either an adapter item or customOption.
     */
    private PayOptionInfo selectedOption;
    /**
     * The latest option built from typed text. The watcher compares it by identity to tell whether
     * the current selection came from typing.
     */
    private PayOptionInfo customOption;
    private PayOptionAdapter optionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        titleBar.setTitle(R.string.recharge);
        // Registers so handleUserEvent receives VideoEvent on the main thread.
        EventBusHelper.register(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh balance every time the screen comes back to the foreground, for example
        // after a payment.
        CoinUtils.refreshBalance(getRequestHelper());
    }

    private void initView() {
        findViewAndClick(R.id.btn_confirm, this);
        UserInfo user = UserManager.getUser();
        if (user != null) {
            setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
        }
        RecyclerView recyclerView = findView(R.id.rcv_options);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing is 18 dp, converted to pixels. The first argument matches the grid's span count
        // of 3.
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(3, ViewUtils.dpToPx(18.0f), false);
        recyclerView.addItemDecoration(spacingDecoration);

        optionAdapter = new PayOptionAdapter(1f, Integer.MAX_VALUE);
        // Preselects the first option, so confirm works without a tap.
        selectedOption = optionAdapter.getItem(0);
        optionAdapter.setSelectedOption(selectedOption);
        optionAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(optionAdapter);

        alipayRadio = findView(R.id.rb_alipay);

        // Shows a rate of 1.0, the same value passed as the adapter's first argument.
        setViewValue(R.id.tv_recharge_rate, getString(R.string.recharge_rate, 1.0f));

        otherAmountInput = findView(R.id.edt_other_amount);
        otherMoneyText = findView(R.id.tv_other_money);
        otherAmountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is parsed as a whole number.
                if (s.length() > 0) {
                    int money = Integer.parseInt(s.toString());
                    // Clearing the field re-enters this watcher with empty text, which takes the
                    // else branch.
                    if (money <= 0) {
                        otherAmountInput.setText("");
                        return;
                    }

                    // A new option object is created on every change. Typing "50" builds one for
                    // "5" and then one for "50". Passing null to setSelectedOption removes the
                    // grid highlight.
                    selectedOption = customOption = new PayOptionInfo();
                    optionAdapter.setSelectedOption(null);
                    optionAdapter.notifyDataSetChanged();
                    selectedOption.getGold = money;
                    selectedOption.money = money;
                    // money is shown with two decimals, so 50 is displayed as "50.00元".
                    otherMoneyText.setText(String.format(Locale.getDefault(), "%.02f元", selectedOption.money));
                } else {
                    // Clearing the field keeps whatever option is selected; money is zeroed only
                    // when its getGold is 0 or it is the typed custom option.
                    if (selectedOption.getGold == 0 || selectedOption == customOption) selectedOption.money = 0;
                    otherMoneyText.setText("");
                }
            }
        });
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
        // Covers every request here, including the balance refresh from onResume.
        finish();
    }

    /**
     * 充值选项
     */
    @Override
    public void onItemClick(View view, int position) {
        selectedOption = optionAdapter.getItem(position);
        optionAdapter.setSelectedOption(selectedOption);
        optionAdapter.notifyDataSetChanged();

        // selectedOption was already replaced by the grid item. The watcher fired by this setText
        // therefore sees that item, not customOption, and leaves its money unless its getGold is
        // 0.
        otherAmountInput.setText(null);
        otherMoneyText.setText(null);
        otherAmountInput.clearFocus();
        ViewUtils.hideKeyboard(otherAmountInput);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        // Only events with what equal to 1 update the balance label.
        if (event.what == 1) {
            UserInfo user = UserManager.getUser();
            if (user != null) {
                setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_rebate_coin:
                CommonUtils.startActivityFromTop(BuyCoinActivity.class);
                break;
            case R.id.btn_confirm:
                // 充值
                if (selectedOption == null || selectedOption.money == 0) {
                    ToastUtils.showResText(R.string.tip_empty_pay_option);
                    return;
                }
                // Sends getGold rather than money, and the Alipay radio state picks the payment
                // method.
                PayManager.recharge(this, alipayRadio.isChecked(), selectedOption.getGold, "1");
                break;
        }
    }
}
