/*
 * Shows the user's coin balance and address, fetched from the server as request 1030 in both
 * onCreate and onResume, so the values are loaded again each time the screen returns to the
 * foreground. On success the values are filled in, and initViews then shows the wallet container
 * and binds the send, record and copy buttons to onClick. A failed balance load closes the screen.
 */
package com.pelnotia.gamebox.ui.coin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.TitleActivity;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.helper.CoinUtils;

public class BeansWalletActivity extends TitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_beans_wallet);
        loadBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    /**
     * The id 1030 is how onRequestSuccess and onRequestError tell this response apart from any
     * other request run through the shared helper.
     */
    private void loadBalance() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/balance");
        request.setLoadingView(showLoading());
        request.setRequestId(1030);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (requestId == 1030) {
            // Missing fields fall back to 0 and to an empty string, so a response without
            // data.balance shows a formatted zero.
            long balance = response.optLong("data.balance", 0L);
            Log.d("TAG", "onSuccess: " + balance);
            String address = response.optString("data.address", "");
            setViewValue(R.id.tv_balance, String.valueOf(CoinUtils.formatCoin(balance)));
            setViewValue(R.id.tv_address_code, address);
            // Called after every successful load, so the container is made visible here, after the
            // values above have been filled in.
            initViews();
        }
    }

    private void initViews() {
        View view = findView(R.id.act_beans);
        view.setVisibility(View.VISIBLE);
        // findViewAndClick registers this activity as the click listener; the returned buttons are
        // not used afterwards.
        Button sendButton = (Button) findViewAndClick(R.id.btn_send, this);
        Button recordButton = (Button) findViewAndClick(R.id.btn_assets, this);
        Button addressButton = (Button) findViewAndClick(R.id.tv_copy_btn, this);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        // Only the balance request is handled: the base class reports the error, and then the
        // screen closes instead of showing empty values.
        if (requestId == 1030) {
            super.onRequestError(requestId, response, callback, e);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                CommonUtils.startActivityFromTop(CoinSendActivity.class);
                break;
            case R.id.btn_assets:
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
                builder.setFragment(CoinRecordFragment.class);
                builder.setTitleRes(R.string.assets_record);
                builder.start();
                break;
            // Copies whatever address text the last successful load put on screen, using the
            // application context to reach the clipboard.
            case R.id.tv_copy_btn:
                TextView tvAddressCode = (TextView) findView(R.id.tv_address_code);
                ClipboardManager cmb = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label",  tvAddressCode.getText());
                cmb.setPrimaryClip(mClipData);
                ToastUtils.showResText(R.string.tip_copy_str_success);
            default:
                break;
        }
    }


}
