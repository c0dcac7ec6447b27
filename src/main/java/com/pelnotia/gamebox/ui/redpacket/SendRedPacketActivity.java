/*
 * Builds the form for sending a red packet to one account number, prefilled from the launch extras
 * and partly locked when opened from a scanned code. handleIntent reads the extras on create and
 * again on each new intent. Pressing send validates the input and posts send_check as request
 * 1044. Its success opens the pay-password dialog, whose password posts the send as 1045, and
 * responses are dispatched by request id. The quota (1043) fills the usable-coin label and writes
 * any preset amount into the field.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.bean.RedpacketSendCheckInfo;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.RedpacketInfoDialog;
import com.pelnotia.gamebox.user.UserManager;

public class SendRedPacketActivity extends TitleActivity implements View.OnClickListener {

    /**
     * The receiver from the launch extras. It is null or empty when the screen opens without one.
     */
    private String aidouNumber;
    private EditText accountEdit;
    private EditText amountEdit;
    private EditText sentimentEdit;
    private RedpacketQuotaInfo quotaInfo;
    /**
     * Set when the quota dialog is asked for before the quota has loaded. The 1043 success then
     * opens the dialog once and clears the flag.
     */
    private boolean showQuotaAfterLoad = false;
    /**
     * userNumber and amount are stored in checkAndSend and reused by the send callback. amount may
     * also be preset by handleIntent from a scanned code.
     */
    private String userNumber, message, amount;
    private RedPacketPresenter presenter;

    /**
     * Creates the presenter here, so that handleIntent, which runs right after, can request the
     * quota.
     */
    private void initViews() {
        accountEdit = (EditText) findView(R.id.edt_aidou_account_number);
        amountEdit = (EditText) findView(R.id.edt_amount);
        sentimentEdit = (EditText) findView(R.id.edt_sentiment);
        findViewAndClick(R.id.btn_send, this);
        findViewAndClick(R.id.tv_usable_coin, this);
        findViewAndClick(R.id.tv_send_multiple_red_packet, this);
        findViewAndClick(R.id.tv_scan_send, this);
        presenter = new RedPacketPresenter(this);
        presenter.watchAmountInput(amountEdit, (Button) findView(R.id.btn_send));
    }

    /**
     * Checks run in order: account not empty, not the current user's own number, amount not empty,
     * amount not zero. Each failure shows one toast and stops. Passing all checks posts the
     * account, the amount and the device info from AccountUtils.getImeiInfo as request 1044.
     */
    private void checkAndSend() {
        if (accountEdit.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_aidou_account_number);
            return;
        }
        userNumber = accountEdit.getText().toString().trim();
        // Compares the trimmed input with the current user's user_number.
        if (userNumber.equals(UserManager.getUser().user_number)) {
            ToastUtils.showResText(R.string.tip_cannot_send_redpacket_to_self);
            return;
        }
        amount = amountEdit.getText().toString().trim();
        if (amountEdit.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_coin_amount);
            return;
        }
        // parseIntOrDefault turns both "0" and unparsable text into 0, so both are refused here.
        if (0 == StringUtils.parseIntOrDefault(amount, 0)) {
            ToastUtils.showResText(R.string.tip_coin_amount_min_value);
            return;
        }
        HttpRequest httpRequest = getRequestHelper();
        httpRequest.setAppPhpPath("red_packet/send_check");
        httpRequest.setRequestId(1044);
        httpRequest.addParam("user_number", accountEdit.getText().toString().trim());
        httpRequest.addParam("amount", amount);
        httpRequest.addParams(AccountUtils.getImeiInfo());
        httpRequest.execute(this);
    }

    public static void launch(String aidouNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("aidouNumber", aidouNumber);
        CommonUtils.startActivityFromTop(SendRedPacketActivity.class, bundle);
    }

    /**
     * Adds isFromQrcode and the amount. An amount of 0 or below leaves the amount field editable.
     */
    public static void launchFromQrcode(String aidouNumber, int amount) {
        Bundle bundle = new Bundle();
        bundle.putString("aidouNumber", aidouNumber);
        bundle.putInt("amount", amount);
        bundle.putBoolean("isFromQrcode", true);
        CommonUtils.startActivityFromTop(SendRedPacketActivity.class, bundle);
    }

    /**
     * Fills the receiver field from the extras and locks or unlocks fields depending on
     * isFromQrcode. It runs again from onNewIntent, so each branch resets the state the other
     * branch may have left.
     */
    private void handleIntent() {
        aidouNumber = getIntent().getStringExtra("aidouNumber");
        if (CommonUtils.isNotEmpty(aidouNumber)) {
            accountEdit.setText(aidouNumber);
            accountEdit.setSelection(aidouNumber.length());
        }
        if (getIntent().getBooleanExtra("isFromQrcode", false)) {
            // receiver (and amount, if given) come from the scanned code and cannot be edited
            invisibleView(R.id.tv_send_multiple_red_packet);
            invisibleView(R.id.tv_scan_send);
            accountEdit.setEnabled(false);
            accountEdit.setBackground(null);
            int redAmount = getIntent().getIntExtra("amount", 0);
            // For example, an amount of 50 becomes "50" and the field is locked. The text is
            // written now only if the quota has already loaded; otherwise the 1043 success writes
            // it.
            if (redAmount > 0) {
                amount = String.valueOf(redAmount);
                if (null != quotaInfo) {
                    amountEdit.setText(amount);
                }
                amountEdit.setEnabled(false);
                amountEdit.setBackground(null);
            } else {
                amountEdit.setEnabled(true);
                amountEdit.setBackgroundResource(R.drawable.white_hcrect);
                amountEdit.requestFocus();
            }
        } else {
            // A normal launch re-enables both fields and shows both links, undoing an earlier
            // scanned-code state that a new intent may have left behind.
            accountEdit.setEnabled(true);
            accountEdit.setBackgroundResource(R.drawable.white_hcrect);
            accountEdit.requestFocus();
            amountEdit.setEnabled(true);
            amountEdit.setBackgroundResource(R.drawable.white_hcrect);
            showView(R.id.tv_send_multiple_red_packet);
            showView(R.id.tv_scan_send);
        }
        // Requests the quota only while none has loaded, so a repeated intent reuses the earlier
        // quota.
        if (presenter != null && quotaInfo == null) {
            presenter.requestPayLimit();
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception exception) {
        switch (requestId) {
            case 1043:
                super.onRequestError(requestId, response, callback, exception);
                finish();
                break;
            case 1044:
                switch (response.code) {
                    case 2061:
                        presenter.showSetPayPwdTip();
                        break;
                    case 2062:
                        presenter.showRealnameTip();
                        break;
                    case 2064:
                        RedpacketSendCheckInfo info = response.parseData(RedpacketSendCheckInfo.class);
                        // Code 2064 shows the send-to-user tip with fee and balance parsed from
                        // the response and the entered receiver number.
                        presenter.showSendToUserTip(info.fee, info.balance, amountEdit.getText().toString().trim(), userNumber);
                        break;
                    default:
                        super.onRequestError(requestId, response, callback, exception);
                        break;
                }
                break;
            case 1045:
                super.onRequestError(requestId, response, callback, exception);
                switch (response.code) {
                    case 2058:
                    case 2067:
                    case 2059:
                        presenter.dismissPayPwdDialog();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to QrCodeHelper first, whatever its code.
        QrCodeHelper.handleActivityResult(requestCode, resultCode, data);
        // the multiple red packet screen finished with a result
        if (RESULT_OK == resultCode && 30 == requestCode) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_send:
                // Starts the scanner and reports the scan event through UmengEvents.
                QrCodeHelper.startScanFromActivity(this);
                UmengEvents.reportQrScan("发红包-扫码发红包");
                break;
            case R.id.tv_send_multiple_red_packet:
                if (!AppCache.getAppCache().isVerified()) {
                    ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                    return;
                }
                // Started for a result, so that a successful multiple send also closes this screen
                // through onActivityResult.
                CommonUtils.startActivityForResult(this, SendMultipleRedPacketActivity.class, 30, null);
                break;
            case R.id.tv_usable_coin:
                if (null != quotaInfo) {
                    RedpacketInfoDialog.newInstance(quotaInfo).showSelf();
                } else {
                    showQuotaAfterLoad = true;
                    presenter.requestPayLimit();
                }
                break;
            case R.id.btn_send:
                checkAndSend();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_red_packet);
        titleBar.setTitle(R.string.send_red_packet);
        titleBar.setRightIcon(R.drawable.ic_red_packet_help);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.openUrlWithTitle(null, "https://app.example/app.php/HelpCenter/get_faq_list");
            }
        });
        initViews();
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras before handleIntent reads them again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        super.onRequestSuccess(requestId, response, callback);
        switch (requestId) {
            case 1043:
                quotaInfo = response.parseData(RedpacketQuotaInfo.class);
                if (null != quotaInfo) {
                    setViewValue(R.id.tv_usable_coin, getString(R.string.x_coin_usable_amount, quotaInfo.r_unused));
                    presenter.setQuotaInfo(quotaInfo);
                    // Writes a preset amount that handleIntent could not write while the quota was
                    // still missing.
                    if (CommonUtils.isNotEmpty(amount)) {
                        amountEdit.setText(amount);
                    }
                    if (showQuotaAfterLoad) {
                        showQuotaAfterLoad = false;
                        RedpacketInfoDialog.newInstance(quotaInfo).showSelf();
                    }
                }
                break;
            case 1044:
                RedpacketSendCheckInfo checkInfo = response.parseData(RedpacketSendCheckInfo.class);
                message = (0 == sentimentEdit.length()) ? getString(R.string.red_packet_sentiment_default) : sentimentEdit.getText().toString().trim();
                // The dialog shows the checked fee, the amount and the receiver. The entered
                // password posts the receiver, the stored amount, the message, the device info and
                // the password as request 1045. Closing the dialog shows the cancel-payment tip.
                presenter.showRedPacketPwdDialog(checkInfo.fee, amountEdit.getText().toString(), userNumber, new InputPayPwdForRedPacketDialog.RedPacketListener() {
                    @Override
                    public void onPasswordEntered(String pwd) {
                        HttpRequest httpRequest = getRequestHelper();
                        httpRequest.setAppPhpPath("red_packet/send");
                        httpRequest.setRequestId(1045);
                        httpRequest.addParam("user_number", userNumber);
                        httpRequest.addParam("amount", amount);
                        httpRequest.addParam("message", message);
                        httpRequest.addParams(AccountUtils.getImeiInfo());
                        httpRequest.addParam("pay_password", pwd);
                        httpRequest.execute(activity);
                    }

                    @Override
                    public void onClose() {
                        presenter.showCancelPayTip();
                    }
                });
                break;
            case 1045:
                // A successful send shows a toast, closes the password dialog and finishes the
                // screen.
                ToastUtils.showResText(R.string.send_success);
                presenter.dismissPayPwdDialog();
                finish();
                break;
            default:
                break;
        }
    }
}
