/*
 * Asks for a payment password in a PayPsdEditView inside a non-cancelable dialog and reports it to
 * a PayPasswordListener. PayPasswordDialogBuilder puts the message, coin amount and auto-dismiss
 * flag into the fragment arguments. onViewCreated shows or hides each text line from those
 * arguments and opens the keyboard on the password view. When the view reports a complete
 * password, the dialog first clears and closes if auto-dismiss is on, then passes the password on.
 * Back and the close icon both clear the input and close.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.view.PayPsdEditView;

public class InputPayPasswordDialog extends BaseDialogFragment implements PayPsdEditView.InputListener {
    private PayPsdEditView passwordView;
    private PayPasswordListener listener;

    /**
     * Defaults to true when the builder never sets it.
     */
    private boolean autoDismiss;

    public static PayPasswordDialogBuilder builder() {
        return new PayPasswordDialogBuilder();
    }

    private static InputPayPasswordDialog newInstance(Bundle args) {
        InputPayPasswordDialog fragment = new InputPayPasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input_paypassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the dialog closes before passwordView is assigned.
        if (args == null) {
            dismiss();
            return;
        }
        setCancelable(false);

        autoDismiss = args.getBoolean("autoDismiss", true);

        String msg = args.getString("msg", null);
        if (CommonUtils.isNotEmpty(msg)) {
            setViewValue(R.id.tv_message, msg);
        } else {
            findView(R.id.tv_message).setVisibility(View.GONE);
        }

        String needCoin = args.getString("needCoin");
        if (CommonUtils.isNotEmpty(needCoin)) {
            // The needCoin text is inserted into the x_sdk_coin string resource; the line is
            // hidden when the text is null or empty.
            setViewValue(R.id.tv_amount, ResourceUtils.getFormattedString(R.string.x_sdk_coin, needCoin));
        } else {
            findView(R.id.tv_amount).setVisibility(View.GONE);
        }

        String subMsg = args.getString("subMsg");
        // The sub-message line is hidden unless the arguments carry a non-empty "subMsg".
        if (CommonUtils.isEmpty(subMsg)) {
            findView(R.id.tv_sub_msg).setVisibility(View.GONE);
        } else {
            setViewValue(R.id.tv_sub_msg, subMsg);
        }

        passwordView = findView(R.id.edt_pay_password);
        passwordView.setSpace(ViewUtils.dpToPx(8.0F));
        passwordView.setInputListener(this);
        ViewUtils.showKeyboard(passwordView);

        findViewAndClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAndDismiss();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        clearAndDismiss();
        return true;
    }

    /**
     * 移除对话框前清除密码输入框
     */
    public void clearAndDismiss() {
        // Empties the field before closing, so no digits remain in the view.
        passwordView.setText("");
        ViewUtils.hideKeyboard(passwordView);
        dismiss();
    }

    /**
     * 清除密码输入框
     */
    public void clearInput() {
        // Resets the field but keeps the dialog open, for a new try when autoDismiss is false.
        passwordView.clear();
    }

    public void setListener(PayPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPasswordComplete(String password) {
        // The password argument was taken before clearAndDismiss empties the view, so the listener
        // still receives it after the dialog closes. With autoDismiss false the dialog stays open
        // for the listener to handle.
        if (autoDismiss) {
            clearAndDismiss();
        }
        if (listener != null) {
            listener.onPasswordEntered(password);
        }
    }

    /**
     * No-op: this dialog acts only on a completed password.
     */
    @Override
    public void onPasswordMismatch(String lastPsd, String curPsd) {

    }

    @Override
    public void onPasswordMatched(String lastPsd) {

    }

    public static class PayPasswordDialogBuilder {

        private Bundle args;
        private PayPasswordListener listener;

        public PayPasswordDialogBuilder() {
            args = new Bundle();
        }

        public PayPasswordDialogBuilder setAutoDismiss(boolean autoDismiss) {
            args.putBoolean("autoDismiss", autoDismiss);
            return this;
        }

        public InputPayPasswordDialog build() {
            InputPayPasswordDialog dialog = InputPayPasswordDialog.newInstance(args);
            if (listener != null) {
                dialog.setListener(listener);
            }
            return dialog;
        }

        public PayPasswordDialogBuilder setListener(PayPasswordListener listener) {
            this.listener = listener;
            return this;
        }

        public PayPasswordDialogBuilder setMessage(String msg) {
            args.putString("msg", msg);
            return this;
        }

        public PayPasswordDialogBuilder setNeedCoin(String needCoin) {
            args.putString("needCoin", needCoin);
            return this;
        }

    }

    public static abstract class PayPasswordListener {
        public abstract void onPasswordEntered(String password);
    }
}
