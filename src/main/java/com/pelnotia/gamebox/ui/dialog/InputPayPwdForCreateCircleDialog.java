/*
 * Reuses the red-packet password dialog's layout, listener and completion handling for creating a
 * circle. Its setupViews shows a create-circle message and the amount, hides the fee line and
 * wires the password view. It makes the close icon dismiss directly.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class InputPayPwdForCreateCircleDialog extends InputPayPwdForRedPacketDialog {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupViews() {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return;
        }
        setCancelable(false);

        setViewValue(R.id.tv_message, getString(R.string.create_circle));
        setViewValue(R.id.tv_amount, args.getString("amount"));

        findView(R.id.tv_poundage).setVisibility(View.GONE);

        passwordView = findView(R.id.edt_pay_password);
        passwordView.setSpace(ViewUtils.dpToPx(8.0F));
        passwordView.setInputListener(this);
        ViewUtils.showKeyboard(passwordView);

        // Unlike the parent, closing here dismisses at once and does not call the listener's
        // onClose.
        findViewAndClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
