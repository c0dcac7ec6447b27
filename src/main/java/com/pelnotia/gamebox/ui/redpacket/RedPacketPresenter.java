/*
 * Backs the red packet and circle-creation payment screens of a host BaseActivity. It checks a
 * typed amount against limits from the quota info, builds and shows pay-password dialogs, and
 * shows Yes/No tip dialogs. watchAmountInput wires an EditText to the checks, and setQuotaInfo
 * supplies the limits the checks read. The two password dialogs are kept in fields once built, and
 * the show, dismiss and error-code methods work on whichever dialog was stored last. Before a
 * build method has run, those methods find null and do nothing.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForCreateCircleDialog;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.TipRechargeDialog;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

public class RedPacketPresenter {

    /**
     * Host screen: supplies the views toggled by setInputState, string lookup, the request helper,
     * and the callback for requestPayLimit.
     */
    private BaseActivity activity;
    private InputPayPwdForRedPacketDialog payPwdDialog;
    private InputPayPwdForCreateCircleDialog createCirclePwdDialog;
    /**
     * Stays 0 until setQuotaInfo gets non-null info. While it is 0, any positive amount fails the
     * per-packet check; 5 shows the per-amount tip.
     */
    private int singleLimit;
    /**
     * May be null. checkAmount then skips the unused-quota check and leaves only the per-packet
     * limit.
     */
    private RedpacketQuotaInfo quotaInfo;

    public RedPacketPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs only on non-empty text, because watchAmountInput handles the empty case. Text that
     * does not parse as a number changes nothing. The per-packet limit is checked first, then the
     * unused quota. Example: with singleLimit 200 and r_unused 150, an amount of 180 passes the
     * first check but fails the second.
     */
    private void checkAmount(EditText amountInput, Button nextButton) {
        double amount;
        try {
            // Trims before parsing, so input with spaces around "12.5" parses as 12.5.
            amount = Double.valueOf(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (amount > singleLimit) {
            activity.setViewValue(R.id.tv_incorrect_tip, activity.getString(R.string.tip_per_amount, singleLimit));
            setInputState(true, Color.parseColor("#FF2E2E"), false, amountInput, nextButton);
            return;
        }

        // Clears any earlier error before the quota check. With quota still null the input ends up
        // valid, and the method stops right after.
        setInputState(false, Color.parseColor("#2D2D2D"), true, amountInput, nextButton);

        // Read once into a local so the null check and the comparison use the same object.
        RedpacketQuotaInfo quota = quotaInfo;
        if (quota == null) {
            return;
        }
        if (amount > quota.r_unused) {
            activity.setViewValue(R.id.tv_incorrect_tip, activity.getString(R.string.tip_usable_amount_not_enough));
            setInputState(true, Color.parseColor("#FF2E2E"), false, amountInput, nextButton);
        } else {
            setInputState(false, Color.parseColor("#2D2D2D"), true, amountInput, nextButton);
        }
    }

    /**
     * Applies one state to three things at once: the tip view at R.id.tv_incorrect_tip, the text
     * color, and the next button. Error calls pass true, red, false; valid calls pass false, dark
     * grey, true.
     */
    private void setInputState(boolean showTip, int inputColor, boolean nextButtonEnable, EditText input, Button nextBtn) {
        if (showTip) {
            activity.showView(R.id.tv_incorrect_tip);
        } else {
            activity.hideView(R.id.tv_incorrect_tip);
        }
        input.setTextColor(inputColor);
        nextBtn.setEnabled(nextButtonEnable);
    }

    /**
     * Yes calls dismissAllowingStateLoss on the given dialog. With a null dialog, Yes does nothing
     * beyond what TipDialog itself does.
     */
    private void showConfirmTip(int contentRes, BaseDialogFragment dialog) {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(contentRes);
        builder.setLeftRes(R.string.no);
        builder.setRightRes(R.string.yes);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        builder.show();
    }

    /**
     * payPwdDialog is null until a red packet password dialog has been built. Yes then closes
     * nothing.
     */
    public void showCancelPayTip() {
        showConfirmTip(R.string.tip_cancel_pay, payPwdDialog);
    }

    /**
     * Plain dismiss, unlike the Yes button in showConfirmTip, which uses dismissAllowingStateLoss.
     */
    public void dismissPayPwdDialog() {
        if (payPwdDialog != null) {
            payPwdDialog.dismiss();
        }
    }

    public void dismissCirclePwdDialog() {
        if (createCirclePwdDialog != null) {
            createCirclePwdDialog.dismiss();
        }
    }

    public void showPayPwdDialog() {
        if (payPwdDialog != null) {
            payPwdDialog.showSelf();
        }
    }

    public void showCirclePwdDialog() {
        if (createCirclePwdDialog != null) {
            createCirclePwdDialog.showSelf();
        }
    }

    /**
     * Request id 1043 lets the activity's callback tell this response apart. The device info from
     * AccountUtils is sent as parameters, and the loading view from showLoading is handed to the
     * request.
     */
    public void requestPayLimit() {
        HttpRequest request = activity.getRequestHelper();
        request.setAppPhpPath("user/pay_limit");
        request.setRequestId(1043);
        request.addParams(AccountUtils.getImeiInfo());
        request.setLoadingView(activity.showLoading());
        request.execute(activity);
    }

    /**
     * Empty text counts as valid: the tip is hidden, the color reset and the button enabled. Any
     * other text goes through checkAmount on every change.
     */
    public void watchAmountInput(final EditText amountInput, final Button nextButton) {
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    setInputState(false, Color.parseColor("#2D2D2D"), true, amountInput, nextButton);
                    return;
                }
                checkAmount(amountInput, nextButton);
            }
        });
    }

    /**
     * A null argument clears quotaInfo but leaves singleLimit at its last value.
     */
    public void setQuotaInfo(RedpacketQuotaInfo quotaInfo) {
        this.quotaInfo = quotaInfo;
        if (quotaInfo != null) {
            singleLimit = quotaInfo.r_single_limit;
        }
    }

    /**
     * Replaces payPwdDialog, so later show, dismiss and cancel-tip calls act on this new dialog.
     */
    public void showRedPacketPwdDialog(String poundageRate, String poundage, String amount, InputPayPwdForRedPacketDialog.RedPacketListener listener) {
        InputPayPwdForRedPacketDialog.RedPacketDialogBuilder builder = InputPayPwdForRedPacketDialog.builder();
        builder.setAccountNumber(amount);
        builder.setAmount(poundage);
        builder.setPoundage(poundageRate);
        builder.setListener(listener);
        payPwdDialog = builder.buildRedPacket();
        payPwdDialog.showSelf();
    }

    public void showRedPacketPwdDialogWithFlag(String poundageRate, String poundage, String amount, InputPayPwdForRedPacketDialog.RedPacketListener listener) {
        InputPayPwdForRedPacketDialog.RedPacketDialogBuilder builder = InputPayPwdForRedPacketDialog.builder();
        builder.setAccountNumber(amount);
        builder.setAmount(poundage);
        builder.setPoundage(poundageRate);
        // This circle-packet flag is the only difference from showRedPacketPwdDialog.
        builder.setCirclePacket(true);
        builder.setListener(listener);
        payPwdDialog = builder.buildRedPacket();
        payPwdDialog.showSelf();
    }

    /**
     * Shows the amount as the needed coin. The message names the receiving user and the
     * sub-message carries the formatted rate.
     */
    public void showSendToUserTip(String poundageRate, String poundage, String amount, String userName) {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        builder.setNeedCoin(amount);
        builder.setMessage(ResourceUtils.getFormattedString(R.string.send_to_who, userName));
        builder.setSubMessage(ResourceUtils.getFormattedString(R.string.send_red_packet_poundage, poundageRate));
        builder.show();
    }

    /**
     * Same as showSendToUserTip, but the message names the circle.
     */
    public void showSendToCircleTip(String poundageRate, String poundage, String amount, String circleName) {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        builder.setNeedCoin(amount);
        builder.setMessage(ResourceUtils.getFormattedString(R.string.send_to_circle, circleName));
        builder.setSubMessage(ResourceUtils.getFormattedString(R.string.send_red_packet_poundage, poundageRate));
        builder.show();
    }

    /**
     * Builds the create-circle password prompt for the amount and shows it. The listener gets the
     * entered password.
     */
    public void showCreateCirclePwdDialog(String amount, InputPayPwdForRedPacketDialog.RedPacketListener listener) {
        // The amount is handed over as fragment arguments under key "amount", set before the
        // dialog is shown.
        Bundle args = new Bundle();
        args.putString("amount", amount);
        createCirclePwdDialog = new InputPayPwdForCreateCircleDialog();
        createCirclePwdDialog.setArguments(args);
        createCirclePwdDialog.setListener(listener);
        // Goes through showCirclePwdDialog, which now finds the field set and calls showSelf.
        showCirclePwdDialog();
    }

    /**
     * Only the amount is shown, as the needed coin, with the fixed create-circle message.
     */
    public void showCreateCircleTip(String amount, String coin) {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        builder.setNeedCoin(amount);
        builder.setMessage(ResourceUtils.getString(R.string.create_circle));
        builder.show();
    }

    /**
     * Circle creation went through: the create-circle password prompt, if any, is closed.
     */
    public void onPaySuccess() {
        dismissCirclePwdDialog();
    }

    /**
     * 2058 (wrong pay password) closes the create-circle password prompt; the caller shows the
     * server's message.
     */
    public void handleCode2058() {
        dismissCirclePwdDialog();
    }

    /**
     * 2061 and 2062 lead to the same tips as on the red packet screens: set a pay password, or
     * recognize the real name.
     */
    public void handleCode2061() {
        showSetPayPwdTip();
    }

    public void handleCode2062() {
        showRealnameTip();
    }

    /**
     * 2064: the balance does not cover the creation amount.
     */
    public void showBalanceNotEnough(String amount, String balance) {
        showCreateCircleTip(amount, balance);
    }

    /**
     * Yes opens RealnameRecognizeActivity through CommonUtils.startActivityFromTop. No adds no
     * listener here.
     */
    public void showRealnameTip() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_to_real_name_recognize);
        builder.setLeftRes(R.string.no);
        builder.setRightRes(R.string.yes);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
            }
        });
        builder.show();
    }

    /**
     * Yes opens SetPayPasswordActivity the same way showRealnameTip opens its screen.
     */
    public void showSetPayPwdTip() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_to_set_pay_pwd);
        builder.setLeftRes(R.string.no);
        builder.setRightRes(R.string.yes);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivityFromTop(SetPayPasswordActivity.class);
            }
        });
        builder.show();
    }
}
