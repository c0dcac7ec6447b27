/*
 * A menu screen whose two entries open the modify and forgot pay-password screens. onClick is not
 * registered from code; it has the public View-argument signature that layout onClick attributes
 * need.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;

public class PayPasswordActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_password);
        titleBar.setTitle(R.string.pay_password);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_pay_password: {
                // Modify first asks for the current password, so it suits users who still know it.
                CommonUtils.startActivityFromTop(ModifyPayPasswordActivity.class);
                break;
            }
            case R.id.tv_forget_pay_password: {
                // Forgot replaces that check with an SMS or email code plus the ID card number.
                CommonUtils.startActivityFromTop(ForgetPayPasswordActivity.class);
                break;
            }
        }
    }
}
