/*
 * Sells coins for money. It first fetches the price per coin and the stock limit (request 1067),
 * and only then builds the option grid, the custom amount field and the rule checkbox. The chosen
 * package is held in selectedOption, which is set either by tapping a grid item or by typing an
 * amount, and the confirm button passes its coin count to PayManager. The order number kept from
 * onOrderCreated gates the EventBus payment result. A successful payment posts a user event and
 * reports the paid amount to the server (request 1351), and an upgrade dialog may follow.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import okhttp3.Call;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.PayOptionInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.VipUpgradeInfo;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.ui.aigc.adapter.PayOptionAdapter;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.VipRewardDialog;
import com.pelnotia.gamebox.user.UserManager;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoinActivity extends TitleActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, PayManager.PayCallback {
    /**
     * Price of one coin. A typed amount costs count times this rate, for example 20 coins at 0.5
     * cost 10.0.
     */
    private float coinRate;
    /**
     * Upper bound both for typed amounts, which are clamped to it, and for clickable grid options,
     * which are ignored above it.
     */
    private int maxCoin;

    private PayOptionAdapter optionAdapter;
    private EditText amountEdit;
    private RadioButton alipayRadio;
    private TextView otherMoneyView;
    /**
     * Null means nothing is chosen. afterTextChanged treats an option whose id is 0 as the typed
     * amount rather than a grid item.
     */
    private PayOptionInfo selectedOption;

    //订单号
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_buy_coin);
        titleBar.setTitle(R.string.buy_coin);
        // Registration lets onPayRet and handleUserEvent receive events on the main thread.
        EventBusHelper.register(this);
        loadCoinRate();
    }

    private void loadCoinRate() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/bgcc_rate");
        request.setLoadingView(showLoading());
        request.setRequestId(1067);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (requestId == 1067) {
            maxCoin = response.optInt("data.maxnum", 0);
            coinRate = response.optFloat("data.rate", 0f);
            // Missing fields default to 0, so either an absent or a non-positive rate or stock
            // means nothing can be sold, and the screen closes with a tip.
            if (maxCoin <= 0 || coinRate <= 0) {
                ToastUtils.showResText(R.string.tip_max_coin_empty);
                finish();
            } else {
                setupOptions();
            }
        }else if(requestId == 1351) {
            // The VIP data is stored whether or not an upgrade happened; the dialog appears only
            // when up_grade is nonzero.
            VipUpgradeInfo data = response.parseData(VipUpgradeInfo.class);
            if(data.up_grade != 0){
                showUpgradeDialog(data);
            }
            UserManager.updateVip(data);
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        // Only a failed rate load closes the screen. Failures of other requests, such as 1351, do
        // nothing here.
        if (requestId == 1067) {
            super.onRequestError(requestId, response, callback, e);
            finish();
        }
    }

    private void setupOptions() {
        Button confirmBtn = (Button) findViewAndClick(R.id.btn_confirm, this);
        UserInfo user = UserManager.getUser();
        if (user != null)
            setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rcv_options);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ViewUtils.dpToPx(18.0F), false));
        // The first option is preselected, so confirm can proceed without any tap on the grid.
        optionAdapter = new PayOptionAdapter(coinRate, maxCoin);
        selectedOption = (PayOptionInfo) optionAdapter.getItem(0);
        optionAdapter.setSelectedOption(selectedOption);
        optionAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(optionAdapter);
        alipayRadio = (RadioButton) findView(R.id.rb_alipay);
        setViewValue(R.id.tv_coin_price, String.valueOf(coinRate));
        setViewValue(R.id.tv_coin_stock, String.valueOf(maxCoin));
        // 其他充值额度
        amountEdit = (EditText) findView(R.id.edt_other_amount);
        otherMoneyView = (TextView) findView(R.id.tv_other_money);
        amountEdit.setHint(getString(R.string.hint_max_coin_buy_limit, maxCoin));
        amountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    int num = Integer.parseInt(s.toString());
                    // Typing 0 clears the field, which runs this watcher again with empty text.
                    if (num <= 0) {
                        amountEdit.setText("");
                        return;
                    }
                    // A typed amount replaces any grid choice with a fresh option and clears the
                    // grid highlight.
                    selectedOption = new PayOptionInfo();
                    optionAdapter.setSelectedOption(null);
                    optionAdapter.notifyDataSetChanged();
                    // For example, with maxCoin 500, typing 800 rewrites the field to 500 and
                    // moves the cursor to the end; num is 500 for this pass.
                    if (num > maxCoin) {
                        num = maxCoin;
                        amountEdit.setText(String.valueOf(maxCoin));
                        amountEdit.setSelection(amountEdit.length());
                    }
                    selectedOption.getGold = num;
                    selectedOption.money = num * coinRate;
                    otherMoneyView.setText(String.format(Locale.getDefault(), "%.02f元", selectedOption.money));
                } else {
                    // Emptying the field drops only a typed option. onItemClick sets
                    // selectedOption before it clears the text, so a grid choice survives this
                    // branch unless its id is 0.
                    if (selectedOption != null && selectedOption.id == 0)
                        selectedOption = null;
                    otherMoneyView.setText("");
                }
            }
        });
        final CheckBox checkBox = (CheckBox) findView(R.id.cb_rule);
        TextView viewRule = (TextView) findViewAndClick(R.id.tv_rule, this);
        viewRule.setText(Html.fromHtml(getString(R.string.read_buycoin_rule)));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Confirm is enabled only while the rule checkbox is checked.
                confirmBtn.setEnabled(isChecked);
            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {
        PayOptionInfo option = optionAdapter.getItem(position);
        // Options costing more coins than the stock are not selectable.
        if (option == null || option.getGold > maxCoin)
            return;
        selectedOption = option;
        optionAdapter.setSelectedOption(option);
        optionAdapter.notifyDataSetChanged();
        // Clearing the text runs the watcher's empty branch, which also blanks the price label.
        amountEdit.setText(null);
        otherMoneyView.setText(null);
        amountEdit.clearFocus();
        ViewUtils.hideKeyboard(amountEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // This guards against having no choice at all and against an option priced at
                // zero.
                if (selectedOption == null || selectedOption.money == 0) {
                    ToastUtils.showResText(R.string.tip_empty_pay_option);
                    return;
                }
                // Passes whether the alipay radio is checked, the chosen coin count and the type
                // code "4", which is the same code fillOrderInfo writes.
                PayManager.rechargeWithCallback(this, alipayRadio.isChecked(), selectedOption.getGold, "4", this);
                break;
            case R.id.tv_rule:
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/task/disclaimer");
                break;
            default:
                break;
        }
    }

    @Override
    public void onOrderCreated(String orderNo) {
        // The stored order number marks a payment started from this screen; onPayRet ignores a
        // success event when it is null.
        orderId = orderNo;
    }

    @Override
    public void fillOrderInfo(JSONObject orderInfo) throws JSONException {
        // Tags the order with the same type "4" that is passed to rechargeWithCallback.
        orderInfo.put("type", "4");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayRet(CircleEvent event) {
        //支付结果
        if (event.what != 0) {
            // Any nonzero result is treated as a failure and forgets the pending order.
            orderId = null;
        } else {
            if (orderId == null)
                return;
            // Other subscribers are notified through a UserEvent with code 5 before the server is
            // told about the payment.
            EventMessage msgEvent = new UserEvent();
            msgEvent.setWhat(5);
            msgEvent.post();
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("Vip/callbackTaoDou");
            request.setRequestId(1351);
            request.setRequestType(0);
            request.setLoadingView(showLoading());
            request.addParam("uid", UserManager.getUserId());
            request.addParam("vip_grade", UserManager.getUser().vip_grade);
            request.addParam("vip_points", UserManager.getUser().vip_point);
            // The reported amount is the money of the option selected when this event arrives.
            request.addParam("pay_amount", selectedOption.money);
            request.execute(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        // Code 1 refreshes the displayed coin balance from the stored user.
        if (event.what == 1) {
            UserInfo user = UserManager.getUser();
            if (user != null )
                setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
        }
    }

    @Override
    public void fillParams(Map<String, Object> params) {

    }

    /**
     * Shows the upgrade reward dialog with the title, badge icon and share info from the server,
     * using icon-only mode and two labelled buttons.
     */
    private void showUpgradeDialog(VipUpgradeInfo data) {
        if(data ==null){
            return;
        }
        VipRewardDialog.Builder builder = new VipRewardDialog.Builder(this);
        builder.setTitle(data.title);
        builder.setLeft(R.string.continue_to_upgrade);
        builder.setRight(R.string.show_off);
        builder.setShowOnlyIcon(true);
        builder.setIconUrl(data.vip_badge);
        builder.setShareInfo(data.share);
        builder.build().showSelf();
    }
}
