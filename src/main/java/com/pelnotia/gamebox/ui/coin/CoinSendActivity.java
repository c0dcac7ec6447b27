/*
 * Lets the user send coins to an address. On creation it loads the balance (request 1030) into the
 * available-balance view. The "all" button fills the amount with that balance minus a 0.1 reserve.
 * The send button checks the form and posts a transfer (request 1373) with its own callback. A
 * failed balance load closes the screen, and a transfer answered with code 200 closes it too.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.base.util.StringUtils;

public class CoinSendActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Raw balance from the server, kept as a long and formatted for display. It stays 0 until the
     * balance request succeeds, so "all" does nothing before then.
     */
    private long balance = 0;

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callBack, Exception e) {
        switch (requestId) {
            case 1373:
                super.onRequestError(requestId, response, callBack, e);
                break;
            // The form cannot be checked without a balance, so a failed load shows the usual error
            // and then leaves the screen.
            case 1030:
                super.onRequestError(requestId, response, callBack, e);
                finish();
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callBack) {
        if (requestId == 1030) {
            balance = response.optLong("data.balance", 0);
            setViewValue(R.id.tv_available_balance, CoinUtils.formatCoin(balance));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                submitTransfer();
               break;
            case R.id.btn_all:
                EditText tvTransfer = findView(R.id.tv_balance_value);
                // One tenth of CoinUtils.SCALE is held back, the same 0.1 that the send check
                // subtracts. A balance at or below that reserve leaves the amount field unchanged.
                if (balance <= CoinUtils.SCALE * 0.1)
                    return;
                tvTransfer.setText(CoinUtils.format(balance - CoinUtils.SCALE * 0.1));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send);

        findViewAndClick(R.id.btn_all, this);
        findViewAndClick(R.id.btn_send, this);
        requestBalance();
    }

    private void requestBalance() {
        HttpRequest http = getRequestHelper();
        http.setAppPhpPath("user/balance");
        http.setLoadingView(showLoading());
        http.setRequestId(1030);
        http.execute(this);
    }

    private void submitTransfer() {
        final EditText tvAddress = (EditText) findView(R.id.tv_address_value);
        final EditText tvTransfer = (EditText) findView(R.id.tv_balance_value);
        final TextView tvBalance = (TextView) findView(R.id.tv_available_balance);
        EditText edtExplain = (EditText) findView(R.id.ed_note);
        EditText pwd = (EditText) findView(R.id.edt_pay_password);
        if (StringUtils.isEmpty(tvAddress.getText().toString().trim())) {
            ToastUtils.showText("接收地址不能为空");
            return;
        }
        if (StringUtils.isEmpty(tvTransfer.getText().toString().trim())) {
            ToastUtils.showText("发送金额不能为空");
            return;
        }
        // Compares the typed amount with the displayed balance text, parsed as a number, minus
        // 0.1. For a shown balance of 5.0 the largest amount accepted is 4.9, which matches the
        // reserve the "all" button leaves.
        if (Double.parseDouble(tvTransfer.getText().toString().trim()) > Double.parseDouble((String) tvBalance.getText()) - 0.1) {
            ToastUtils.showText("发送金额不能超过余额+手续费");
            return;
        }
        if (StringUtils.isEmpty(pwd.getText().toString().trim())) {
            ToastUtils.showText("支付密码不能为空");
            return;
        }
        // Emptiness is tested on the trimmed text but length on the raw text, so at least six
        // characters must be typed.
        if (pwd.getText().length() < 6) {
            ToastUtils.showText("支付密码输入完整");
            return;
        }
        HttpRequest httpHelper = getRequestHelper();
        httpHelper.setAppPhpPath("bgcc/transactions");
        httpHelper.setLoadingView(showLoading());
        httpHelper.setRequestId(1373);
        // The Editable values are passed as typed, not trimmed.
        httpHelper.addParam("address", tvAddress.getText());
        httpHelper.addParam("amount", tvTransfer.getText());
        httpHelper.addParam("remark", edtExplain.getText());
        httpHelper.addParam("payPassword", pwd.getText());
        httpHelper.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callBack, Exception e) {
                response.showErrorToast();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callBack) {
                Log.d("GET_BGCC_TRANSACTIONS", "onSuccess: " + response);
                // Only code 200 counts as a sent transfer and closes the screen. Any other code
                // shows the server message and keeps the form open for correction.
                if (response.getCode() == 200) {
                    response.showMessageToast();
                    finish();
                } else {
                    response.showMessageToast();
                }
            }
        });
    }
}
