/*
 * Asks for a payment password before sending a red packet, in a non-cancelable dialog built by
 * RedPacketDialogBuilder. The builder fills a Bundle and attaches a RedPacketListener.
 * onViewCreated delegates to the overridable setupViews, which fills the message, amount and fee
 * lines and opens the keyboard on the PayPsdEditView. A complete password goes to
 * onPasswordEntered, while back and the close icon call onClose. The dialog never closes itself,
 * so closing is left to the caller, for example through hideKeyboardAndDismiss. Subclasses for
 * circles and rewards replace setupViews on the same layout.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.view.PayPsdEditView;

public class InputPayPwdForRedPacketDialog extends BaseDialogFragment implements PayPsdEditView.InputListener {
    /**
     * Protected so that subclass setupViews implementations can assign it.
     */
    protected PayPsdEditView passwordView;
    private InputPayPwdForRedPacketDialog.RedPacketListener listener;

    public static InputPayPwdForRedPacketDialog.RedPacketDialogBuilder builder() {
        return new InputPayPwdForRedPacketDialog.RedPacketDialogBuilder();
    }

    private static InputPayPwdForRedPacketDialog newInstance(Bundle args) {
        InputPayPwdForRedPacketDialog fragment = new InputPayPwdForRedPacketDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input_paypassword_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public boolean onBackPressed() {
        if (listener != null)
            listener.onClose();
        return true;
    }

    /**
     * 清除密码输入框
     */
    public void clearInput() {
        // Looks the view up if setupViews has not assigned it, for example after it returned early
        // on missing arguments.
        if (passwordView == null) {
            passwordView = findView(R.id.edt_pay_password);
        }
        passwordView.setText("");
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboardAndDismiss() {
        ViewUtils.hideKeyboard(passwordView);
        dismiss();
    }

    /**
     * Subclasses replace this whole method, so each repeats the argument check, the non-cancelable
     * setting and the password view wiring.
     */
    protected void setupViews() {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return;
        }
        setCancelable(false);

        // Chooses the circle or the personal wording; both insert the account number.
        if (args.getBoolean("isCirclePacket", false)) {
            setViewValue(R.id.tv_message, getString(R.string.send_to_circle, args.getString("accountNumber")));
        } else {
            setViewValue(R.id.tv_message, getString(R.string.send_to_who, args.getString("accountNumber")));
        }
        setViewValue(R.id.tv_amount, args.getString("amount"));

        String poundage = args.getString("poundage");

        // The fee line is always shown, with whatever "poundage" value the builder stored.
        setViewValue(R.id.tv_poundage, getString(R.string.send_red_packet_poundage, poundage));

        passwordView = findView(R.id.edt_pay_password);
        passwordView.setSpace(ViewUtils.dpToPx(8.0F));
        passwordView.setInputListener(this);
        ViewUtils.showKeyboard(passwordView);

        findViewAndClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClose();
            }
        });
    }

    @Override
    public void onPasswordComplete(String password) {
        // Only forwards the password; clearing or closing is left to the listener.
        if (listener != null)
            listener.onPasswordEntered(password);
    }

    @Override
    public void onPasswordMismatch(String lastPsd, String curPsd) {

    }

    @Override
    public void onPasswordMatched(String lastPsd) {

    }

    public void setListener(RedPacketListener listener) {
        this.listener = listener;
    }

    public static abstract class RedPacketListener {
        public abstract void onPasswordEntered(String password);

        public abstract void onClose();
    }

    public static class RedPacketDialogBuilder {
        private Bundle args;
        private RedPacketListener listener;

        public RedPacketDialogBuilder() {
            args = new Bundle();
        }

        public InputPayPwdForRedPacketDialog.RedPacketDialogBuilder setAccountNumber(String accountNumber) {
            args.putString("accountNumber", accountNumber);
            return this;
        }

        public InputPayPwdForRedPacketDialog.RedPacketDialogBuilder setAmount(String amount) {
            args.putString("amount", amount);
            return this;
        }

        public InputPayPwdForRedPacketDialog buildRedPacket() {
            InputPayPwdForRedPacketDialog dialog = InputPayPwdForRedPacketDialog.newInstance(args);
            if (listener != null) {
                dialog.setListener(listener);
            }
            return dialog;
        }

        /**
         * Builds the reward variant from the same args and listener. The reward variant reads
         * "rewardCoinValue" instead of the account, amount and fee.
         */
        public InputPayPwdForRewardDialog buildReward() {
            InputPayPwdForRewardDialog dialog = InputPayPwdForRewardDialog.newInstance(args);
            if (listener != null) {
                dialog.setListener(listener);
            }
            return dialog;
        }

        public InputPayPwdForRedPacketDialog.RedPacketDialogBuilder setListener(InputPayPwdForRedPacketDialog.RedPacketListener listener) {
            this.listener = listener;
            return this;
        }

        public RedPacketDialogBuilder setCirclePacket(boolean isCirclePacket) {
            args.putBoolean("isCirclePacket", isCirclePacket);
            return this;
        }

        public RedPacketDialogBuilder setPoundage(String poundage) {
            args.putString("poundage", poundage);
            return this;
        }

        /**
         * Read only by InputPayPwdForRewardDialog, through buildReward.
         */
        public RedPacketDialogBuilder setRewardCoinValue(String value) {
            args.putString("rewardCoinValue", value);
            return this;
        }
    }
}
